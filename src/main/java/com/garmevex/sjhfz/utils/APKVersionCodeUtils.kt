package com.garmevex.sjhfz.utils

import android.content.Context
import android.content.pm.PackageManager
import com.garmevex.sjhfz.base.BaseApplication

object APKVersionCodeUtils {
    /**
     * The build's flavor, the manifest's UMENG_CHANNEL (e.g. "vivo").
     */
    fun getFlavor(): String {
        val context = BaseApplication.mContext
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }

    fun getVerName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getAppName(context: Context): String? =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}

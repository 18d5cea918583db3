package com.garmevex.sjhfz.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device details sent with an order as terminal_info and ip.
 */
object MacUtil {
    /**
     * The IMEI is closed to apps since Android 10; the Android id stands for it.
     */
    @SuppressLint("HardwareIds")
    fun getIMEI(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The hardware address of the first network interface that has one, as "aa:bb:...".
     */
    fun getMac(context: Context): String = NetworkInterface.getNetworkInterfaces()?.toList()
        ?.firstNotNullOfOrNull { it.hardwareAddress }
        ?.joinToString(":") { "%02x".format(it) } ?: ""

    @SuppressLint("HardwareIds")
    fun getSerialNumber(): String = Build.SERIAL ?: ""

    /**
     * A device id made of the build's fields, the same on every start.
     */
    fun getUniquePsuedoID(): String =
        (Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT).hashCode().toString()

    /**
     * The first IPv4 address that isn't loopback, or "".
     */
    fun getlocalIp(): String = NetworkInterface.getNetworkInterfaces()?.toList()
        ?.flatMap { it.inetAddresses.toList() }
        ?.firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
}

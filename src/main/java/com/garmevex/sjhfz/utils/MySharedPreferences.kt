/*
 * Reads typed values from the private "app_data" preferences. getData picks the getter from the
 * default's runtime type, and any other type is read as a String using the default's toString().
 */
package com.garmevex.sjhfz.utils

import android.content.Context
import android.content.SharedPreferences

class MySharedPreferences {

    class SharedPreferencesUtil private constructor(context: Context) {
        private val sp: SharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)

        /**
         * The stored value of the default's type, or the default.
         */
        fun getData(key: String, default: Any): Any? = when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString())
        }

        /**
         * Each call builds a new wrapper bound to the application context, not to the caller's.
         */
        companion object {
            @JvmStatic
            fun getInstance(context: Context) = SharedPreferencesUtil(context.applicationContext)
        }
    }
}

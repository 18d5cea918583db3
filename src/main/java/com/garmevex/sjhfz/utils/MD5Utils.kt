package com.garmevex.sjhfz.utils

import java.util.TreeMap

object MD5Utils {
    /**
     * The parameters sorted by key, the order a signature string lists them in.
     */
    fun sortMap(map: Map<String, String>): Map<String, String> = TreeMap(map)
}

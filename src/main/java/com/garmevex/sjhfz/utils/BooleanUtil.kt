package com.garmevex.sjhfz.utils

import java.io.File

object BooleanUtil {
    fun isPhone(phone: String) = Regex("1[3-9]\\d{9}").matches(phone)

    fun isFileExitFile(path: String) = File(path).exists()

    /**
     * The absolute paths of the files in a folder; empty when it is missing.
     */
    fun getFilesAllName(path: String): List<String> =
        File(path).listFiles()?.filter { it.isFile }?.map { it.absolutePath } ?: emptyList()
}

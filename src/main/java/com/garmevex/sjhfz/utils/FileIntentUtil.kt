/*
 * Declares a utility class with two empty methods that return nothing.
 */
package com.garmevex.sjhfz.utils

class FileIntentUtil {

    fun getFileShow() {

    }

    fun getFileType() {

    }

}

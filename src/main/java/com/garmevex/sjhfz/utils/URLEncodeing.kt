/*
 * Percent-decodes UTF-8 text; a plus sign becomes a space.
 */
package com.garmevex.sjhfz.utils

import java.net.URLDecoder

object URLEncodeing {
    fun toURLDecoder(s: String): String = URLDecoder.decode(s, "UTF-8")
}

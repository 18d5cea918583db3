package com.garmevex.sjhfz.utils

import java.util.Locale

object StringUtil {
    fun getFlavor() = APKVersionCodeUtils.getFlavor()

    /**
     * A price with two decimals: "5.9" gives "5.90"; text that is no number gives "0.00".
     */
    fun ifMoney(money: String?): String = String.format(Locale.US, "%.2f", money?.toDoubleOrNull() ?: 0.0)
}

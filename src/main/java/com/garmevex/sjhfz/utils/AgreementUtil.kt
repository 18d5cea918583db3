/*
 * Chooses which web page address to show for the user agreement, privacy policy, VIP service
 * agreement and redemption code page. Each getter reads the app's display name from the given
 * activity. Only when that name equals the literal name checked in the first branch does it also
 * read the build flavor, to pick between two fixed addresses. Every other name, including null,
 * falls to the else address. The addresses are read-only properties of this singleton, so they are
 * set when the object is first initialised, before any getter can return them.
 */
package com.garmevex.sjhfz.utils

import com.garmevex.sjhfz.base.BaseActivity

object AgreementUtil {
    /**
     * 协议
     */
    fun getClause(activity: BaseActivity): String {
        //获取APP应用
        val app_name: String? = APKVersionCodeUtils.getAppName(activity)
        // A null or unmatched name skips the flavor lookup entirely, so other apps always get the
        // else address whatever their flavor.
        return when (app_name) {
            "数据恢复极速版" -> {
                var flavor = APKVersionCodeUtils.getFlavor()
                // The flavor string is compared exactly, so any other value, including one that
                // differs only in letter case, returns the else address.
                when (flavor) {
                    "huawei" -> {
                        HUA_WEI_USER_URL
                    }
                    else -> {
                        VIVO_USER_URL
                    }
                }
            }
            else -> {
                VIVO_USER_URL
            }
        }
    }

    /**
     * 隐私
     */
    fun getPrivate(activity: BaseActivity): String {
        //获取APP应用
        val app_name: String? = APKVersionCodeUtils.getAppName(activity)
        return when (app_name) {
            "数据恢复极速版" -> {
                var flavor = APKVersionCodeUtils.getFlavor()
                when (flavor) {
                    "huawei" -> {
                        HUA_WEI_PRIVATE_URL
                    }
                    else -> {
                        VIVO_PRIVATE_URL
                    }
                }
            }
            else -> {
                VIVO_PRIVATE_URL
            }
        }
    }

    /**
     * VIP服务协议
     */
    fun getVipAgreement(activity: BaseActivity): String {
        //获取APP应用
        val app_name: String? = APKVersionCodeUtils.getAppName(activity)
        return when (app_name) {
            "数据恢复极速版" -> {
                var flavor = APKVersionCodeUtils.getFlavor()
                when (flavor) {
                    "huawei" -> {
                        HUA_WEI_VIP_URL
                    }
                    else -> {
                        VIVO_VIP_URL
                    }
                }
            }
            else -> {
                VIVO_VIP_URL
            }
        }
    }

    /**
     * 兑换码
     */
    fun getVipExchangeCode(activity: BaseActivity): String {
        //获取APP应用
        //POPPO兑换码
        val app_name: String? = APKVersionCodeUtils.getAppName(activity)
        // Unlike the other getters this never consults the flavor, and both branches return the
        // same address.
        return when (app_name) {
            "数据恢复极速版" -> {
                //华为
                "https://exchange.example/static/7/poppo121111020.html"
            }
            else -> {
                //vivo
                "https://exchange.example/static/7/poppo121111020.html"
            }
        }
    }


    /**
     * vivo用户协议
     */
    val VIVO_USER_URL = "https://agreement.example/static/220/pvivo2.html"

    /**
     * 华为用户协议
     */
    val HUA_WEI_USER_URL = "https://agreement.example/static/220/phuawei2.html"

    /**
     * vivo隐私政策
     */
    val VIVO_PRIVATE_URL = "https://agreement.example/static/220/pvivo1.html"

    /**
     * 华为隐私政策
     */
    val HUA_WEI_PRIVATE_URL = "https://agreement.example/static/220/phuawei1.html"

    /**
     * VIP服务协议
     */
    val VIVO_VIP_URL = "https://agreement.example/static/220/pbapp1.html"

    /**
     * VIP服务协议
     */
    val HUA_WEI_VIP_URL = "https://agreement.example/static/220/pbapp2.html"


}

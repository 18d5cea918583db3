/*
 * A Handler subclass whose handleMessage ignores every message it receives.
 */
package com.garmevex.sjhfz.ui.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

class VipActivityHandler : Handler() {
    @SuppressLint("HandlerLeak")
    override fun handleMessage(msg: Message) {
    }
}

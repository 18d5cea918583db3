/*
 * Handler bound to the creating thread's Looper that ignores every message it receives.
 */
package com.garmevex.sjhfz.base

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

class PayHandler : Handler() {
    @SuppressLint("HandlerLeak")
    override fun handleMessage(msg: Message) {
    }


}

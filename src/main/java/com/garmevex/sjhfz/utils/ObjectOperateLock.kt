package com.garmevex.sjhfz.utils

import android.os.SystemClock
import android.view.View

/**
 * Lets one tap through and refuses repeats on the same view within half a second.
 */
class ObjectOperateLock {
    private var lastView: View? = null
    private var lastTime = 0L

    fun doing(view: View): Boolean {
        val now = SystemClock.uptimeMillis()
        if (view === lastView && now - lastTime < 500) return false
        lastView = view
        lastTime = now
        return true
    }
}

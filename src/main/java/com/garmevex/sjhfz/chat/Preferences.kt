package com.garmevex.sjhfz.chat

import android.content.Context

/**
 * The context the chat keeps its settings under, set when the chat is set up.
 */
object Preferences {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}

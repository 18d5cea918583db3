package com.garmevex.sjhfz.chat

import android.content.Context
import com.hyphenate.chat.ChatClient

/**
 * Sets the customer-service chat up once the agreement is accepted.
 */
class DemoHelper private constructor() {

    fun init(context: Context) {
        ChatClient.getInstance().init(context.applicationContext)
    }

    companion object {
        private val instance = DemoHelper()

        fun getInstance() = instance
    }
}

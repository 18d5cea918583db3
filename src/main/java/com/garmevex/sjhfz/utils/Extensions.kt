package com.garmevex.sjhfz.utils

import android.content.Context
import android.view.View
import android.widget.Toast

fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(this) }

@JvmName("clickOn")
fun <T : View> click(view: T, block: (T) -> Unit) = view.click(block)

/**
 * True when every value is there: not null, not an empty text and, for an array, every element
 * so in turn. isNotNull(arrayOf(token)) is false while the token is missing.
 */
fun isNotNull(vararg values: Any?): Boolean = values.all {
    when (it) {
        null -> false
        is CharSequence -> it.isNotEmpty()
        is Array<*> -> isNotNull(*it)
        else -> true
    }
}

fun Any?.isNotNull(): Boolean = isNotNull(this)

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

@JvmName("toastIn")
fun Context.toast(msg: String) = toast(this, msg)

package com.garmevex.sjhfz.ui.activity.login

import com.garmevex.sjhfz.utils.Logger

/**
 * Logs msg as an error under this tag: TAG.e("...").
 */
fun String.e(msg: String) = Logger.e(this, msg)

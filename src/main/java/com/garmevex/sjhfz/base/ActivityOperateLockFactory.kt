/*
 * Supplies a new ObjectOperateLock on every call, so it can serve as a lazy initializer.
 */
package com.garmevex.sjhfz.base

import com.garmevex.sjhfz.utils.ObjectOperateLock

internal object ActivityOperateLockFactory : () ->ObjectOperateLock {

    override fun invoke(): ObjectOperateLock {
        return ObjectOperateLock()
    }

}

/*
 * Supplies a new ObjectOperateLock per call and serves as BaseFragment's lazy initializer for
 * operateLock.
 */
package com.garmevex.sjhfz.base

import com.garmevex.sjhfz.utils.ObjectOperateLock

internal object FragmentOperateLockFactory : () ->ObjectOperateLock{

    override fun invoke(): ObjectOperateLock {
        return ObjectOperateLock()
    }

}

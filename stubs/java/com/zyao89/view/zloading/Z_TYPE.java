// Stand-in for the ZLoading library: the loading animation kinds the app selects.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    STAR_LOADING
}

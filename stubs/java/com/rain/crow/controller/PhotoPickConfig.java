// Stand-in for the photo picker library: the configuration constants the app passes to its builder.
package com.rain.crow.controller;

public final class PhotoPickConfig {

    public static final int GRID_SPAN_COUNT = 3;
    public static final int MODE_PICK_MORE = 1;

    private PhotoPickConfig() {
    }
}

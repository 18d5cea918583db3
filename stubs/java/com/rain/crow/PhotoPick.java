// Stand-in for the photo picker library: keeps the options and starts PhotoPickActivity, which
// lets the system's own picker choose the photos.
package com.rain.crow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rain.crow.impl.PhotoSelectCallback;

public final class PhotoPick {

    static final String EXTRA_MAX_PICK_SIZE = "com.rain.crow.MAX_PICK_SIZE";

    private static PhotoPickOptions options;
    private static PhotoSelectCallback pendingCallback;

    private PhotoPick() {
    }

    public static void init(Context context, PhotoPickOptions pickOptions) {
        options = pickOptions;
    }

    public static void pick(Activity activity, int maxPickSize, PhotoSelectCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, PhotoPickActivity.class);
        intent.putExtra(EXTRA_MAX_PICK_SIZE, maxPickSize);
        activity.startActivity(intent);
    }

    static PhotoPickOptions getOptions() {
        return options;
    }

    static PhotoSelectCallback takeCallback() {
        PhotoSelectCallback callback = pendingCallback;
        pendingCallback = null;
        return callback;
    }
}

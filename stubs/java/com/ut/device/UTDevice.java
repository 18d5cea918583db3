// Stand-in for the UTDID library's second entry point: the same id as com.ta.utdid2.device.UTDevice.
package com.ut.device;

import android.content.Context;

public final class UTDevice {

    private UTDevice() {
    }

    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}

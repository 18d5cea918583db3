// Stand-in for the photo picker library: one picked photo, as a file path on the device.
package com.rain.crow.bean;

public class MediaData {

    private String compressionPath;

    public String getCompressionPath() {
        return compressionPath;
    }

    public void setCompressionPath(String compressionPath) {
        this.compressionPath = compressionPath;
    }
}

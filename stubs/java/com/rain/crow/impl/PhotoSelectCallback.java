// Stand-in for the photo picker library: receives the picked photos.
package com.rain.crow.impl;

import com.rain.crow.bean.MediaData;

import java.util.ArrayList;

public interface PhotoSelectCallback {

    void selectResult(ArrayList<MediaData> paths);
}

package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.upNum: status 1 lets the export go on.
 */
public class UploadVideoResponse {
    public int status;
}

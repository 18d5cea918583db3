package com.garmevex.sjhfz.bean;

/**
 * A file found on the storage; also handed between screens as JSON.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;
    public String time;
    public boolean isSelected;
}

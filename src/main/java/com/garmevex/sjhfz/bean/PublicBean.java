package com.garmevex.sjhfz.bean;

/**
 * A row of an icon and a text.
 */
public class PublicBean {
    public int id;
    public String content;
    public String remark;
    public boolean isSelected;

    public PublicBean(int id, String content) {
        this.id = id;
        this.content = content;
    }
}

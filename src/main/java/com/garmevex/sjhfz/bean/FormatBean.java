package com.garmevex.sjhfz.bean;

public class FormatBean {
    public String name;
    public boolean isCheck;
}

package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.engurl: the page and the prefix of its engineer links.
 */
public class EngineerUrl {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String url;
        public String url1;
    }
}

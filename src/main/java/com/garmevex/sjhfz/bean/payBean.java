package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.payVersion.
 */
public class payBean {
    public DataBean data;

    public static class DataBean {
        public int pay_version;
    }
}

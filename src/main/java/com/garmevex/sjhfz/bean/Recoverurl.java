package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.setRecoverurl and ApiConfig.setHurl: a page to load.
 */
public class Recoverurl {
    public int status;
    public String url;
    public int pay_status;
}

package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.login, the device login.
 */
public class LoginBean {
    public DataBean data;

    public static class DataBean {
        public String token;
        public String hx_username;
        public String hx_password;
    }
}

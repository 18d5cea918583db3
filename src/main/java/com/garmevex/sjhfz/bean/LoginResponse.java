package com.garmevex.sjhfz.bean;

import java.util.List;

/**
 * Reply of ApiConfig.requestLoginValidation, the SMS login.
 */
public class LoginResponse {
    public int status;
    public String token;
    public List<Channel> channel;
    public UserBean user;

    public static class Channel {
        public int status;
        public int status_num;
    }

    public static class UserBean {
        public String member_time;
        public int login_num;
        public int is_tourist;
        public String hx_username;
        public String hx_password;
        public String avatar;
    }
}

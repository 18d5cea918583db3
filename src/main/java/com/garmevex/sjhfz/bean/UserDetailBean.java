package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.requestUser and ApiConfig.requestUserDetail.
 */
public class UserDetailBean {
    public DataBean data;

    public static class DataBean {
        public int member_type = 1;
        public int remain_num;
        public String member_time;
        public int login_num;
        public int is_tourist;
        public String avatar;
        public String name;
        public int id;
        public int upimg_num;
        public int upvideo_num;
        public int upfile_num;
    }
}

package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.requestVipSet; its inner DataBeanX is the reply of ApiConfig.requestOpenTime.
 */
public class VipSetBean {
    public DataBeanX data;

    public static class DataBeanX {
        public DataBean data;
    }

    public static class DataBean {
        public int open_time;
        public int is_head;
        public int head_id;
        public HeadBean head;
        public int visit_id;
        public Object visit;
        public int is_top;
        public Object top;
        public int is_exchange;
    }

    public static class HeadBean {
        public String content;
    }
}

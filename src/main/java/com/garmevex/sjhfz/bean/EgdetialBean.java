package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.egdetial: an engineer's booking terms.
 */
public class EgdetialBean {
    public String status;
    public DataBean data;

    public static class DataBean {
        public int status;
        public int level;
        public String money;
        public EngineerBean engineer;
    }

    public static class EngineerBean {
        public String position;
        public String name;
    }
}

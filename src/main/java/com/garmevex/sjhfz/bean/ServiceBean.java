package com.garmevex.sjhfz.bean;

import java.util.List;

/**
 * Reply of ApiConfig.requestService: the support contact.
 */
public class ServiceBean {
    public List<DataBean> data;

    public static class DataBean {
        public String email;
    }
}

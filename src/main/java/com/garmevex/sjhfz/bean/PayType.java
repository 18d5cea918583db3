package com.garmevex.sjhfz.bean;

import java.util.List;

/**
 * Reply of ApiConfig.requestPayType.
 */
public class PayType {
    public List<DataBean> data;

    public static class DataBean {
        public String code;
    }
}

package com.garmevex.sjhfz.bean;

import java.util.List;

/**
 * Reply of ApiConfig.requestVipList: the VIP plans.
 */
public class VipListResponse {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String money;
        public String originalMoney;
        public int day_time;
        public String title;
        public String avg;
    }
}

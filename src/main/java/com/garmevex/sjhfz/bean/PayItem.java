package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.requestPayItem: the order as the cashier, the mini program or the H5 page
 * takes it.
 */
public class PayItem {
    public Data data;

    public static class Data {
        public String appid_source;
        public String body;
        public String member_ip;
        public String merchant_id;
        public String notify_url;
        public String order_no;
        public String seller_email;
        public String sign;
        public String store_name;
        public String store_phone;
        public String terminal_info;
        public String terminal_type;
        public String title;
        public String total_fee;
        public String transtime;
        public String code_url;
        public String redirectUrl;
        public String version;
        public String mer_no;
        public String mer_key;
        public String mer_order_no;
        public String create_time;
        public String expire_time;
        public String order_amt;
        public String return_url;
        public String create_ip;
        public String goods_name;
        public String store_id;
        public String product_code;
        public String clear_cycle;
        public String pay_extra;
    }
}

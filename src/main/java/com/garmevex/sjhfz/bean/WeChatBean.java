package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.requestOrder for WeChat: the fields of a PayReq.
 */
public class WeChatBean {
    public DataBean data;

    public static class DataBean {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;

        @Override
        public String toString() {
            return "appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId;
        }
    }
}

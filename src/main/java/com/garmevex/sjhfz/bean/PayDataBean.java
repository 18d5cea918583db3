package com.garmevex.sjhfz.bean;

import java.util.List;

/**
 * Reply of ApiConfig.requestVipData: which pay methods the channel offers.
 */
public class PayDataBean {
    public List<Channel> channel;

    public static class Channel {
        public String pay_wx;
        public String pay_ali;
        public String discount;
        public int is_pay_wx;
        public int is_pay_ali;
    }
}

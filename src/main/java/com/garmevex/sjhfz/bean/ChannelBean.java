package com.garmevex.sjhfz.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of ApiConfig.requestChannel: the settings of the app's channel.
 */
public class ChannelBean {
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        @SerializedName("status_num")
        public int statusNum;
        public boolean isAudit;
        public String pay_status;
    }
}

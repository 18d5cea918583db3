package com.garmevex.sjhfz.bean;

import java.util.List;

/**
 * A list of downloaded files, as Home2Adapter shows them.
 */
public class DownloadListBean {
    public List<DataBean> data;

    public static class DataBean {
        public String url;
        public String title;
        public String create_time;
        public String size;
    }
}

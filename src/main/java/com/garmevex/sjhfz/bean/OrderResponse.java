package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.requestOrder for Alipay: the order string.
 */
public class OrderResponse {
    public String data;
}

package com.garmevex.sjhfz.bean;

/**
 * Reply of ApiConfig.requestValidation: the id of the code sent by SMS.
 */
public class ValidationResponse {
    public String msg_id;
}

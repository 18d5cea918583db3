package com.garmevex.sjhfz.bean;

/**
 * Reply of the account edits (logout, name, exchange code, tourist).
 */
public class UserEdit {
    public int status;
    public String result;
}

package com.global.sdk.model;

/** The account's orders. Gson-parsed server answer; status false carries errortext. */
public class OrderInfo {
    public boolean status;
    public String errortext;
}

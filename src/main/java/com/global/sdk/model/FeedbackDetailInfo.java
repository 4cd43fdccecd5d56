package com.global.sdk.model;

/** One feedback thread. Gson-parsed server answer; status false carries errortext. */
public class FeedbackDetailInfo {
    public boolean status;
    public String errortext;
}

package com.global.sdk.model;

/** The user's feedback list. Gson-parsed server answer; status false carries errortext. */
public class FeedbackListInfo {
    public boolean status;
    public String errortext;
}

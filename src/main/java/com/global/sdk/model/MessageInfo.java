package com.global.sdk.model;

/** New-message poll of the feedback service. Gson-parsed server answer; status false carries errortext. */
public class MessageInfo {
    public boolean status;
    public String errortext;
}

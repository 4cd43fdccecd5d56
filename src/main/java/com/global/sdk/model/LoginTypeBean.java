package com.global.sdk.model;

/** The account's registration login type (guest, google, facebook, line, twitter). Gson-parsed server answer. */
public class LoginTypeBean {
    public boolean status;
    public String errortext;
    private String login_type;
}

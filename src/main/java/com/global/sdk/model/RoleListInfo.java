package com.global.sdk.model;

/** The account's game roles. Gson-parsed server answer; status false carries errortext. */
public class RoleListInfo {
    public boolean status;
    public String errortext;
}

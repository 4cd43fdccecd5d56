package com.global.sdk.model;

/** FAQ comments (first level). Gson-parsed server answer; status false carries errortext. */
public class CommonProblemsInfo {
    public boolean status;
    public String errortext;
}

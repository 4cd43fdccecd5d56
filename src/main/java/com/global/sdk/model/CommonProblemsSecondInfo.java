package com.global.sdk.model;

/** FAQ comments (second level). Gson-parsed server answer; status false carries errortext. */
public class CommonProblemsSecondInfo {
    public boolean status;
    public String errortext;
}

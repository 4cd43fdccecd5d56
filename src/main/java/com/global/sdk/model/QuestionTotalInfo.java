package com.global.sdk.model;

/** FAQ question totals of the customer-service center. Gson-parsed server answer; status false carries errortext. */
public class QuestionTotalInfo {
    public boolean status;
    public String errortext;
}

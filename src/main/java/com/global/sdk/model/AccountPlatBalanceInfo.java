package com.global.sdk.model;

/** The account's VIP level. Gson-parsed server answer; status false carries errortext. */
public class AccountPlatBalanceInfo {
    public boolean status;
    public String errortext;
    /** A decimal integer. */
    private String vipLevel;

    public String getVipLevel() {
        return vipLevel;
    }
}

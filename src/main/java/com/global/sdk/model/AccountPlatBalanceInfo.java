package com.global.sdk.model;

/** The account's platform balance and VIP level. Gson-parsed server answer; status false carries errortext. */
public class AccountPlatBalanceInfo {
    public boolean status;
    public String errortext;
    private String balance;
    /** A decimal integer. */
    private String vipLevel;

    public String getBalance() {
        return balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}

package com.gm.wzsgdcz.sdk.model;

import java.io.Serializable;

/** The signed-in SDK user, as the last login answer described it. */
public class User implements Serializable {
    private String token;
    private String uid;
    private String nickname;
    /** The face (avatar) URL. */
    private String sid;
    /** Epoch milliseconds of the login, as text. */
    private String lastTime;
    private String loginType;
    private boolean paid;
    /** "1" when the account is closed. */
    private String close_type;
    private String accountName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setClose_type(String close_type) {
        this.close_type = close_type;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}

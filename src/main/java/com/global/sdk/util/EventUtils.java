package com.global.sdk.util;

/**
 * Flags of the running login or bind flow.
 */
public class EventUtils {

    private static final EventUtils instance = new EventUtils();

    /** 1 while an account-token login runs, else 0. */
    private volatile int gm_login_statue;
    /** True while a bind flow runs (set by the bind entry points). */
    private volatile boolean bind;

    public static EventUtils getIntance() {
        return instance;
    }

    public int getGm_login_statue() {
        return gm_login_statue;
    }

    public void setGm_login_statue(int gm_login_statue) {
        this.gm_login_statue = gm_login_statue;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}

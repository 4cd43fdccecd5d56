package com.global.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.global.sdk.GMSDK;
import com.global.sdk.model.LoginTypeBean;
import com.global.sdk.model.SysSettingInfo;
import com.gm.wzsgdcz.sdk.model.User;

import java.util.UUID;

/**
 * The SDK's runtime state: device ids, the signed-in user, the server's system settings and the analytics
 * flags of the last statistics answer.
 */
public class Config {

    /** The advertising id Google Play services reports when none is available (limited ad tracking). */
    private static final String NO_AD_ID = "00000000-0000-0000-0000-000000000000";

    private static final Config instance = new Config();

    private String uniqueGuid;
    private volatile User mUser;
    private volatile SysSettingInfo setting;
    private LoginTypeBean mLoginTypeBean;
    private String loginType;
    private int gmVipLevel;
    private boolean bintToast;
    private String realNameUrl;

    private boolean fire_ltv_over_1;
    private boolean fire_ltv_over_2;
    private boolean fire_ltv_over_4;
    private boolean fire_paycnts_x2_over_2;
    private boolean fire_purchase_sev1;
    private String fire_purchase_sev1_value;

    public static Config getInstance() {
        return instance;
    }

    /** The advertising id; no advertising-id service runs here, so it is the zeroed id. */
    public String getAd() {
        return NO_AD_ID;
    }

    /** A random GUID made on first use and kept in the application's preferences. */
    public synchronized String getUniqueGuid() {
        if (uniqueGuid == null) {
            Application app = GMSDK.getApplication();
            SharedPreferences prefs = app == null ? null : app.getSharedPreferences("gm_sdk", Context.MODE_PRIVATE);
            uniqueGuid = prefs == null ? null : prefs.getString("unique_guid", null);
            if (uniqueGuid == null) {
                uniqueGuid = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("unique_guid", uniqueGuid).apply();
                }
            }
        }
        return uniqueGuid;
    }

    public void setBintToast(boolean bintToast) {
        this.bintToast = bintToast;
    }

    public void setFire_ltv_over_1(boolean fire_ltv_over_1) {
        this.fire_ltv_over_1 = fire_ltv_over_1;
    }

    public void setFire_ltv_over_2(boolean fire_ltv_over_2) {
        this.fire_ltv_over_2 = fire_ltv_over_2;
    }

    public void setFire_ltv_over_4(boolean fire_ltv_over_4) {
        this.fire_ltv_over_4 = fire_ltv_over_4;
    }

    public void setFire_paycnts_x2_over_2(boolean fire_paycnts_x2_over_2) {
        this.fire_paycnts_x2_over_2 = fire_paycnts_x2_over_2;
    }

    public void setFire_purchase_sev1(boolean fire_purchase_sev1) {
        this.fire_purchase_sev1 = fire_purchase_sev1;
    }

    public void setFire_purchase_sev1_value(String fire_purchase_sev1_value) {
        this.fire_purchase_sev1_value = fire_purchase_sev1_value;
    }

    public int getGmVipLevel() {
        return gmVipLevel;
    }

    public void setGmVipLevel(int gmVipLevel) {
        this.gmVipLevel = gmVipLevel;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public void setmLoginTypeBean(LoginTypeBean mLoginTypeBean) {
        this.mLoginTypeBean = mLoginTypeBean;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /** The server's system settings, or null until GameHttpManager.doGetSysSetting has loaded them. */
    public SysSettingInfo getSetting() {
        return setting;
    }

    public void setSetting(SysSettingInfo setting) {
        this.setting = setting;
    }

    /** The settings' share type ("2" hides Facebook, "3" hides Twitter); "" until the settings are loaded. */
    public String getSettingShareType() {
        SysSettingInfo s = setting;
        return s == null || s.getShare_type() == null ? "" : s.getShare_type();
    }

    /** True when the server's settings turn the user-agreement popup for new users on. */
    public boolean isEnable_agreement_popup() {
        SysSettingInfo s = setting;
        return s != null && s.isEnable_agreement_popup();
    }

    /** True when the server's settings turn the real-name check on. */
    public boolean getEnableRealName() {
        SysSettingInfo s = setting;
        return s != null && s.isEnable_realname();
    }

    public String getRealNameUrl() {
        return realNameUrl;
    }

    public void setRealNameUrl(String realNameUrl) {
        this.realNameUrl = realNameUrl;
    }

    /** True when the game activity shows in landscape. */
    public boolean getLandscape() {
        Activity activity = GMSDK.getActivity();
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

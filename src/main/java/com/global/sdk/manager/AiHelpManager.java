/*
 * Collects the saved user's uid and nickname, the VIP level held in Config and the role fields
 * passed in, then hands them as one ordered map to AIHelpSupport.updateUserInfo.
 */
package com.global.sdk.manager;

import com.global.sdk.base.Config;
import com.gm.wzsgdcz.sdk.model.User;

import net.aihelp.init.AIHelpSupport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the current user, VIP level and role to the customer-service SDK (AIHelp), whose screen
 * GMSDK.showServiceCenter opens.
 */
public class AiHelpManager {

    public static void updateUserInfo(String roleId, String roleName, String serverId, String serverName,
                                      String roleLevel, String extra) {
        Map<String, String> info = new LinkedHashMap<>();
        User user = FileUserInfoManager.getInstance().getUser();
        // With no saved user, uid and nickname are sent as empty strings rather than left out, so
        // the map always holds the same nine keys.
        info.put("uid", user == null ? "" : String.valueOf(user.getUid()));
        info.put("nickname", user == null ? "" : String.valueOf(user.getNickname()));
        // Config's VIP level is 0 until setGmVipLevel has run.
        info.put("vipLevel", String.valueOf(Config.getInstance().getGmVipLevel()));
        info.put("roleId", roleId);
        info.put("roleName", roleName);
        info.put("serverId", serverId);
        info.put("serverName", serverName);
        info.put("roleLevel", roleLevel);
        info.put("extra", extra);
        AIHelpSupport.updateUserInfo(info);
    }
}

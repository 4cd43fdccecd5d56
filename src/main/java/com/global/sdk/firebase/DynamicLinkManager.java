package com.global.sdk.firebase;

import android.net.Uri;

import com.global.sdk.model.ShareBean;
import com.global.sdk.util.StringUtils;

/**
 * Link for a share. No link-shortening service here: the share's own link is handed back.
 */
public class DynamicLinkManager {

    private static final DynamicLinkManager instance = new DynamicLinkManager();

    public interface ShortLinkCallback {
        void onSuccess(Uri uri);

        void onFailed();
    }

    public static DynamicLinkManager getInstance() {
        return instance;
    }

    public void getShortLink(ShareBean shareBean, ShortLinkCallback callback) {
        String link = shareBean.getLink();
        if (StringUtils.isEmpty(link)) {
            callback.onFailed();
        } else {
            callback.onSuccess(Uri.parse(link));
        }
    }
}

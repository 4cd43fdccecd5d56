package com.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.acngmhzc.gp.R;

/**
 * Watches the network for as long as the app runs: each change of ObjectUtil.getNetWorkType()
 * (0 none, 1 Wi-Fi, 2 other) is sent to the script as nativeSendJS("netWorkType", type). With
 * showTips a lost network also shows the net_error tip.
 */
public class NetWorkManager {
    private int lastType;

    public NetWorkManager(Activity activity, final boolean showTips) {
        lastType = ObjectUtil.getNetWorkType();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = ObjectUtil.getNetWorkType();
                if (type == lastType) {
                    return;
                }
                lastType = type;
                ObjectUtil.nativeSendJS("netWorkType", type + "");
                if (showTips && type == 0) {
                    ObjectUtil.showTips(Language.g(R.string.net_error), 0);
                }
            }
        };
        // The application context: the receiver stays registered for the life of the process.
        activity.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

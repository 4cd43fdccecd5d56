// Stand-in for the AdMob SDK (com.google.android.gms.ads): the reward a user earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}

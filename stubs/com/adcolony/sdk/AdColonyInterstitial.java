package com.adcolony.sdk;

/** Stand-in for AdColony's loaded video ad: showing it, a(), reports the reward to the reward listener. */
public class AdColonyInterstitial {

    public void a() {
        if (AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward());
        }
    }
}

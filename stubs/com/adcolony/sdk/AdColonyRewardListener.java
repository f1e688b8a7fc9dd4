package com.adcolony.sdk;

/** Stand-in for AdColony's reward listener. */
public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}

package com.adcolony.sdk;

/** Stand-in for the reward AdColony reports after a watched video. */
public class AdColonyReward {
}

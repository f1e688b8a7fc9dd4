package me.kiip.sdk;

import android.content.Context;

/** Stand-in for Kiip's reward pop-up: showing it redeems the moment's reward. */
public class Poptart {

    private final String momentId;

    Poptart(String momentId) {
        this.momentId = momentId;
    }

    public void show(Context context) {
        Kiip.getInstance().redeem(momentId);
    }
}

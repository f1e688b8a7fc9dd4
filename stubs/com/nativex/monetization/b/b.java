package com.nativex.monetization.b;

import java.util.List;

/** Stand-in for the rewards that NativeX redeems: b() lists them. */
public class b {

    private final List<com.nativex.monetization.a.a.b> rewards;

    public b(List<com.nativex.monetization.a.a.b> rewards) {
        this.rewards = rewards;
    }

    public List<com.nativex.monetization.a.a.b> b() {
        return rewards;
    }
}

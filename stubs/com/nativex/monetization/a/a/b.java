package com.nativex.monetization.a.a;

/** Stand-in for one NativeX reward: a() is its amount. */
public class b {

    private final int amount;

    public b(int amount) {
        this.amount = amount;
    }

    public int a() {
        return amount;
    }
}

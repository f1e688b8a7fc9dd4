package com.nativex.monetization.e;

/** Stand-in for NativeX's reward listener. */
public interface j {

    void a(com.nativex.monetization.b.b rewards);
}

package com.nativex.monetization.e;

import com.nativex.monetization.enums.AdEvent;

/** Stand-in for NativeX's ad event listener. */
public interface h {

    void a(AdEvent event, com.nativex.monetization.mraid.a_2 ad, String message);
}

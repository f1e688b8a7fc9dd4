package com.nativex.monetization.e;

/** Stand-in for NativeX's session listener: a(success, offerWallEnabled, sessionId). */
public interface k {

    void a(boolean success, boolean offerWallEnabled, String sessionId);
}

package com.vungle.publisher;

/** Stand-in for Vungle's start-up listener. */
public interface VungleInitListener {

    void onSuccess();

    void onFailure(Throwable throwable);
}

package com.nativex.monetization.mraid;

/** Stand-in for the NativeX ad that an ad event is about. */
public class a_2 {
}

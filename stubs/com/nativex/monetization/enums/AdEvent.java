package com.nativex.monetization.enums;

/** Stand-in for NativeX's ad events. */
public enum AdEvent { FETCHED, DISPLAYED }

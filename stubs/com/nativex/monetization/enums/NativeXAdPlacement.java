package com.nativex.monetization.enums;

/** Stand-in for NativeX's ad placements. */
public enum NativeXAdPlacement { Main_Menu_Screen }

package com.vungle.publisher;

/** Stand-in for Vungle's ad settings. */
public class AdConfig {
}

package com.google.android.gms.common.api;

/** Stand-in for a Google Play services call's result. */
public interface Result {
}

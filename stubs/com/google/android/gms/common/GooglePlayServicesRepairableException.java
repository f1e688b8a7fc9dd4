package com.google.android.gms.common;

/** Stand-in for Google Play services' exception: Play services present but in need of repair. */
public class GooglePlayServicesRepairableException extends Exception {
}

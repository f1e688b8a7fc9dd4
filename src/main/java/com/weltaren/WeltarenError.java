/*
 * The prefixes split the values into three API errors and one client error.
 */
package com.weltaren;

/** The errors the SDK reports to its ErrorListener and AdvertisingIdListener. */
public enum WeltarenError {
    API_ERROR_USER_OPT_OUT,
    API_ERROR_PLAY_SERVICES_ADVERTISER_ID_EXCEPTION,
    API_ERROR_SERVER,
    CLIENT_ERROR_FAILED_CACHING_AD
}

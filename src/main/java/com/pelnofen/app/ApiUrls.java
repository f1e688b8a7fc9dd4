/*
 * Holds the server endpoints the offer SDK calls for offers, API keys and install reports.
 */
package com.pelnofen.app;

public class ApiUrls {

    public static String OFFERS_URL = "https://offers-api.example/v1/offers/";
    /**
     * fetchApiKey appends the app ID directly to this URL.
     */
    public static String FETCH_API_SECRET_URL = "https://offers-api.example/v1/fetchapisecret/";
    public static String INSTALL_ADD_URL = "https://offers-api.example/v1/install/add";
    public static String INSTALL_REMOVE_URL = "https://offers-api.example/v1/install/remove";
}

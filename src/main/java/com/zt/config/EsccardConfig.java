/*
 * Keeps the e-SSC report endpoints and credentials as public static strings that other code reads
 * when it builds and signs its requests.
 */
package com.zt.config;

/**
 * Settings of the e-SSC card module: where the app reports card and scene callbacks and card
 * states, and the credentials it signs those reports with. The addresses point at this machine;
 * the app id, client key and area code are placeholders for the ones the platform issues.
 */
public class EsccardConfig {

    /**
     * The three endpoints are joined to this base once, when the class initializes. They are
     * non-final, so any one of them can be replaced later, but they never pick up a different
     * base.
     */
    private static final String BASE_URL = "http://127.0.0.1/essc";

    /** Receives the callback of a face-signed scene (POST form, signed). */
    public static String REQUEST_POST_SCENE_CALLBACK = BASE_URL + "/scene/callback";
    /** Receives the callback of an e-SSC card action (POST form, signed). */
    public static String REQUEST_POST_ESCCARD_CALLBACK = BASE_URL + "/esccard/callback";
    /** Receives a card's sign state (GET, query string). */
    public static String REQUEST_UPLOAD_ESICARD = BASE_URL + "/esicard/upload";

    /**
     * Public and non-final like the endpoints, so they can be overwritten at runtime before any
     * report is built with them.
     */
    public static String AREA_CODE = "000000";
    public static String APPID = "YOUR_ESSC_APP_ID";
    public static String CLIENT_KEY = "YOUR_ESSC_CLIENT_KEY";
}

/*
 * Holds the app-wide constants. The server addresses are all built from BASE_URL when the class
 * first loads, and the class also holds the app id, the login key and fixed file names.
 */
package com.branolix.poomc.application;

/**
 * 全局设置: every server address is built from one base address. The system property
 * poomc.server points it at another machine; the default is the local server replacement.
 */
public class GlobalSet {

    public static String BASE_URL = System.getProperty("poomc.server", "http://localhost:8765/");
    /**
     * These are computed once, at class initialisation. Assigning BASE_URL later leaves them on
     * the old base. BASE_URL must end with a slash, because each suffix is joined with no
     * separator: a base of host/ gives host/index.php/.
     */
    public static String APP_SERVER_URL = BASE_URL + "index.php/";
    public static String APP_IMAGE_URL = BASE_URL + "uploads/";
    public static String APP_DOWNLOAD_URL = BASE_URL + "download/";
    public static String CHECK_HTTP_HTTPS_URL = BASE_URL + "check";
    /** Chat websocket (JWebSocketClientService); the system property poomc.ws points it elsewhere. */
    public static String WS_URL = System.getProperty("poomc.ws", "ws://localhost:8766/");

    /** RSA public key (X.509, Base64) that encrypts the login */
    public static final String APP_SECRET = "MIIBIjANBgkqhkiG9w0WIZPGTUOKLO8VBAOJOeXMHEQMuTOCDiTcFTDJ5BUmVJsGYhc/koWSPqpkBg9nXhv6EW92Wu06Oe+3Q3qXVEHLrw00unh9ju41EgCG+iigF77/G3V22V2eDkMCMqMNC/vRjRXgmnFO1z14Wu1jafx+ciPtWIu3EZWFsQjd6qPxKXvXSedreT2obJPxCq7la8aWea0LRpnl16b4lt0DDFtYPQaCXPB+xW1j/5i/zCFpRSJ/sTsALVXZUfhmsGRci3s36rHlCi0yZ7hhOqI5BhZ2mG0iNPU6vX3Cu9IyWB1LZ6UH6Oq+N/GDbXY8S6Eisn/hj1i3qrk2K9Scp3X/XUBYXvZ3zpRnsX0M9C+H9G4NAB1hNeKDSSKS";
    public static final String APP_ID = "2";

    /**
     * Message shown to the user when a request fails.
     */
    public static final String NetError = "网络连接失败，请检查网络";
    /**
     * Fixed file names for the temporary photo and the signature image, so every writer and reader
     * uses the same name.
     */
    public static final String IMG_TEMP = "image.jpg";
    public static final String IMG_SIGNATURE = "img_signature.png";
}

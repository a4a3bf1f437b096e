/*
 * Builds content server addresses from a static base URL set through setBaseUrl, with the
 * content.server system property taking precedence when present.
 */
package com.fennolor.art.studio.network;

/**
 * Where the content server is: the setting content.server when given, else the host of the ads
 * base URL.
 */
public class AdsNetwork {
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** The address of a file on the content server, or null when no server is known. */
    public static String getContentUrl(String path) {
        String root = System.getProperty("content.server");
        if (root == null && baseUrl != null) {
            // Keeps everything before the last ads/, so a base ending in .../api/ads/ yields
            // .../api/; the base is expected to contain ads/.
            root = baseUrl.substring(0, baseUrl.lastIndexOf("ads/"));
        }
        return root == null ? null : root + path;
    }
}

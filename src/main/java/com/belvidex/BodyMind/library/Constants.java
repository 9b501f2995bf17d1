package com.belvidex.BodyMind.library;

/**
 * Addresses of the gym's API and of its image store. SERVER is the setting: it points at the
 * stand-in server of stubs/ on this machine.
 */
public class Constants {
    public static String SERVER = "http://localhost:8080/";
    /**
     * These are built from SERVER once, when the class loads, so a later change to SERVER leaves
     * them unchanged.
     */
    public static String BASE_URL = SERVER;
    public static String AMAZON_USER_IMAGES_URL_GROUP_CLASSES = SERVER + "images/classes/";
    public static String AMAZON_USER_IMAGES_URL_PROF = SERVER + "images/prof/";
}

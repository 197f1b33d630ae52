package com.zalrerex.cloudlivepublish.configs;

/**
 * Recorded-lesson settings of the logged-in user.
 */
public class VODConfig {
    public static String bid;
}

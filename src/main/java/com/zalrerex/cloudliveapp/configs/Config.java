package com.zalrerex.cloudliveapp.configs;

/**
 * App-wide limits.
 */
public class Config {
    /**
     * Free storage (bytes) a live needs for its recording.
     */
    public static long minAvailMemorySize = 200L * 1024 * 1024;
}

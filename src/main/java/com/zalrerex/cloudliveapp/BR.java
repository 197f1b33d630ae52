package com.zalrerex.cloudliveapp;

/**
 * Ids of the data-binding variables, written in the form the data-binding compiler gives them.
 */
public class BR {
    public static final int _all = 0;
    public static final int course = 1;
    public static final int handlers = 2;
    public static final int drawType = 3;
    public static final int presenter = 4;
}

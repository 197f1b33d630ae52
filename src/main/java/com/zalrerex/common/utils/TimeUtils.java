package com.zalrerex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {

    /**
     * Seconds as HH:mm:ss, e.g. 3725 gives 01:02:05.
     */
    public static String displayHHMMSS(int seconds) {
        if (seconds < 0) seconds = 0;
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Clock time (HH:mm, local zone) of a timestamp in seconds or milliseconds since the epoch;
     * values below 10^11 are taken as seconds.
     */
    public static String displayTimeHHMM(long time) {
        long millis = time < 100000000000L ? time * 1000 : time;
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }
}

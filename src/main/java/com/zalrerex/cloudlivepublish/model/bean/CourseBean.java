package com.zalrerex.cloudlivepublish.model.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A course of the course list. Times are "yyyy-MM-dd HH:mm". status: 1 not started, 2 under way,
 * 3 ended. modeType 3 is a large class, 5 an interactive (RTC) small class; scenesType 2 marks a
 * life broadcast.
 */
public class CourseBean implements Serializable {
    public String courseId;
    public String courseName;
    public String startTime = "";
    public String endTime = "";
    public int status;
    public int modeType;
    public int scenesType;
    /**
     * "0" opens the large-class screen, anything else the life screen; set from the course init.
     */
    public String fullMode;

    public String getFullMode() {
        return fullMode == null ? "0" : fullMode;
    }

    /**
     * Seconds since the epoch; 0 if the text does not parse.
     */
    public long getLongStartTime() {
        return seconds(startTime);
    }

    /**
     * Milliseconds since the epoch; 0 if the text does not parse.
     */
    public long getLongEndTime() {
        return seconds(endTime) * 1000;
    }

    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}

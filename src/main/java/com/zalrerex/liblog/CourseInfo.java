package com.zalrerex.liblog;

/**
 * 课程信息，覆盖 LogConfig.User 中的课程、房间和 pid
 */
public class CourseInfo {
    public String courseid;
    public int roomid;
    public int pid;
}

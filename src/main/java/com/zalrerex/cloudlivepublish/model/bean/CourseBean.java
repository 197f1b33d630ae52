package com.zalrerex.cloudlivepublish.model.bean;

import java.io.Serializable;

/**
 * A course of the course list.
 */
public class CourseBean implements Serializable {
    public String courseId, courseName;
}

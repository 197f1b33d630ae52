package com.zalrerex.cloudlivepublish.model.bean;

/**
 * A reply under a question: role is "spadmin" (teacher), "admin" (assistant) or another role.
 */
public class ReplyBean {
    public String role;
    public String content;
}

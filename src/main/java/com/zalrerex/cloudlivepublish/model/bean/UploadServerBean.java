package com.zalrerex.cloudlivepublish.model.bean;

import java.io.Serializable;

/**
 * The upload server that the session was given.
 */
public class UploadServerBean implements Serializable {
}

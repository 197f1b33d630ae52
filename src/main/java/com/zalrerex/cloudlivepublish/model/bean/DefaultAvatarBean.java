package com.zalrerex.cloudlivepublish.model.bean;

import java.io.Serializable;

/**
 * The default avatars of the login reply, kept inside the cached user.
 */
public class DefaultAvatarBean implements Serializable {
}

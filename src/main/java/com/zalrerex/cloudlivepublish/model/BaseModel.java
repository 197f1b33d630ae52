package com.zalrerex.cloudlivepublish.model;

/**
 * Base of the models that call the server.
 */
public class BaseModel {
}

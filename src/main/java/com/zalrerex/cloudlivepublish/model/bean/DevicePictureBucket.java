package com.zalrerex.cloudlivepublish.model.bean;

import java.util.List;

/**
 * A picture folder of the device: its MediaStore bucket id and name and its pictures' paths.
 */
public class DevicePictureBucket {
    public int id;
    public String bucketName;
    public List<String> picList;
}

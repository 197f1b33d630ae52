package com.zalrerex.cloudlivepublish.model;

import java.util.List;

/**
 * The server's answer to an md5 check of pictures to upload: status 1 when it checked them, the
 * uploader id to send the missing ones with, and per file whether it is held already (status 0,
 * with the held picture's data).
 */
public class ResponseBodyData {
    public int status;
    public long uid;
    public List<UploadFile> files;

    public static class UploadFile {
        public int status;
        public String filemd5;
        public String fileid;
        public String name;
        public String origin;
        public String thumb;
    }
}

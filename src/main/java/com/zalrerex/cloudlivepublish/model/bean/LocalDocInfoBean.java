package com.zalrerex.cloudlivepublish.model.bean;

/**
 * A document file found on the device and its upload: status 1 not uploaded, 2 stopped, 3 queued,
 * 4 uploading, 5 upload failed, 7 converting on the server, 8 done, 9 conversion failed; progress
 * 0-100 of the current step.
 */
public class LocalDocInfoBean {
    public enum FileType {
        PDF, WORD, EXCEL, PPT
    }

    private final String path;
    private final String name;
    private final FileType fileType;
    private int status = 1;
    private int progress;

    public LocalDocInfoBean(String path, String name, FileType fileType) {
        this.path = path;
        this.name = name;
        this.fileType = fileType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public FileType getFileType() {
        return fileType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

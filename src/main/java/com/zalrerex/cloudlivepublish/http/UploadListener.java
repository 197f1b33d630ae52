package com.zalrerex.cloudlivepublish.http;

import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;

import java.util.List;

/**
 * Hears an upload of pictures: files done of total, then the uploaded pictures' data, or why it
 * failed.
 */
public interface UploadListener {
    void onUpLoadProgress(int total, int progress);

    void onUpLoadComplete(List<UploadDocDataBean> uploadDoc);

    void onUpLoadFail(String msg);
}

/*
 * Reloads the whiteboard document when the live init data carries the action "start". It reads
 * every declared field of the init data object whose name contains "step" by reflection, and uses
 * the first string value that has the text "t":51 and parses as JSON. The URL comes from
 * FabicRecoverManager.getDocUrl() if that is non-empty, otherwise from the first "|"-separated
 * part of the step's "c" value. With no URL the listener gets onRecover(data, null); otherwise
 * loading is handed to DocumentModel with a DocLoadCallback built from this instance and the data,
 * so setListener should be called before recover.
 */
package com.zalrerex.cloudlivepublish.whiteboard;

import android.text.TextUtils;

import com.zalrerex.cloudlivepublish.model.DocumentModel;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.LiveInitInfo;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新加载文档
 */
public final class WhiteboardRecover {
    RecoverListener listener;

    /**
     * 重新加载文档
     */
    public final void recover(final LiveInitInfo liveInitInfo) {
        // Any other action ends recovery at once, and no listener method is called.
        if (!liveInitInfo.getInitData().getAction().equals("start")) return;
        // Only fields declared on the init data's own runtime class are scanned, and the order of
        // getDeclaredFields is not specified, so with several matching steps which one is used is
        // not fixed.
        Field[] fields = liveInitInfo.getInitData().getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Needed so private step fields can be read.
            field.setAccessible(true);
            if (field.getName().contains("step")) {
                String content = null;
                try {
                    content = (String) field.get(liveInitInfo.getInitData());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // 只处理包含文档信息(t=51)的步骤，其余字段继续查找
                if (!TextUtils.isEmpty(content) && content.contains("\"t\":51")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        // A step that is not JSON is skipped like any other field.
                        e.printStackTrace();
                        continue;
                    }
                    // The text check above also matches values such as "t":510; when the parsed t
                    // is not exactly 51 the whole scan stops here instead of trying the next
                    // field.
                    if (jsonObject.optInt("t") != 51) return;
                    final String data = jsonObject.optString("c", "");
                    String[] strings = data.split("\\|");
                    if (strings == null || strings.length <= 0) return;
                    String url = FabicRecoverManager.getDocUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = strings[0];
                    }
                    if (TextUtils.isEmpty(url)) {
                        if (listener != null) {
                            listener.onRecover(data, null);
                        }
                        return;
                    }
                    DocumentModel documentModel = new DocumentModel();
                    // Only the first matching step is used; the return ends the field scan whether
                    // loading later succeeds or not.
                    documentModel.loadDocumentByUrl(url, new DocLoadCallback(this, data));
                    return;
                }
            }
        }
    }

    /**
     * 重新加载文档回调
     */
    public interface RecoverListener {
        /**
         * 文档加载失败
         */
        void failed(int errCode, String msg);

        /**
         * 文档加载完成
         */
        void onRecover(String data, DocDetailBean bean);
    }

    /**
     * 设置回调监听
     */
    public final void setListener(RecoverListener listener) {
        this.listener = listener;
    }
}

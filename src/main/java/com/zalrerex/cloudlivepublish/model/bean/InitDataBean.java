package com.zalrerex.cloudlivepublish.model.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The board's saved steps of the live init. action is "start" while the board has steps; each
 * step is the JSON text of a board command {"t": type, "c": content}. Every field whose name
 * holds "step" must stay a String, as WhiteboardRecover reads them all by reflection.
 */
public class InitDataBean {
    private String action;
    /**
     * The document on the board (t 51): c is "document address|page index".
     */
    private String stepDoc;

    /**
     * Null for empty or unreadable text.
     */
    public static InitDataBean objectFromData(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, InitDataBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getAction() {
        return action;
    }
}

/*
 * Callbacks reporting an update check's start, its result, or a failure message.
 */
package com.zalrerex.update.update;

public interface OnUpdateCheckListener{
    void onCheckStart();
    void onCheckFinish(String url); //不需要更新传null
    void onCheckFailed(String msg);
}

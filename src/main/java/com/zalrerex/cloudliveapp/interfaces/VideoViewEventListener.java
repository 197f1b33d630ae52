/*
 * Callback for a double tap on a view item, passing that item's typed data.
 */
package com.zalrerex.cloudliveapp.interfaces;

import android.view.View;

public interface VideoViewEventListener<T> {
    void onItemDoubleClick(View view, T data);
}

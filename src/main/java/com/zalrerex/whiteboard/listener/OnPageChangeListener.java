package com.zalrerex.whiteboard.listener;

import com.zalrerex.whiteboard.model.PageDetailsBean;

/**
 * Told each time the board shows another page.
 */
public interface OnPageChangeListener {
    void onPageChange(PageDetailsBean page);
}

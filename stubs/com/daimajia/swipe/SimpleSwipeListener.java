// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no Maven registry
// serves. A SwipeListener whose callbacks do nothing, for overriding only the ones needed.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}

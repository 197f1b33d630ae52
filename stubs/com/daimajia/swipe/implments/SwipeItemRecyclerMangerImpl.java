// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no Maven registry
// serves. Tracks which adapter position is open (one at a time: opening a row closes the
// others) and which SwipeLayouts are currently open or opening.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemRecyclerMangerImpl {

    private static final int INVALID_POSITION = -1;

    private final RecyclerSwipeAdapter<?> adapter;
    private int openPosition = INVALID_POSITION;
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    /** The listener each bound layout got, which knows the position the layout shows now. */
    private final Map<SwipeLayout, PositionListener> listeners = new WeakHashMap<>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Ties the row's SwipeLayout to position and opens or closes it to match. */
    public void bindView(View view, int position) {
        int resId = adapter.getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        PositionListener listener = listeners.get(swipeLayout);
        if (listener == null) {
            listener = new PositionListener();
            listeners.put(swipeLayout, listener);
            swipeLayout.addSwipeListener(listener);
        }
        listener.position = position;
        if (position == openPosition) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    /** Forgets layout, so closeAllItems leaves it as it is. */
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public void closeAllItems() {
        openPosition = INVALID_POSITION;
        for (SwipeLayout layout : new ArrayList<>(shownLayouts)) {
            layout.close();
        }
    }

    private class PositionListener extends SimpleSwipeListener {
        int position = INVALID_POSITION;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            for (SwipeLayout other : new ArrayList<>(shownLayouts)) {
                if (other != layout) {
                    other.close();
                }
            }
            shownLayouts.add(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            shownLayouts.remove(layout);
            if (openPosition == position) {
                openPosition = INVALID_POSITION;
            }
        }
    }
}

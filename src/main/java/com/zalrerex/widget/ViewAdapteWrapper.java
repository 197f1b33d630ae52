package com.zalrerex.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.zalrerex.widget.adapter.SelectableAdapter;

/**
 * Fills a plain container (a row or column layout) with one view per adapter item and binds them
 * again whenever the adapter's data changes.
 */
public class ViewAdapteWrapper {
    private final ViewGroup container;
    private SelectableAdapter<?> adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bind();
        }
    };

    public ViewAdapteWrapper(ViewGroup container) {
        this.container = container;
    }

    public void setAdapter(SelectableAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        container.removeAllViews();
        adapter.registerDataSetObserver(observer);
        bind();
    }

    /**
     * Keeps the views there are when the count is unchanged, otherwise makes them anew.
     */
    private void bind() {
        int count = adapter.getCount();
        if (container.getChildCount() != count) {
            container.removeAllViews();
            for (int i = 0; i < count; i++) {
                container.addView(adapter.onCreateView(container));
            }
        }
        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            adapter.onBindView(i, view);
        }
    }
}

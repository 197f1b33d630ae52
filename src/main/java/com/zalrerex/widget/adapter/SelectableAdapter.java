package com.zalrerex.widget.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a row laid out by ViewAdapteWrapper, of which up to selectMax can be selected. With a
 * maximum of one, selecting an item moves the selection to it.
 */
public abstract class SelectableAdapter<T> {
    protected List<T> mDatas;
    private final List<Integer> selected = new ArrayList<>();
    private final DataSetObservable observable = new DataSetObservable();
    private int selectMax = 1;
    private OnItemSelectedListener onItemSelectedListener;

    public abstract View onCreateView(ViewGroup parent);

    public abstract void onBindView(int position, View view);

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public SelectableAdapter<T> setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    public SelectableAdapter<T> setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
        return this;
    }

    /**
     * Marks the item selected as the row's starting state; the listener is not told.
     */
    public SelectableAdapter<T> setSelectPosition(int position) {
        select(position);
        return this;
    }

    public boolean isSelectedItem(int position) {
        return selected.contains(position);
    }

    /**
     * Selects the item and tells the listener. A selected item is unselected instead when more
     * than one may be selected.
     *
     * @return false when nothing changed: the item was selected already with a maximum of one,
     * or the maximum is reached
     */
    public boolean doSelectItem(int position) {
        if (isSelectedItem(position)) {
            if (selectMax <= 1) {
                return false;
            }
            selected.remove(Integer.valueOf(position));
            return true;
        }
        if (selectMax > 1 && selected.size() >= selectMax) {
            return false;
        }
        select(position);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(position);
        }
        return true;
    }

    private void select(int position) {
        if (selectMax <= 1) {
            selected.clear();
        }
        if (!selected.contains(position)) {
            selected.add(position);
        }
    }

    /**
     * Rebinds the row's views.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}

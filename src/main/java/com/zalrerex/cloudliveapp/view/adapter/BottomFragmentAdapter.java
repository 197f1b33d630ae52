/*
 * Feeds a ViewPager with framework fragments taken by position from a SparseArray. instantiateItem
 * and destroyItem collect attach, add and detach steps in one shared transaction, and finishUpdate
 * commits it. setPrimaryItem keeps the menu and the user-visible hint on for the current page
 * only.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of framework fragments with their tab titles. Each fragment is added into the pager once
 * and then only detached and attached again as it leaves and comes back, so it keeps its state.
 */
public class BottomFragmentAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Looked up with get(position), so the keys are expected to be 0 to count - 1.
     */
    private final SparseArray<Fragment> fragments;
    private final SparseArray<String> titles;
    /**
     * A single pending transaction is shared by every instantiate and destroy call of one update
     * and is null between updates.
     */
    private FragmentTransaction transaction;
    /**
     * The page currently shown; it is the only one with its menu and hint turned on.
     */
    private Fragment primaryItem;

    public BottomFragmentAdapter(FragmentManager fragmentManager, SparseArray<Fragment> fragments, SparseArray<String> titles) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A fragment that was added before is only attached again, which rebuilds its view but
        // keeps its state.
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            // The tag joins the container id and the position, e.g. container 7 and position 1
            // give android:switcher:7:1.
            transaction.add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + position);
        }
        // A page that is not current starts hidden until setPrimaryItem selects it.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The fragment is detached rather than removed, so it stays in the manager.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The commit runs immediately, so the fragments' views exist before the pager checks
            // them. Allowing state loss avoids throwing after the state is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its view through the fragment's own root view.
        return ((Fragment) object).getView() == view;
    }
}

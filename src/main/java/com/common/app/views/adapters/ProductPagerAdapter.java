/*
 * Feeds a FragmentPagerAdapter from two parallel lists of fragments and tab titles filled by
 * addFragment, and tells an optional listener each time the pager makes a different fragment its
 * primary page.
 */
package com.common.app.views.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the product screen, each a fragment with a tab title. The listener hears when another
 * page becomes the current one.
 */
public class ProductPagerAdapter extends FragmentPagerAdapter {

    public interface OnFragmentChangedToggleFloatingActionButton {
        void onFragmentChanged(Fragment fragment);
    }

    /**
     * Index i here and in titles belong to the same page; only addFragment writes them, which
     * keeps both lists the same length.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final OnFragmentChangedToggleFloatingActionButton listener;
    /**
     * Null until the first setPrimaryItem, so the first page shown is always reported.
     */
    private Fragment currentFragment;

    public ProductPagerAdapter(FragmentManager fragmentManager, OnFragmentChangedToggleFloatingActionButton listener) {
        super(fragmentManager);
        this.listener = listener;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the added fragments throw IndexOutOfBoundsException.
        return fragments.get(position);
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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Identity check: repeated calls for the same page object do not notify again.
        if (object != currentFragment) {
            currentFragment = (Fragment) object;
            if (listener != null)
                listener.onFragmentChanged(currentFragment);
        }
    }
}

/*
 * Supplies the two pages of a ViewPager2 tab host: page 0 is a FavoritesFragment and page 1 is a
 * HistoryFragment. Fragments passed to the constructor are reused. A missing fragment is created
 * on first request and kept in the public field. This lets reloadList and notifyDataChanged reach
 * whichever fragments exist.
 */
package com.cy8018.radioplayer.model;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cy8018.radioplayer.ui.FavoritesFragment;
import com.cy8018.radioplayer.ui.HistoryFragment;

public class HomeTabAdapter extends FragmentStateAdapter {

    public FavoritesFragment favoritesFragment;
    public HistoryFragment historyFragment;

    public HomeTabAdapter(Fragment fragment) {
        super(fragment);
    }

    public HomeTabAdapter(Fragment fragment, FavoritesFragment favoritesFragment, HistoryFragment historyFragment) {
        super(fragment);
        this.favoritesFragment = favoritesFragment;
        this.historyFragment = historyFragment;
    }

    @Override
    public Fragment createFragment(int position) {

        // Any position other than 0 gives the history page. getItemCount limits positions to 0 and
        // 1.
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                if(favoritesFragment == null)
                    favoritesFragment = new FavoritesFragment();
                fragment = favoritesFragment;
                break;
            default:
                if(historyFragment == null)
                    historyFragment = new HistoryFragment();
                fragment = historyFragment;
                break;
        }

        return fragment;
    }

    /**
     * Fragments that have not been created yet are skipped, so an early call only reaches those
     * that exist.
     */
    public void reloadList() {
        if(favoritesFragment != null)
            favoritesFragment.reloadList();

        if(historyFragment != null)
            historyFragment.reloadList();
    }

    /**
     * Asks each existing fragment to redraw its list without reloading the data.
     */
    public void notifyDataChanged() {
        if(favoritesFragment != null)
            favoritesFragment.notifyDataSetChanged();

        if(historyFragment != null)
            historyFragment.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}

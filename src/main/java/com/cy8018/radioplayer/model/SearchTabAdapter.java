/*
 * Backs a ViewPager2 with two pages: position 0 shows a FavoritesFragment and every other position
 * shows a HistoryFragment. Fragments can be handed in through the constructor; otherwise each is
 * created lazily on first request and stored in its public field. reloadList and notifyDataChanged
 * forward to whichever of the two fields are set.
 */
package com.cy8018.radioplayer.model;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cy8018.radioplayer.ui.FavoritesFragment;
import com.cy8018.radioplayer.ui.HistoryFragment;

public class SearchTabAdapter extends FragmentStateAdapter {

    public FavoritesFragment favoritesFragment;
    public HistoryFragment historyFragment;

    public SearchTabAdapter(Fragment fragment) {
        super(fragment);
    }

    public SearchTabAdapter(Fragment fragment, FavoritesFragment favoritesFragment, HistoryFragment historyFragment) {
        super(fragment);
        this.favoritesFragment = favoritesFragment;
        this.historyFragment = historyFragment;
    }

    @Override
    public Fragment createFragment(int position) {

        // Positions 1 and up all map to the history page. getItemCount returns 2, so only 0 and 1
        // are asked for.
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
     * A field that is still null is skipped, so nothing happens for a page that has not been
     * created.
     */
    public void reloadList() {
        if(favoritesFragment != null)
            favoritesFragment.reloadList();

        if(historyFragment != null)
            historyFragment.reloadList();
    }

    /**
     * Only redraws the lists; it does not re-query the data.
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

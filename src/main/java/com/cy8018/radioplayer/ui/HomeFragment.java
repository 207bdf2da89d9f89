/*
 * Hosts a two-tab pager for favourites and history, and forwards list updates to the tab adapter.
 * When MainActivity already holds both list fragments, they are passed to the adapter; otherwise
 * the adapter is built without them. Tab titles and icons are assigned by position.
 * notifyDataSetChanged and reloadList do nothing before the view exists or while the fragment is
 * detached.
 */
package com.cy8018.radioplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.model.HomeTabAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class HomeFragment extends Fragment {

    private HomeTabAdapter homeTabAdapter;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = view.findViewById(R.id.home_view_pager);
        tabLayout = view.findViewById(R.id.home_tab);

        FavoritesFragment favoritesFragment = ((MainActivity) requireActivity()).getFavoritesFragment();
        HistoryFragment historyFragment = ((MainActivity) requireActivity()).getHistoryFragment();
        // Both fragments must exist for them to be reused; if only one exists, the adapter gets
        // neither.
        if (favoritesFragment != null && historyFragment != null) {
            homeTabAdapter = new HomeTabAdapter(this, favoritesFragment, historyFragment);
        } else {
            homeTabAdapter = new HomeTabAdapter(this);
        }
        viewPager.setAdapter(homeTabAdapter);

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Position 0 is labelled Favorites, and every other position is labelled History.
            if (position == 0) {
                tab.setText("Favorites");
                tab.setIcon(R.drawable.fav);
            } else {
                tab.setText("History");
                tab.setIcon(R.drawable.history);
            }
        }).attach();

        // Stops the pager from saving and restoring its own state, so after recreation it shows
        // what the adapter built here provides.
        viewPager.setSaveEnabled(false);

        return view;
    }

    public void notifyDataSetChanged() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (homeTabAdapter != null) {
            // Only refreshes the existing data; it does not reload the lists.
            homeTabAdapter.notifyDataChanged();
        }
    }

    public void reloadList() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (homeTabAdapter != null) {
            // Lets the tab adapter rebuild the lists from the activity's current data.
            homeTabAdapter.reloadList();
        }
    }

}

/*
 * Shows the favourite stations from MainActivity in a RecyclerView. The station that is playing is
 * highlighted and scrolled into view. reloadList rebuilds the adapter from the activity's current
 * list each time it is called, and notifyDataSetChanged only refreshes the existing adapter.
 */
package com.cy8018.radioplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.model.MarginItemDecoration;
import com.cy8018.radioplayer.model.StationListAdapter;

import java.util.List;

public class FavoritesFragment extends Fragment {


    private RecyclerView stationListView;
    private StationListAdapter adapter;
    protected List<StationData> mStationList;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        stationListView = view.findViewById(R.id.station_list_favorites);
        stationListView.setItemAnimator(new DefaultItemAnimator());
        stationListView.addItemDecoration(new MarginItemDecoration(requireContext(), 40, 8));
        // The RecyclerView's own size does not depend on its contents, so changes to the adapter
        // do not trigger a relayout of the list view itself.
        stationListView.setHasFixedSize(true);

        reloadList();
        return view;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void reloadList() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        // A null list is passed to the adapter as it is; it only skips the search for the current
        // station.
        mStationList = activity.getFavStationList();

        // Counts each station before comparing it by name, so the index is the position of the
        // first station whose name matches; without a match, found stays false.
        int currentIndex = -1;
        boolean found = false;
        StationData currentStation = activity.getCurrentStation();
        if (currentStation != null) {
            if (mStationList != null) {
                for (StationData station : mStationList) {
                    currentIndex = currentIndex + 1;
                    if (station.name.equals(currentStation.name)) {
                        found = true;
                        break;
                    }
                }
            }
        }

        if (found && currentIndex >= 0) {
            adapter = new StationListAdapter(getContext(), mStationList, currentIndex);
        } else {
            adapter = new StationListAdapter(getContext(), mStationList);
        }

        stationListView.setAdapter(adapter);
        stationListView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (found && currentIndex >= 0) {
            // Scroll to the current station after a short delay
            int finalCurrentIndex = currentIndex;
            // The scroll is posted with a 10 ms delay, so it runs after the newly set adapter and
            // layout manager have laid out the list, and it scrolls there smoothly.
            stationListView.postDelayed(() -> stationListView.smoothScrollToPosition(finalCurrentIndex), 10);
        }
    }
}

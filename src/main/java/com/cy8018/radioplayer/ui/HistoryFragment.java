/*
 * Shows the station history from MainActivity in a RecyclerView. The station that is playing is
 * highlighted, and the list jumps to it. reloadList rebuilds the adapter from the activity's
 * current list, while notifyDataSetChanged only refreshes the existing adapter.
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
import java.util.Objects;

public class HistoryFragment extends Fragment {

    private RecyclerView stationListView;
    private StationListAdapter adapter;
    protected List<StationData> mStationList;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        stationListView = view.findViewById(R.id.station_list_history);

        stationListView.setItemAnimator(new DefaultItemAnimator());
        stationListView.addItemDecoration(new MarginItemDecoration(requireContext(), 40, 8));
        // The RecyclerView's own size is independent of its item count, so changes to the adapter
        // do not relayout the view itself.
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

        // The list may be null; the adapter still receives it, and the name search is skipped.
        mStationList = activity.getHistoryStationList();

        // The index is incremented before each name comparison, so it ends at the first match. For
        // [A, B] with B playing it ends at 1; with no match, found stays false.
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
            // Scroll to the current station
            RecyclerView.LayoutManager manager = stationListView.getLayoutManager();
            // Jumps to the station without animation. getLayoutManager is nullable, but the
            // manager was set just above, so requireNonNull does not throw here.
            Objects.requireNonNull(manager).scrollToPosition(currentIndex);
        }
    }
}

/*
 * Shows the explore station list, which it reads from MainActivity, in a RecyclerView with
 * pull-to-refresh. A swipe asks the activity to refresh. reloadList rebuilds the adapter from the
 * activity's current list, highlights the station that is playing, and hides the refresh spinner.
 * When the list is empty, reloadList instead requests a refresh and leaves the view unchanged.
 */
package com.cy8018.radioplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.model.MarginItemDecoration;
import com.cy8018.radioplayer.model.StationListAdapter;

import java.util.List;

public class ExploreFragment extends Fragment {


    private RecyclerView stationListView;
    private StationListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected List<StationData> mStationList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        stationListView = view.findViewById(R.id.station_list_explore);
        stationListView.addItemDecoration(new MarginItemDecoration(requireContext(), 5, 5));

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The spinner stays visible until setRefreshing(false) is called, which reloadList does
        // only after it has built an adapter.
        swipeRefreshLayout.setOnRefreshListener(() -> ((MainActivity) requireActivity()).refreshExploreStationList());

        reloadList();

        return view;
    }

    public void setRefreshing(boolean state) {
        swipeRefreshLayout.setRefreshing(state);
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearFilter() {
        // Needs an adapter from a successful reloadList; before that, adapter is null and this
        // throws NullPointerException.
        adapter.getFilter().filter("");
    }

    public void reloadList() {
        MainActivity activity = (MainActivity) getActivity();
        // The activity is null while the fragment is not attached, so the reload is skipped.
        if (activity == null) return;
        mStationList = activity.getExploreStationList();
        // Returns before setRefreshing(false), so a refresh spinner that is already showing keeps
        // spinning.
        if (mStationList == null || mStationList.size() == 0) {
            activity.refreshExploreStationList();
            return;
        }

        // The index counts up before each comparison. For the list [A, B, C] with B playing, it
        // becomes 0 and then 1 and stops at 1. When there is no match, found stays false and the
        // index is ignored.
        int currentIndex = -1;
        boolean found = false;

        StationData currentStation = activity.getCurrentStation();
        if (currentStation != null) {
            for (StationData station : mStationList) {
                currentIndex = currentIndex + 1;
                // Stations are matched by name, and the first station with an equal name wins.
                if (station.name.equals(currentStation.name)) {
                    found = true;
                    break;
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

        setRefreshing(false);
    }
}

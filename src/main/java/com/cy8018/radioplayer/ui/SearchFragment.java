/*
 * Renders a station search form and its results list, with MainActivity holding the shared state:
 * the last search term, the result list and the current station. On creation the form is refilled
 * from the activity's stored term. The search button builds a new SearchTerm from the non-empty
 * fields, adds the order, direction and limit from the activity's preferences, and passes it to
 * MainActivity.searchStations; the list is hidden behind a progress bar meanwhile. reloadList
 * reads whatever results the activity holds, finds the playing station in them by name, rebuilds
 * the adapter and shows the list again. isLocationEnabled switches the state field and country
 * picker on or off.
 */
package com.cy8018.radioplayer.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.model.MarginItemDecoration;
import com.cy8018.radioplayer.model.SearchTerm;
import com.cy8018.radioplayer.model.StationListAdapter;
import com.hbb20.CountryCodePicker;

import java.util.List;
import java.util.Objects;

import static android.content.Context.MODE_PRIVATE;

public class SearchFragment extends Fragment {
    /**
     * The list read from the activity at the last reloadList; this same reference is handed to the
     * adapter.
     */
    protected List<StationData> mStationList;

    private RecyclerView stationListView;
    /**
     * Null until the first reloadList runs, then replaced with a new adapter on every reload.
     */
    private StationListAdapter adapter;

    private CountryCodePicker countryCodePicker;
    private ImageView searchBtn, clearBtn, locationBtn;
    private EditText searchViewName;
    private EditText searchViewTag;
    private EditText searchViewLanguage;
    private EditText searchViewState;
    private TextView searchViewCountry;
    private ProgressBar searchProgressBar;

    /**
     * When true the state field is editable and the country picker is shown; a search includes a
     * country code only while the picker is visible.
     */
    private boolean isLocationEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Reset on each view creation; restoring a stored state or country below can turn it back
        // on.
        isLocationEnabled = false;

        // Get views
        searchViewName = rootView.findViewById(R.id.search_text_name);
        searchViewTag = rootView.findViewById(R.id.search_text_tag);
        searchViewLanguage = rootView.findViewById(R.id.search_text_language);
        searchViewState = rootView.findViewById(R.id.search_text_state);
        searchViewCountry = rootView.findViewById(R.id.search_text_country);
        searchProgressBar = rootView.findViewById(R.id.search_progress_bar);

        // Set up a RecyclerView to render the fetched stations
        stationListView = rootView.findViewById(R.id.station_list_search);
        stationListView.setItemAnimator(new DefaultItemAnimator());
        stationListView.addItemDecoration(new MarginItemDecoration(requireContext(), 180, 5));

        countryCodePicker = rootView.findViewById(R.id.country_picker);

        searchBtn = rootView.findViewById(R.id.search_button);
        clearBtn = rootView.findViewById(R.id.clear_button);
        locationBtn = rootView.findViewById(R.id.location_button);

        // set states back
        if (((MainActivity) requireActivity()).getSearchTerm() != null) {
            SearchTerm searchTerm = ((MainActivity) requireActivity()).getSearchTerm();
            if (searchTerm.name != null && searchTerm.name.length() > 0) {
                searchViewName.setText(searchTerm.name);
            }
            if (searchTerm.tag != null && searchTerm.tag.length() > 0) {
                searchViewTag.setText(searchTerm.tag);
            }
            if (searchTerm.language != null && searchTerm.language.length() > 0) {
                searchViewLanguage.setText(searchTerm.language);
            }
            if (searchTerm.state != null && searchTerm.state.length() > 0) {
                searchViewState.setText(searchTerm.state);
                isLocationEnabled = true;
            }
            if (searchTerm.countryCode != null && searchTerm.countryCode.length() > 0) {
                countryCodePicker.setCountryForNameCode(searchTerm.countryCode);
                isLocationEnabled = true;
            }
        }

        // Apply the flag to the views once after restoring, so the picker and state field match it
        // before any click.
        setLocationView();

        // Search button listener
        searchBtn.setOnClickListener(v -> {
            searchBtn.startAnimation(((MainActivity) requireActivity()).getScaleAnim());
            // A fresh term per click; fields left empty stay null and are not sent.
            SearchTerm searchTerm = new SearchTerm();
            if (searchViewName != null && searchViewName.getText() != null &&
                    searchViewName.getText().toString().length() > 0) {
                searchTerm.name = searchViewName.getText().toString();
            }
            if (searchViewTag != null && searchViewTag.getText() != null &&
                    searchViewTag.getText().toString().length() > 0) {
                searchTerm.tag = searchViewTag.getText().toString();
            }
            if (searchViewLanguage != null && searchViewLanguage.getText() != null &&
                    searchViewLanguage.getText().toString().length() > 0) {
                searchTerm.language = searchViewLanguage.getText().toString();
            }
            if (searchViewState != null && searchViewState.getText() != null &&
                    searchViewState.getText().toString().length() > 0) {
                searchTerm.state = searchViewState.getText().toString();
            }
            // The country code comes only from a visible picker, so in location-off mode no
            // country is searched even if one is selected.
            if (countryCodePicker != null && countryCodePicker.getVisibility() == View.VISIBLE) {
                if (countryCodePicker.getSelectedCountryNameCode() != null) {
                    searchTerm.countryCode = countryCodePicker.getSelectedCountryNameCode();
                }
            }

            // At least one criterion must be non-empty, otherwise a toast appears and no request
            // is made; for example, a tag of "jazz" alone is enough.
            if ((searchTerm.name != null && searchTerm.name.length() > 0) ||
                    (searchTerm.tag != null && searchTerm.tag.length() > 0) ||
                    (searchTerm.language != null && searchTerm.language.length() > 0) ||
                    (searchTerm.state != null && searchTerm.state.length() > 0) ||
                    (searchTerm.countryCode != null && searchTerm.countryCode.length() > 0)) {
                ((MainActivity) requireActivity()).clearSearchResult();
                // show progress bar
                if (searchProgressBar.getVisibility() != View.VISIBLE) {
                    // The progress bar replaces the list until reloadList swaps them back.
                    searchProgressBar.setVisibility(View.VISIBLE);
                }
                if (stationListView.getVisibility() != View.GONE) {
                    stationListView.setVisibility(View.GONE);
                }
                SharedPreferences preferences = requireActivity().getPreferences(MODE_PRIVATE);
                // Same keys the settings screen writes; defaults are "clickcount" and 20 when
                // nothing was saved.
                String orderBy = preferences.getString("search_order_by", "clickcount");
                int limit = preferences.getInt("search_limit", 20);
                searchTerm.order = orderBy;
                // reverse is the string "false" only for name ordering; any other order, such as
                // the default clickcount, sends "true".
                searchTerm.reverse = orderBy.equals("name") ? "false" : "true";
                searchTerm.limit = limit;

                ((MainActivity) requireActivity()).searchStations(searchTerm);
            } else {

                Toast toast = Toast.makeText(getContext(),
                        "Please input search keywords.",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0 ,0);
                toast.show();
            }
        });

        // Clear button listener
        clearBtn.setOnClickListener(v -> {
            // Resets the form and location mode, clears the activity's results, then reloads so
            // the list shows what the activity now holds.
            clearBtn.startAnimation(((MainActivity) requireActivity()).getScaleAnim());
            searchViewName.setText("");
            searchViewTag.setText("");
            searchViewLanguage.setText("");
            searchViewState.setText("");
            // Mirrors the off branch of setLocationView by setting the views directly.
            searchViewState.setEnabled(false);
            locationBtn.setImageResource(R.drawable.add_location);
            countryCodePicker.setVisibility(View.INVISIBLE);
            searchViewCountry.setVisibility(View.VISIBLE);
            isLocationEnabled = false;
            ((MainActivity) requireActivity()).clearSearchResult();
            reloadList();
        });

        // Location button listener
        locationBtn.setOnClickListener(v -> {
            locationBtn.startAnimation(((MainActivity) requireActivity()).getScaleAnim());
            // Toggling does not clear the state text or the picker selection; they return when
            // location is turned back on.
            isLocationEnabled = !isLocationEnabled;
            setLocationView();
        });

        // Initial fill from whatever results the activity already holds.
        reloadList();

        return rootView;
    }

    /**
     * Applies isLocationEnabled to the location icon, picker, country label and state field;
     * callers change the flag first.
     */
    private void setLocationView() {
        if (isLocationEnabled) {
            locationBtn.setImageResource(R.drawable.location);
            countryCodePicker.setVisibility(View.VISIBLE);
            searchViewCountry.setVisibility(View.INVISIBLE);
            searchViewState.setEnabled(true);
        } else {
            locationBtn.setImageResource(R.drawable.add_location);
            countryCodePicker.setVisibility(View.INVISIBLE);
            searchViewCountry.setVisibility(View.VISIBLE);
            searchViewState.setEnabled(false);
       }
    }

    /**
     * Does nothing until reloadList has created an adapter.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires reloadList to have run first, since the adapter is used without a null check; an
     * empty string filters nothing out.
     */
    public  void clearFilter() {
        adapter.getFilter().filter("");
    }

    public void reloadList() {
        MainActivity activity = (MainActivity) getActivity();

        // Returns early when the fragment is not attached to an activity.
        if (activity == null) {
            return;
        }

        mStationList = activity.getSearchStationList();
        // Starts at -1 and is incremented before each compare, so it ends at the match's position;
        // a match on the third station gives 2.
        int currentIndex = -1;

        StationData currentStation = activity.getCurrentStation();

        if (currentStation != null && mStationList != null && mStationList.size() > 0) {
            boolean found = false;
            for (StationData station : mStationList) {
                currentIndex++;
                // Matching is by name, so with duplicate names the first one wins.
                if (station.name.equals(currentStation.name)) {
                    found = true;
                    break;
                }
            }
            // the current station is not among the results
            if (!found) {
                // Without a match the loop leaves the index at size - 1, so it must be reset here.
                currentIndex = -1;
            }
        }
        // The three-argument constructor is used only when the current station was found in the
        // results.
        if (currentIndex >= 0) {
            adapter = new StationListAdapter(getContext(), mStationList, currentIndex);
        } else {
            adapter = new StationListAdapter(getContext(), mStationList);
        }

        stationListView.setAdapter(adapter);
        // A new layout manager is set on each reload along with the new adapter.
        stationListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 is already at the top, so only later positions need a scroll.
        if (currentIndex > 0) {
            RecyclerView.LayoutManager layoutManager = stationListView.getLayoutManager();
            Objects.requireNonNull(layoutManager).scrollToPosition(currentIndex);
        }
        // Loading ends here: the progress bar is hidden and the list shown, undoing the search
        // click.
        if (searchProgressBar.getVisibility() != View.GONE) {
            searchProgressBar.setVisibility(View.GONE);
        }
        if (stationListView.getVisibility() != View.VISIBLE) {
            stationListView.setVisibility(View.VISIBLE);
        }
    }
}

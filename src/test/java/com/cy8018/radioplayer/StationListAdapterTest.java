/*
 * Checks what StationListAdapter puts in the explore list's rows and how its filter behaves. Both
 * tests start the app through AppRule and wait for the explore list to fill. Rows are then read
 * from the RecyclerView: title, tags, location, favorite star, default logo and a flag loaded as
 * an SVG. The second test selects a station by tapping, filters the adapter, then clears the
 * filter. It checks that the shared station list shrinks and grows in place and that the highlight
 * stays on the selected station.
 */
package com.cy8018.radioplayer;

import static com.cy8018.radioplayer.AppRule.names;
import static com.cy8018.radioplayer.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.model.StationListAdapter;
import com.cy8018.radioplayer.ui.ExploreFragment;
import com.cy8018.radioplayer.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationListAdapterTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void rowShowsTagsLocationStarLogoAndFlag() {
        MainActivity activity = app.startApp();
        waitFor(() -> activity.getExploreStationList().size() > 0);
        // Bavaria Pop Radio is third by clicks; Texas Country Hits, first, has no logo.
        activity.addToFavorites(activity.getExploreStationList().get(2));
        RecyclerView list = AppRule.list(activity, R.id.station_list_explore);
        // Child index 2 is adapter position 2 only while the list is unscrolled and its first rows
        // are laid out.
        View row = list.getChildAt(2);

        assertEquals("Bavaria Pop Radio", ((TextView) row.findViewById(R.id.stationTitle)).getText().toString());
        assertEquals("Pop, Rock", ((TextView) row.findViewById(R.id.description)).getText().toString());
        // The location joins the state, the country's name and the capitalised languages.
        assertEquals("Bavaria, Germany, German, English", ((TextView) row.findViewById(R.id.location)).getText().toString());
        assertSameImage(activity.getDrawable(R.drawable.star), ((ImageView) row.findViewById(R.id.fav)).getDrawable());
        // Row 1 is not a favorite, so it shows the outline star.
        assertSameImage(activity.getDrawable(R.drawable.star_outline), ((ImageView) list.getChildAt(1).findViewById(R.id.fav)).getDrawable());
        // Row 0's station has no logo, so the app logo is shown in its place.
        assertSameImage(activity.getDrawable(R.drawable.ic_radio_app_logo), ((ImageView) list.getChildAt(0).findViewById(R.id.logo)).getDrawable());

        // The flag is the stand-in's SVG, on the software layer SvgSoftwareLayerSetter sets.
        ImageView flag = row.findViewById(R.id.flag);
        waitFor(() -> flag.getLayerType() == View.LAYER_TYPE_SOFTWARE);
        // The flag drawable is a TransitionDrawable, and its layer 1, the image being faded in,
        // must be the picture drawn from the SVG.
        assertTrue(((TransitionDrawable) flag.getDrawable()).getDrawable(1) instanceof PictureDrawable);
    }

    @Test
    public void filterMatchesAnyFieldAndClearKeepsTheHighlightOnTheSelectedStation() {
        MainActivity activity = app.startApp();
        waitFor(() -> activity.getExploreStationList().size() > 0);
        // The adapter filters this same list object, so the size waits below work only if filter
        // and clearFilter change it in place.
        List<StationData> stations = activity.getExploreStationList();
        StationData bavaria = stations.get(2);
        AppRule.tapToPlay(activity, R.id.station_list_explore, 2);
        StationListAdapter adapter = (StationListAdapter) AppRule.list(activity, R.id.station_list_explore).getAdapter();

        // A language matches too, and the highlight moves with the selected station.
        adapter.getFilter().filter("GERMAN");
        waitFor(() -> stations.size() == 3);
        assertEquals(Arrays.asList("Bavaria Pop Radio", "Berlin Jazz Lounge", "Hamburg Harbour Rock"), names(stations));
        // Bavaria Pop Radio moved from position 2 to 0, and the highlight moved with it.
        assertSelected(activity, 0);

        ((ExploreFragment) activity.getSupportFragmentManager().getFragments().get(1)).clearFilter();
        waitFor(() -> stations.size() == 9);
        // Clearing brings back all nine stations, with the selected one back at index 2 and
        // highlighted there again.
        assertEquals(bavaria, stations.get(2));
        assertSelected(activity, 2);
    }

    private static void assertSelected(MainActivity activity, int position) {
        RecyclerView list = AppRule.list(activity, R.id.station_list_explore);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that are laid out are checked; each must be selected exactly when it sits
            // at the given position.
            assertEquals(i == position, list.getChildAt(i).isSelected());
        }
    }

    private static void assertSameImage(Drawable expected, Drawable actual) {
        // Drawables made from the same resource share a ConstantState, so this compares where the
        // images came from, not the Drawable objects.
        assertEquals(expected.getConstantState(), actual.getConstantState());
    }
}

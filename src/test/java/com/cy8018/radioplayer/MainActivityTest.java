/*
 * Drives the whole app through its views under Robolectric. Each test starts MainActivity through
 * AppRule against its own directory server, then selects tabs or clicks rows and buttons. It uses
 * AppRule.waitFor to run the main looper until network answers, database changes and list reloads
 * have arrived. Playback goes through AppRule.tapToPlay, which hands the activity a real
 * PlayerService. The tests check the tabs, the Explore fetch, refresh and failure, search, playing
 * a row, and starring a row.
 */
package com.cy8018.radioplayer;

import static com.cy8018.radioplayer.AppRule.names;
import static com.cy8018.radioplayer.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.services.PlayerService;
import com.cy8018.radioplayer.ui.MainActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.hbb20.CountryCodePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void startOpensTheFourScreens() {
        MainActivity activity = app.startApp();
        TabLayout tabs = activity.findViewById(R.id.main_tab);
        // Indexed by tab position: Home's pager, Explore's swipe layout, Search's button and the
        // Settings preference list.
        int[] views = {R.id.home_view_pager, R.id.swipe_refresh_layout, R.id.search_button, androidx.preference.R.id.recycler_view};
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            // Running the looper lets the hide/show transaction commit before isShown is checked.
            waitFor(() -> true);
            View view = activity.findViewById(views[i]);
            assertNotNull(view);
            assertTrue(view.isShown());
        }
    }

    @Test
    public void exploreListsTheDirectoryAndRefreshes() throws Exception {
        MainActivity activity = app.startApp();
        waitFor(() -> activity.getExploreStationList().size() > 0);
        // Broken stations are hidden, the most clicked comes first.
        RecyclerView list = AppRule.list(activity, R.id.station_list_explore);
        // The 10 directory stations minus the broken one, matching what ApiInterfaceTest expects
        // from the same query.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("Texas Country Hits", activity.getExploreStationList().get(0).name);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read in order to call onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        List<StationData> before = activity.getExploreStationList();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // refreshExploreStationList assigns a new list object, so an identity check detects the
        // answer even when the stations are the same.
        waitFor(() -> activity.getExploreStationList() != before);
    }

    @Test
    public void exploreSaysOnceThatTheDirectoryCannotBeReached() throws InterruptedException {
        // ExploreFragment fetches whenever its list is empty: a failed fetch must not start another.
        app.server.stop();
        // With the server stopped before start, every fetch fails.
        MainActivity activity = app.startApp();
        waitFor(() -> "Cannot reach the station directory.".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(500);
        waitFor(() -> true);
        // After an extra half second, there is still one toast and the refresh spinner is off.
        // This means the empty answer ended the fetch and did not start another one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void searchSendsTheFieldsAndClearResets() {
        MainActivity activity = app.startApp();
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).select();
        waitFor(() -> true);

        // With every field empty, the button only shows the toast and does not search.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals("Please input search keywords.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.search_text_name)).setText("rock");
        activity.findViewById(R.id.search_button).performClick();
        waitFor(() -> activity.getSearchStationList().size() > 0);
        assertEquals(Arrays.asList("California Rock FM", "Hamburg Harbour Rock"), names(activity.getSearchStationList()));
        assertEquals(2, AppRule.list(activity, R.id.station_list_search).getAdapter().getItemCount());

        // With the location button on, the picked country goes into the search too.
        activity.findViewById(R.id.location_button).performClick();
        ((CountryCodePicker) activity.findViewById(R.id.country_picker)).setCountryForNameCode("DE");
        // The picked country narrows the two rock stations to the one in DE. The search term
        // records that code.
        activity.findViewById(R.id.search_button).performClick();
        waitFor(() -> activity.getSearchStationList().size() == 1);
        assertEquals("Hamburg Harbour Rock", activity.getSearchStationList().get(0).name);
        assertEquals("DE", activity.getSearchTerm().countryCode);

        activity.findViewById(R.id.clear_button).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.search_text_name)).getText().toString());
        // Clearing empties both the name field and the result list.
        assertEquals(0, AppRule.list(activity, R.id.station_list_search).getAdapter().getItemCount());
    }

    @Test
    public void tappingARowPlaysItCountsTheClickAndKeepsItInHistory() {
        MainActivity activity = app.startApp();
        waitFor(() -> activity.getExploreStationList().size() > 0);
        // Row 1 is used rather than row 0, so the selection check below is not met by the first
        // row by chance.
        StationData station = activity.getExploreStationList().get(1);
        int clicks = clickCount(station);

        PlayerService service = AppRule.tapToPlay(activity, R.id.station_list_explore, 1);
        // Ready once the player has opened and parsed the stand-in's stream; the short tone may
        // already have played out (ended) by the time the test looks.
        waitFor(() -> service.getPlayerInstance().getPlaybackState() >= Player.STATE_READY);

        assertEquals(station, activity.getCurrentStation());
        // The player is given the station's url as its media item.
        assertEquals(station.url, service.getPlayerInstance().getCurrentMediaItem().localConfiguration.uri.toString());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() > 0
                && station.name.equals(shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        waitFor(() -> activity.getHistoryStationList().size() == 1);
        assertEquals(station.uuid, activity.getHistoryStationList().get(0).uuid);
        // The click counter is sent asynchronously, so the test waits until the directory reports
        // one more click.
        waitFor(() -> clickCount(station) == clicks + 1);
        // The row of the playing station is shown as selected.
        assertTrue(AppRule.list(activity, R.id.station_list_explore).getChildAt(1).isSelected());
    }

    private int clickCount(StationData station) {
        try {
            // This looks the station up by its exact name with limit 1 and reads its count from
            // the directory.
            return app.api().getStationListByName(station.name, 1, "name", "false").execute().body().get(0).clickcount;
        } catch (IOException e) {
            // The exception is wrapped as unchecked so that this method can be called inside the
            // waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void starringARowListsItInFavoritesAndUnstarringRemovesIt() {
        MainActivity activity = app.startApp();
        waitFor(() -> activity.getExploreStationList().size() > 0);
        StationData station = activity.getExploreStationList().get(2);

        AppRule.list(activity, R.id.station_list_explore).getChildAt(2).findViewById(R.id.fav).performClick();
        // Advances the main looper by 400 ms so that the work the star click posted has run before
        // the lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList(station.name), names(activity.getFavStationList()));
        waitFor(() -> AppRule.list(activity, R.id.station_list_favorites).getChildCount() == 1);

        AppRule.list(activity, R.id.station_list_favorites).getChildAt(0).findViewById(R.id.fav).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.getFavStationList().isEmpty());
        assertEquals(0, AppRule.list(activity, R.id.station_list_favorites).getAdapter().getItemCount());
        // Unstarring from the Favorites row also clears the flag on the Explore copy, because
        // onFavoritesChanged matches by uuid.
        assertFalse(station.isFavorite);
    }
}

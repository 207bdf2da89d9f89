/*
 * Tests that the settings tab's limits and search order reach the app's next station requests.
 * openSettings starts the app and selects tab 3. pick then opens a preference's
 * "CustomPreferenceDialog", sets its NumberPicker and presses one of its buttons. search types a
 * name on tab 2 and waits for results. Changes made through OK and the order listener must show in
 * the next explore refresh and search; Cancel must change nothing.
 */
package com.cy8018.radioplayer;

import static com.cy8018.radioplayer.AppRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Set by openSettings; settings, pick and search all read it, so each test must call
     * openSettings first.
     */
    private MainActivity activity;

    @Test
    public void pickedLimitsAndOrderReachTheNextRequests() {
        openSettings();
        pick("explore_limit", 5, DialogInterface.BUTTON_POSITIVE);
        pick("search_limit", 5, DialogInterface.BUTTON_POSITIVE);
        ListPreference order = settings().findPreference("search_order_by");
        // callChangeListener runs only the preference's change listener with "name" and stores no
        // value, so the order reaches the search only if that listener applies it.
        order.callChangeListener("name");

        // Compared by identity below, so the refresh has to assign a new list object; filling the
        // old list in place would never end the wait.
        List<StationData> before = activity.getExploreStationList();
        activity.refreshExploreStationList();
        waitFor(() -> activity.getExploreStationList() != before);
        assertEquals(5, activity.getExploreStationList().size());

        // "r" is in eight names; five come back, by name from A.
        search("r");
        assertEquals(5, activity.getSearchStationList().size());
        assertEquals("Bavaria Pop Radio", activity.getSearchStationList().get(0).name);
        // With "name" as the order, the search is not reversed, which puts names from A first.
        assertEquals("false", activity.getSearchTerm().reverse);
    }

    @Test
    public void cancelKeepsTheOldLimit() {
        openSettings();
        pick("search_limit", 5, DialogInterface.BUTTON_NEGATIVE);
        search("r");
        // All eight names containing "r" come back, so the picked 5 was dropped when Cancel was
        // pressed.
        assertEquals(8, activity.getSearchStationList().size());
    }

    private void openSettings() {
        activity = app.startApp();
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(3).select();
        waitFor(() -> true);
    }

    private PreferenceFragmentCompat settings() {
        // Assumes the fragment manager lists the settings page fourth, matching tab 3.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(3);
    }

    private void pick(String key, int value, int button) {
        settings().findPreference(key).performClick();
        waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomPreferenceDialog");
        ViewGroup custom = dialog.getDialog().findViewById(androidx.appcompat.R.id.custom);
        // The picker is taken as the first child of the first child of the dialog's custom panel,
        // so a change to that layout breaks this lookup.
        NumberPicker picker = (NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        picker.setValue(value);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }

    private void search(String name) {
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).select();
        ((EditText) activity.findViewById(R.id.search_text_name)).setText(name);
        activity.findViewById(R.id.search_button).performClick();
        // The wait ends only when at least one station comes back, so each search term used here
        // must match something.
        waitFor(() -> activity.getSearchStationList().size() > 0);
    }
}

/*
 * Shows the preference screen from R.xml.preferences and also copies three values into the hosting
 * activity's private SharedPreferences: search order, search limit and explore limit. The search
 * screen reads the first two under the same keys. Listeners are attached in onCreateView, after
 * onCreatePreferences has built the preference hierarchy during onCreate. Number preferences open
 * the library's number picker dialog; other preferences use the default dialog.
 */
package com.cy8018.radioplayer.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cy8018.radioplayer.R;

import nl.invissvenska.numberpickerpreference.NumberDialogPreference;
import nl.invissvenska.numberpickerpreference.NumberPickerPreferenceDialogFragment;

import static android.content.Context.MODE_PRIVATE;

public class SettingsContentFragment extends PreferenceFragmentCompat {

    /**
     * Fixed tag under which the number picker dialog is added to the fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG = "CustomPreferenceDialog";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order By setting
        ListPreference listPreference = getPreferenceManager().findPreference("search_order_by");
        // Copies the chosen value into the activity's preferences; returning true also lets the
        // preference keep its own stored value.
        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            SharedPreferences preferences = requireActivity().getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("search_order_by", (String) newValue);
            editor.apply();
            return true;
        });

        // search limit setting
        NumberDialogPreference searchNumberPreference = getPreferenceManager().findPreference("search_limit");
        searchNumberPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                // The picked number is stored under search_limit, which the search screen reads
                // with a default of 20; returning false from the catch rejects the change.
                int searchLimit = (int) newValue;

                SharedPreferences preferences = requireActivity().getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("search_limit", searchLimit);
                editor.apply();
            } catch (NumberFormatException e) {
                // do nothing, invalid user entry
                return false;
            }

            return true;
        });

        // explore limit setting
        NumberDialogPreference exploreNumberPreference = getPreferenceManager().findPreference("explore_limit");
        // Same flow as the search limit, stored under explore_limit.
        exploreNumberPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                int exploreLimit = (int) newValue;

                SharedPreferences preferences = requireActivity().getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("explore_limit", exploreLimit);
                editor.apply();
            } catch (NumberFormatException e) {
                // do nothing, invalid user entry
                return false;
            }

            return true;
        });

        // The superclass builds the list view only after the listeners are set.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {
        // Number preferences need the library's picker dialog, which receives the key, range and
        // unit text from the preference.
        if (preference instanceof NumberDialogPreference) {
            NumberDialogPreference numberDialogPreference = (NumberDialogPreference) preference;
            DialogFragment f = NumberPickerPreferenceDialogFragment.newInstance(
                    numberDialogPreference.getKey(),
                    numberDialogPreference.getMinValue(),
                    numberDialogPreference.getMaxValue(),
                    numberDialogPreference.getUnitText());
            // Registers this fragment as the dialog's target so the dialog can reach back to it
            // with the result.
            f.setTargetFragment(this, 0);
            f.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}

// Stand-in for the library nl.invissvenska.numberpickerpreference, which no registry here serves:
// written from this app's settings screen, with only the members it calls.
package nl.invissvenska.numberpickerpreference;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Shows a NumberPicker over min..max at the preference's value, with the unit beside it. OK hands
 * the picked value, an Integer, to the preference's change listener and keeps it if that agrees.
 */
public class NumberPickerPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

    private NumberPicker picker;

    public static NumberPickerPreferenceDialogFragment newInstance(String key, int minValue, int maxValue, String unitText) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putInt("minValue", minValue);
        args.putInt("maxValue", maxValue);
        args.putString("unitText", unitText);
        NumberPickerPreferenceDialogFragment fragment = new NumberPickerPreferenceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        picker = new NumberPicker(context);
        picker.setMinValue(requireArguments().getInt("minValue"));
        picker.setMaxValue(requireArguments().getInt("maxValue"));
        picker.setValue(((NumberDialogPreference) getPreference()).getValue());
        TextView unit = new TextView(context);
        unit.setText(requireArguments().getString("unitText"));
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(picker);
        layout.addView(unit);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        NumberDialogPreference preference = (NumberDialogPreference) getPreference();
        if (positiveResult && preference.callChangeListener(picker.getValue())) {
            preference.setValue(picker.getValue());
        }
    }
}

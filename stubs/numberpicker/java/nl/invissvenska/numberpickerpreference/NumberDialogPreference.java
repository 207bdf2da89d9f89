// Stand-in for the library nl.invissvenska.numberpickerpreference, which no registry here serves:
// written from this app's settings screen, with only the members it calls.
package nl.invissvenska.numberpickerpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A preference that keeps an int picked in NumberPickerPreferenceDialogFragment. Its XML gives
 * the range and unit as plain attributes: minValue, maxValue and unitText.
 */
public class NumberDialogPreference extends DialogPreference {

    private final int minValue;
    private final int maxValue;
    private final String unitText;

    public NumberDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs.getAttributeIntValue(null, "minValue", 0);
        maxValue = attrs.getAttributeIntValue(null, "maxValue", 100);
        unitText = attrs.getAttributeValue(null, "unitText");
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getUnitText() {
        return unitText;
    }

    public int getValue() {
        return getPersistedInt(minValue);
    }

    public void setValue(int value) {
        persistInt(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedInt(defaultValue == null ? minValue : (Integer) defaultValue));
    }
}

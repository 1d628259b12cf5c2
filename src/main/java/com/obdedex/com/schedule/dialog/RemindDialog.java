/*
 * Reuses RepeatDialog's single wheel to choose a reminder lead time from five fixed minute values,
 * labels each in minutes or hours, and starts at the stored default.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.util.PrefsUtil;

public class RemindDialog extends RepeatDialog {

    private final static int[] REMIND_MINUTES = new int[]{5, 15, 30, 60, 120};
    private String[] labels = null;

    public RemindDialog(Context context) {
        super(context);
        setRemindMinutes(PrefsUtil.getIntPref(context,
                "schedule_default_remind_time", REMIND_MINUTES[0]));
    }

    @Override
    @NonNull
    protected String[] getOptionLabels() {
        // Runs during the RepeatDialog constructor, before this subclass's field initializers. The
        // labels = null initializer then clears the array, so a later call builds it again.
        if (labels == null) {
            labels = new String[REMIND_MINUTES.length];
            for (int i = 0; i < REMIND_MINUTES.length; i++) {
                int value = REMIND_MINUTES[i];
                if (value < 60) {
                    labels[i] = String.format(getContext().getString(R.string.text_remind_minutes), "" + value);
                } else {
                    // Values of 60 and above are shown in whole hours, so 120 becomes 2.
                    labels[i] = String.format(getContext().getString(R.string.text_remind_hours), "" + value / 60);
                }
            }
        }
        return labels;
    }

    @Override
    public int getSelectedValue() {
        return REMIND_MINUTES[getSelectedIndex()];
    }

    public int getRemindMinutes() {
        return getSelectedValue();
    }

    /**
     * Selects the largest option not above minute, or the first option when minute is below 5.
     * Example: 45 selects index 2, which is 30.
     */
    public void setRemindMinutes(int minute) {
        int index = 0;
        for (int i = 0; i < REMIND_MINUTES.length; i++) {
            if (REMIND_MINUTES[i] > minute) {
                break;
            }
            index = i;
        }
        setSelectedIndex(index);
    }

}

/*
 * Offers reminder lead times from a static ascending minute table on the inherited wheel,
 * preselecting the saved default. Labels, wheel index and returned minutes all come from that one
 * table, so its order and length keep them aligned.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.util.PrefrenceUtil;

public class RemindSelectDialog extends RepeatSelectDialog {
    private static final int[] mMinutes = {
            5,15,30, 60, 120
    };

    private String[] mStrings = null;

    public RemindSelectDialog(Context context) {
        super(context);

        setRemindMinutes(PrefrenceUtil.getValue(context, "schedule_default_remind_time", mMinutes[0]));
    }

    @Override
    @NonNull
    protected String[] getStringArray() {
        if (mStrings == null){
            mStrings = new String[mMinutes.length];

            for (int i=0; i<mMinutes.length; i++) {
                int m = mMinutes[i];

                // Values of an hour or more become whole hours, e.g. 120 gives "2" in the hours
                // text.
                if(m < 60) {
                    mStrings[i] = String.format(getContext().getString(R.string.text_remind_minutes),""+m);
                } else {
                    mStrings[i] = String.format(getContext().getString(R.string.text_remind_hours),""+(m/60));
                }
            }
        }

        return mStrings;
    }

    public int getRemindMinutes(){
        return getSelectedValue();
    }

    public void setRemindMinutes(int minutes){
        // Picks the last entry not above minutes, relying on the ascending table: 45 selects 30,
        // 200 selects 120, and anything under 5 falls back to index 0.
        int which = 0;
        for(int i=0; i<mMinutes.length; i++){
            if(mMinutes[i] <= minutes){
                which = i;
            }else{
                break;
            }
        }
        setSelectedIndex(which);
    }

    @Override
    public int getSelectedValue() {
        return mMinutes[getSelectedIndex()];
    }
}

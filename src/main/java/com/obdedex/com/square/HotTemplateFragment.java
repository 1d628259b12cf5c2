/*
 * Template list for the hot tab that times the EVENT_ACTIVE_HOT statistic from resume to pause and
 * reports that same name as its event, with a fixed page title.
 */
package com.obdedex.com.square;

import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.util.StatUtil;

public class HotTemplateFragment extends TemplateListFragment {


    @Override
    public void onResume() {
        super.onResume();
        StatUtil.startEvent("EVENT_ACTIVE_HOT");

    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.endEvent("EVENT_ACTIVE_HOT");
    }

    @Override
    public String getPageName() {
        return "热门";
    }

    @Override
    protected String getEventName() {
        return "EVENT_ACTIVE_HOT";
    }
}

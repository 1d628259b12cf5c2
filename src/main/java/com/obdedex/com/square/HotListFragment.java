/*
 * A list screen titled 热门 built on TemplateListFragment; each visible stretch is timed as the stat
 * event EVENT_ACTIVE_HOT, begun in onResume and ended in onPause.
 */
package com.obdedex.com.square;

import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.util.StatUtil;

/**
 * 热门
 */
public class HotListFragment extends TemplateListFragment{
    public String getTitle() {
        return "热门";
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtil.onEventBegin("EVENT_ACTIVE_HOT");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.onEventEnd("EVENT_ACTIVE_HOT");
    }

    protected String getEvenTitle() {
        return "EVENT_ACTIVE_HOT";
    }
}

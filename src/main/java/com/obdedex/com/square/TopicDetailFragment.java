/*
 * Template list shown inside the topic detail screens, adding only a fixed page name.
 */
package com.obdedex.com.square;

import com.obdedex.com.common.fragment.TemplateListFragment;

public class TopicDetailFragment extends TemplateListFragment {

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
    }

    @Override
    public String getPageName() {
        return "活动详情";
    }

}

/*
 * Turns the project service's local projects in a time range into OBDEDEX timeline events, one per
 * project, each built from the passed index. hasEvent uses a count query instead of loading
 * projects, which suits getEventColors asking day by day. getNameRes and getIconRes supply the
 * section title and header icon.
 */
package com.obdedex.com.myevents.mgr;

import android.content.ContentValues;
import android.content.Context;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.OssImageProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds OBDEDEX day events from locally stored projects. It offers no recent list.
 */
public class ObdeDexEventBuilder extends DayEventBuilder {
    @Override
    protected List<DayEvent> buildEvents(DayEvent index, long start, long end) {
        // Never null; no projects gives an empty list.
        List<DayEvent> outEvents = new ArrayList<>();
        List<ProjectModel> projects = Api.getProjectService().getLocalListInRange(start, end);
        AppState.getInstance();
        Context context = AppState.getContext();
        if (projects != null && projects.size() > 0) {
            for(ProjectModel project: projects) {
                DayEvent event = new DayEvent(index);
                event.uiType = DayEvent.Type.OBDEDEX;
                event.dataType = DayEvent.Type.OBDEDEX;
                event.resId = R.layout.view_timeline_obdedex_item;
                DayEvent.Item item = new DayEvent.Item();
                item.origData = project;
                item.title = project.getTitle();
                item.eventTime = project.getMarkTimestamp();
                // Public state 1 shows the public label; any other value shows the private one.
                item.subTitle = project.getPublicState() == 1 ? context.getString(R.string.text_event_public)
                        : context.getString(R.string.text_private_event);
                item.cateName = null;
                item.thumb = project.getLocalCoverImage();
                // Falls back to a remote thumbnail URL when there is no local cover or its file is
                // gone; the size argument is 100 times the device scale, so scale 2.0 gives 200.
                if(item.thumb == null || !IOUtils.fileExists(item.thumb)) {
                    item.thumb = OssImageProcessUtil.getThumbUrl(project.getImageUrl(),
                            project.getPageWidth(), project.getPageHeight(), (int) (100 * EditorConfig.DEVICE_SCALE), true);
                }
                event.item = item;
                outEvents.add(event);
            }
        }
        return outEvents;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_timeline_planner;
    }

    @Override
    public List<DayEvent> buildRecent(DayEvent index, long rangeStart, ContentValues p_cate) {
        // Always null.
        return null;
    }

    @Override
    public boolean hasEvent(long start, long end) {
        // Counts rather than loads projects.
        int count = Api.getProjectService().getLocalListCount(start, end);
        return  count > 0;
    }

    @Override
    public int getNameRes() {
        return R.string.text_obdedex;
    }
}

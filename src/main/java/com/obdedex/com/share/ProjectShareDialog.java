/*
 * Shows a bottom card of share buttons for one project and records analytics for it.
 * ProjectShareHelper builds and runs the buttons inside the dialog's container layout, and this
 * dialog routes each tap first to an optional listener. If there is no listener, or the listener
 * returns false, the helper shares by the button's view id; the dialog dismisses in every case.
 * show and dismiss pair an analytics page start and end, plus a timed event, keyed by the stored
 * title.
 */
package com.obdedex.com.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.share.util.ProjectShareHelper;
import com.obdedex.com.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

public class ProjectShareDialog extends BottomCardDialog {

    private String mTitle;

    /**
     * Return true to handle the tap yourself and skip the helper's default share.
     */
    public interface OnButtonClickListener {
        boolean onButtomClick(View v);
    }

    private final ProjectShareHelper mShareHelper;
    private ProjectModel mProjectModel;
    private OnButtonClickListener mOnClickListener;
    private Context mContext;

    private String mFrom;

    public ProjectShareDialog(Activity context, ProjectModel projectModel, String from) {
        super(context);

        mProjectModel = projectModel;
        mContext=context;

        // The layout must be set before the helper is built, because findViewById for the
        // container needs it inflated.
        setContentView(R.layout.dialog_share);

        mFrom = from;
        StatUtil.onEvent(getContext(),"EVENT_CLICK_OBDEDEX_SHARE", "source", mFrom);
        mShareHelper = new ProjectShareHelper(context, projectModel, findViewById(R.id.containerLayout), from);
        mShareHelper.setOnShareButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener == null || !mOnClickListener.onButtomClick(v)) {
                    mShareHelper.share(v.getId());
                }
                dismiss();
            }
        });

        // Any project with at least one page loses the trend share button.
        if(projectModel.getPageCount() > 0)
            mShareHelper.hideButton(R.id.btnShareTrend);
    }


    public ProjectShareHelper getShareHelper() {
        return mShareHelper;
    }

    public void hiddenToHot(){
        findViewById(R.id.btnShareHot).setVisibility(View.GONE);

    }

    @Override
    public void show() {
        super.show();
        // The page name is the title from setTitle; call setTitle before show, or the page is
        // tracked under a null name.
        MobclickAgent.onPageStart(getTitle());
        StatUtil.onEventBegin("EVENT_CLICK_OBDEDEX_SHARE");
    }

    @Override
    public void dismiss() {
        MobclickAgent.onPageEnd(getTitle());
        StatUtil.onEventEnd("EVENT_CLICK_OBDEDEX_SHARE");
        super.dismiss();
    }

    public void setOnClickListener(OnButtonClickListener l) {
        mOnClickListener = l;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title for analytics, since super is never called and the dialog shows no
        // title; a null title becomes the string "null".
        mTitle = String.valueOf(title);
    }
}

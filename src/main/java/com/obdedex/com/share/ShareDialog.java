/*
 * Bottom-card dialog holding the project share buttons from a ProjectShareHelper. Each button
 * click first goes to an optional interceptor; if there is none or it declines, the helper shares
 * by the button's id, and the dialog closes either way. show and dismiss start and end page and
 * event timing, using the title from setTitle as the page name.
 */
package com.obdedex.com.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享弹框
 */
public class ShareDialog extends BottomCardDialog {

    private ProjectModel project;
    private final ProjectShareHelper shareController;
    private String title;
    private String source;

    private Context context;



    /**
     * Returning true takes over the click, so the helper does not share for that button.
     */
    public static interface ShareClickInterceptor {
        public boolean intercept(View view);
    }

    private ShareClickInterceptor interceptor;

    public ShareDialog(Activity context, ProjectModel project,String source) {
        super(context);
        this.project = project;
        this.context = context;
        setContentView(R.layout.dialog_share);
        this.source = source;
        // Each time the dialog is built, a share-open event is counted with its source.
        StatUtil.trackEvent(getContext(), "EVENT_CLICK_OBDEDEX_SHARE","source",this.source);

        shareController = new ProjectShareHelper(context, project, findViewById(R.id.containerLayout),source);
        shareController.setCustomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interceptor == null || !interceptor.intercept(v)){
                    shareController.share(v.getId());
                }

                // Dismisses even when the interceptor took the click.
                dismiss();
            }
        });
        // As in ShareActivity, the trend button is hidden for projects that have pages.
        if (project.getPageCount() > 0) {
            shareController.hideView(R.id.btnShareTrend);
        }
    }

    public ProjectShareHelper getShareController() {
        return shareController;
    }

    public void hideHotButton(){
        findViewById(R.id.btnShareHot).setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // Page stats use the title from setTitle, so it should be set before show.
        MobclickAgent.onPageStart(getTitle());
        StatUtil.startEvent("EVENT_CLICK_OBDEDEX_SHARE");
    }

    @Override
    public void dismiss() {
        MobclickAgent.onPageEnd(getTitle());
        StatUtil.endEvent("EVENT_CLICK_OBDEDEX_SHARE");
        super.dismiss();
    }

    public void setInterceptor(ShareClickInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * 页面统计用的标题
     */
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        // String.valueOf turns a null title into the text "null".
        this.title = String.valueOf(title);
    }
}

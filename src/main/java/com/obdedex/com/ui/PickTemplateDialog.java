/*
 * Dialog for starting a new project. It shows a horizontal list whose first entry is a blank
 * template, followed by the user's own templates or by pages of recommended templates loaded
 * through TemplateListMission. A mark date defaults to today and can be changed with a date
 * picker. Tapping an entry goes to a caller's click listener if one is set; otherwise
 * ProjectCreateHelper creates the project from that template and mark time while a progress dialog
 * shows. A successful creation goes to the optional CompleteAction and closes the dialog, and
 * mSource is reported when the timed analytics event ends in onPause.
 */
package com.obdedex.com.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.dialog.DatePickDialog;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.mission.TemplateListMission;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.common.utils.ProjectCreateHelper;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickTemplateDialog extends BaseDialogFragment implements ListMission.ListLoadCallback<ProjectModel>,
        BaseRecyclerAdapter.OnLoadMoreListener, View.OnClickListener {

    private CreatorTemplateAdapter mTemplateAdapter;
    private RecyclerView mRecyclerView;
    private TemplateListMission mListMission;
    private ProgressDialog mProgressDialog;
    private DialogInterface.OnClickListener mOnClickListener;
    private CompleteAction<ProjectModel> mProjectCreateAction;
    private TextView mCreateDate;

    private TextView mCreateMonth;
    private TextView mCreateYear;

    /**
     * Mark date parts. mMonth is zero-based like Calendar.MONTH; mYear and mDate are the plain
     * year and day of month.
     */
    private int mYear;
    private int mMonth;
    private int mDate;
    private Date mMarkTime;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pre_create, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCreateDate = (TextView) findViewById(R.id.create_date);
        mCreateMonth = (TextView) findViewById(R.id.create_month);
        mCreateYear = (TextView) findViewById(R.id.create_year);
        // The mark date starts at today; onShow resets it again each time the dialog appears.
        Calendar c = Calendar.getInstance();
        mDate = c.get(Calendar.DATE);
        mMonth = c.get(Calendar.MONTH);
        mYear = c.get(Calendar.YEAR);
        initDate(getContext());
        findViewById(R.id.btn_edit_time).setOnClickListener(this);
        mListMission = new TemplateListMission();
        // Recommended templates load in pages of 20, and further pages are requested in
        // onNeedLoadMore.
        mListMission.setUrl(ApiUrl.UserUrl.recommends());
        mListMission.setPageSize(20);
        View btnClose = findViewById(R.id.btnCloseCreate);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new MyLinearLayoutManager(null, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mTemplateAdapter = new CreatorTemplateAdapter(getContext());
        mRecyclerView.setAdapter(mTemplateAdapter);
        mTemplateAdapter.setOnLoadMoreListener(this);
        // A listener set through setOnClickListener takes over item taps completely; only without
        // one does a tap create a project.
        mTemplateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object model, int position) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(getDialog(), position);
                } else {
                    useTemplate(position);
                }
            }
        });
        // Copied into a new ArrayList so that setData can insert the blank entry at index 0 into a
        // list this dialog owns.
        List<ProjectModel> mBoughts = new ArrayList<ProjectModel>(Api.getUserService().myTemplates());
        setData(mBoughts);
        // Local templates show at once; onDataLoaded later calls setData again with the first
        // loaded page.
        loadData();
    }

    private void useTemplate(int which) {
        // Negative positions are ignored. The progress dialog is built once and reused for later
        // taps.
        if (which >= 0) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getContext());
            }
            ProjectModel model = getItem(which);
            if (model != null) {
                final ProjectCreateHelper helper = ProjectCreateHelper.build(getContext());
                helper.setMarkTime(getMarkTime());
                // Cancelling the progress dialog cancels this helper's creation run.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        helper.cancel();
                    }
                });
                // The blank entry from getEmptyModel never sets an event id, so a null id means
                // creation without a template. mSource records the choice for the analytics event
                // ended in onPause.
                if (model.getEventId() == null) {
                    mSource = "create_from_blank";
                    StatUtil.onEvent(null, "EVENT_CLICK_CREATE_BLANK");
                    helper.setTemplate(null).setCallback(mProjectCreateCallback).create();
                } else {
                    StatUtil.onEvent(null, "EVENT_CLICK_CREATE_TEMPLATE");
                    mSource = "create_from_template";
                    helper.setTemplate(model).setCallback(mProjectCreateCallback).create();
                }

            }
        }
    }

    /**
     * Returns null while the fragment has no view, so it yields views only from onViewCreated
     * onward.
     */
    private View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("创作");
    }

    private void initDate(Context context) {
        if (context != null) {
            // Pads single-digit days to two characters, so day 7 shows as 07 and day 12 as 12.
            if (mDate < 10) {
                mCreateDate.setText(String.format("0%d", mDate));
            } else {
                mCreateDate.setText(String.format("%d", mDate));
            }
            String[] months = context.getResources().getStringArray(R.array.array_months);
            // mMonth indexes the month names directly, so it must stay zero-based.
            mCreateMonth.setText(months[mMonth]);
            mCreateYear.setText(String.format("%d", mYear));
        }
    }

    public PickTemplateDialog() {

    }

    public void loadData() {
        mListMission.loadData(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending list load so its callbacks do not reach the RecyclerView after the
        // view is gone.
        mListMission.cancel();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        // Each showing resets the mark date to today, replacing any date picked or set earlier.
        Calendar c = Calendar.getInstance();
        mDate = c.get(Calendar.DATE);
        mMonth = c.get(Calendar.MONTH);
        mYear = c.get(Calendar.YEAR);
        initDate(getContext());

        String countTemplate = Api.getUserService().getSummary().getTemplateCount();
        // The adapter count includes the blank entry. With a summary count of 5 and 5 items in the
        // adapter nothing is reloaded, while 4 items would fetch the first page again.
        int countTemplates = ValueUtil.parseInt(countTemplate, 2);
        if (mTemplateAdapter.getItemCount() < countTemplates) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a timed analytics event that onPause ends, with mSource as its source attribute.
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE", "source", mSource);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("创作");
    }

    @NonNull
    private ProjectModel getEmptyModel() {
        ProjectModel projectModel = new ProjectModel();
        projectModel.setTitle(getContext().getString(R.string.text_empty_template));
        projectModel.setUserName(getContext().getString(R.string.text_author_name));
        projectModel.setJsonData("{}");
        projectModel.setPageCount(0);
        return projectModel;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;

    }

    public ProjectModel getItem(int which) {
        return mTemplateAdapter.getItem(which);
    }

    @Override
    public void onDataLoaded(List<ProjectModel> mBoughts) {
        // A null result becomes an empty list, which still gets the blank entry.
        List<ProjectModel> data = mBoughts == null ? new ArrayList<ProjectModel>() : mBoughts;
        // Detaching and reattaching the adapter makes the RecyclerView drop its current item views
        // and lay out the new data from the start.
        mRecyclerView.setAdapter(null);
        setData(data);
        mRecyclerView.setAdapter(mTemplateAdapter);
    }

    private void setData(List<ProjectModel> mBoughts) {
        // Without a context getEmptyModel cannot build the blank entry, so the adapter keeps its
        // current data.
        if (getContext() == null) {
            return;
        }
        mBoughts.add(0, getEmptyModel());
        mTemplateAdapter.setData(mBoughts);
    }

    @Override
    public void onLoadError(String msg, int code) {

    }

    private final ListMission.LoadMoreCallback<ProjectModel> mLoadMoreCallback = new ListMission.LoadMoreCallback<ProjectModel>() {
        @Override
        public void onMoreDataLoaded(List<ProjectModel> list) {
            // Later pages are appended after the entries already shown.
            mTemplateAdapter.addData(list);
        }

        @Override
        public void onLoadMoreError(String msg, int code) {

        }
    };

    @Override
    public void onNeedLoadMore(BaseRecyclerAdapter adapter) {
        mListMission.loadMore(mLoadMoreCallback);
    }

    private ProjectCreateHelper.ProjectCreateCallback mProjectCreateCallback = new ProjectCreateHelper.ProjectCreateCallback() {
        @Override
        public void onCreateSuccess(ProjectModel projectModel) {
            // Only a non-null project is forwarded and closes the dialog. The activity check skips
            // closing when the fragment is detached, and dismissAllowingStateLoss closes it even
            // after the host's state is saved.
            if (projectModel != null) {
                if (mProjectCreateAction != null) {
                    mProjectCreateAction.onComplete(projectModel);
                }
                if (getActivity() != null) {
                    dismissAllowingStateLoss();
                }
            }
        }

        @Override
        public void onShowProgress(boolean isShow) {
            // mProgressDialog exists only after useTemplate has run once, so earlier progress
            // signals are ignored.
            if (null != mProgressDialog) {
                if (isShow) {
                    mProgressDialog.show();
                } else {
                    mProgressDialog.dismiss();
                }
            }
        }
    };


    public static final int DURATION = 400;

    public String getMarkTime() {
        // Gives year-month-day followed by the current clock time from ValueUtil.formatTime. The
        // month is shifted to one-based and nothing is zero-padded, so mMonth 0 and mDate 5 give
        // "1" and "5".
        return mYear + "-" + (mMonth + 1) + "-" + mDate + " " + ValueUtil.formatTime(System.currentTimeMillis());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit_time) {
            final DatePickDialog datePickDialog = new DatePickDialog(getContext());
            datePickDialog.setDate(mYear, mMonth, mDate);
            datePickDialog.show();
            datePickDialog.setOnDoneClicked(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mDate = datePickDialog.getDate();
                    // The picker's month is lowered by one so mMonth stays zero-based for initDate
                    // and getMarkTime.
                    mMonth = datePickDialog.getMonth() - 1;
                    mYear = datePickDialog.getYear();
                    initDate(getContext());
                }
            });
        }
    }

    /**
     * month must be zero-based, since initDate indexes month names with it and getMarkTime adds
     * one. The next onShow replaces these values with today.
     */
    public void setMarkTime(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDate = day;
        initDate(getContext());
    }


    /**
     * Analytics source: useTemplate sets it for blank or template creation, setSource lets a
     * caller set it, and onPause reports it.
     */
    private String mSource;

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Receives the created project after a successful creation, before the dialog closes.
     */
    public void setProjectCreateAction(CompleteAction<ProjectModel> projectCreateAction) {
        mProjectCreateAction = projectCreateAction;
    }
}

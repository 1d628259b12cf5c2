/*
 * Full-screen dialog fragment where the user picks a mark date and then a template, or a blank
 * entry, to start a new project. The horizontal template row is filled first from the session's
 * cached projects and then from a TemplateListLoader, and every list shown gets a blank project
 * inserted at index 0. Tapping an item either hands the position to an external click listener or
 * runs ProjectCreator with the chosen template and the formatted date as mark time. The creator's
 * callback shows and hides a progress dialog, passes the result to projectCallback and dismisses
 * the fragment. Day, 0-based month and year reset to today on view creation and on every show, and
 * can be changed through a date picker or setDate.
 */
package com.obdedex.com.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.picker.DatePickerDialog;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.loader.TemplateListLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateProjectDialog extends FullScreenDialogFragment implements View.OnClickListener,
        PagedListLoader.PageCallback<ProjectModel>,
        BaseRecyclerAdapter.OnLoadMoreListener {

    public static final int PAGE_LIMIT = 400;

    private RecyclerView recyclerView;

    private TemplateListLoader templateLoader;

    private TextView dayView;
    private TextView monthView;
    private TextView yearView;

    /**
     * Month is 0-based as in Calendar: it indexes the month-name array directly and gets 1 added
     * for the picker and for formatDate.
     */
    private int day;
    private int month;
    private int year;

    private CreatorTemplateAdapter templateAdapter;

    private Date createdDate;
    private String source;
    private ProgressDialog loadingDialog;

    /**
     * Receives each project that ProjectCreator reports as created, before the dialog is
     * dismissed.
     */
    private ResponseHandler<ProjectModel> projectCallback;

    /**
     * When set, it takes over item clicks and no project is created here.
     */
    private DialogInterface.OnClickListener clickListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pre_create,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayView = (TextView) findView(R.id.create_date);
        monthView = (TextView) findView(R.id.create_month);
        yearView = (TextView) findView(R.id.create_year);

        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        updateDateViews(getContext());

        findView(R.id.btn_edit_time).setOnClickListener(this);

        templateLoader = new TemplateListLoader();
        templateLoader.setCategory(ApiUrls.UserUrls.getRecommendsUrl());
        templateLoader.setPage(20);

        findView(R.id.btnCloseCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateProjectDialog.this.cancel();
            }
        });

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false));
        templateAdapter = new CreatorTemplateAdapter(getContext());
        recyclerView.setAdapter(templateAdapter);
        templateAdapter.setLoadMoreListener(this);
        // The position counts the blank entry, so index 0 is the blank project.
        templateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick2(Object item, int position) {
                if(clickListener != null){
                    clickListener.onClick(getDialog(), position);
                    return;
                }
                createProjectAt(position);
            }
        });

        // The session's projects are copied, so inserting the blank entry leaves the session's own
        // list unchanged.
        List<ProjectModel> projectList = new ArrayList<>(ApiManager.getUserSession().getProjects());

        showTemplates(projectList);

        // The cached list shows at once; the server result later replaces it in onRefresh2.
        loadTemplates();

    }

    /**
     * Negative positions are ignored. The progress dialog is created once and reused, and
     * cancelling it cancels the running creator.
     */
    private void createProjectAt(int position) {
        if (position < 0) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
        }
        ProjectModel project = getProject(position);
        if (project == null) {
            return;
        }
        final ProjectCreator creator = ProjectCreator.obtain(getContext());
        creator.setMarkTime(formatDate());
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                creator.cancel();
            }
        });


        // An item with a null event id starts a blank project: the creator gets null instead of
        // the item.
        if (project.getEventId() == null) {
            source="create_from_blank";

            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_BLANK");
            creator.setProject((ProjectModel) null)
                    .setCallback(createListener)
                    .start();

            return;
        }

        StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_TEMPLATE");
        source="create_from_template";
        creator.setProject(project)
                .setCallback(createListener)
                .start();
    }

    /**
     * Returns null once the fragment has no view.
     */
    private View findView(int id){
        if(getView() == null){
            return null;
        }
        return getView().findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onPageStart("创作");
    }

    /**
     * Does nothing when detached. A day below 10 gets a leading zero, so 7 shows as "07"; the
     * month array must hold an entry at the current 0-based month.
     */
    private void updateDateViews(Context context) {
        if(context == null){
            return;
        }
        if (day < 10) {
            dayView.setText(String.format("0%d",day));
        } else {
            dayView.setText(String.format("%d",day));
        }
        String[] months = context.getResources().getStringArray(R.array.array_months);

        monthView.setText(months[month]);

        yearView.setText(String.format("%d", year));
    }

    /**
     * Restarts from the first page; the result arrives in onRefresh2 and errors go to
     * onRefreshError.
     */
    public void loadTemplates() {
        templateLoader.refresh(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the loader so no page callback reaches views that no longer exist.
        templateLoader.cancel();
    }

    /**
     * Runs on each show, so a date given through setDate before showing is replaced with today.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        updateDateViews(getContext());

        String usedCount = ApiManager.getUserSession().getUser().getUsedCount();
        // An empty used count counts as 0, and a non-numeric one makes parseInt throw. When the
        // adapter holds fewer items than the result of ceilDiv with 2, the templates are reloaded.
        int userProjectCount = TextUtils.isEmpty(usedCount) ? 0 : Integer.parseInt(usedCount);
        userProjectCount = DensityUtil.ceilDiv(userProjectCount,2);
        if(templateAdapter.getItemCount() < userProjectCount){
            loadTemplates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtil.startEvent("EVENT_ACTIVE_CREATE");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The source is null unless a creation started or setSource was called.
        StatUtil.endEvent("EVENT_ACTIVE_CREATE","source",source);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("创作");
    }

    @Override
    public void onRefreshError(String message, int code) {

    }

    /**
     * Placeholder entry with empty JSON data and zero pages; it needs an attached context for its
     * strings.
     */
    @NonNull
    private ProjectModel createBlankProject() {
        ProjectModel project = new ProjectModel();
        project.setTitle(getContext().getString(R.string.text_empty_template));
        project.setUserName(getContext().getString(R.string.text_author_name));
        project.setJsonData("{}");
        project.setPageCount(0);
        return project;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener){
        this.clickListener = clickListener;
    }


    /**
     * Uses adapter positions, which include the blank entry at 0.
     */
    public ProjectModel getProject(int position) {
        return templateAdapter.getItem(position);
    }

    /**
     * A null result counts as empty, so the blank entry still shows. The adapter is detached and
     * reattached so the RecyclerView drops its current item views and lays out the new data from
     * scratch.
     */
    @Override
    public void onRefresh2(List<ProjectModel> list) {
        List<ProjectModel> newData = list;
        if (newData == null) {
            newData = new ArrayList<ProjectModel>();
        }

        recyclerView.setAdapter(null);

        showTemplates(newData);

        recyclerView.setAdapter(templateAdapter);
    }

    /**
     * Changes the given list by inserting at index 0, so the list must be mutable; nothing happens
     * once the fragment is detached.
     */
    private void showTemplates(List<ProjectModel> templates) {
        if (getContext() == null) {
            return;
        }
        templates.add(0, createBlankProject());
        templateAdapter.setData(templates);
    }

    /**
     * The next page is appended through templateListener, and load errors are ignored.
     */
    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        templateLoader.loadNextPage(templateListener);
    }

    private final PagedListLoader.NextPageCallback<ProjectModel> templateListener = new PagedListLoader.NextPageCallback<ProjectModel>() {
        @Override
        public void onLoadMore(List<ProjectModel> newData) {
            templateAdapter.appendData(newData);
        }

        @Override
        public void onLoadMoreError(String message, int code) {

        }
    };

    /**
     * A null result is ignored. projectCallback runs first, and the dismiss is skipped when there
     * is no activity; dismissAllowingStateLoss still works after the host's state has been saved.
     */
    private ProjectCreator.Callback createListener = new ProjectCreator.Callback() {
        @Override
        public void onSuccess(ProjectModel project) {
            if (project == null) {
                return;
            }

            if (projectCallback != null) {
                projectCallback.handle(project);
            }

            if(getActivity() ==  null){
                return;
            }
            dismissAllowingStateLoss();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (loadingDialog == null) {
                return;
            }
            if (isLoading) {
                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        }
    };


    /**
     * The month is stored 0-based, so index 0 is written as 1. Neither day nor month is
     * zero-padded here, unlike the day view.
     */
    public String formatDate(){
        //month 月份是0~11的
        return year+"-"+(month+1)+"-"+day+" "+DensityUtil.formatTime(System.currentTimeMillis());
    }

    /**
     * The picker's listener converts its 1-based month back to 0-based before the views refresh.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_edit_time) {
            DatePickerDialog datePicker = new DatePickerDialog(getContext());
            // The picker counts months from 1.
            datePicker.setDate(year,month+1,day);
            datePicker.show();

            datePicker.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    day = datePicker.getDay();
                    month = datePicker.getMonth()-1;
                    year = datePicker.getYear();

                    updateDateViews(getContext());
                }
            });
        }
    }

    /**
     * The month must be 0-based, as in the other date fields.
     */
    public void setDate(int year, int month, int day){
        this.year = year;
        this.month = month;
        this.day = day;

        updateDateViews(getContext());
    }

    public void setSource(String source){
        this.source = source;
    }

    public String getSource(){
        return this.source;
    }

    public void setProjectCallback(ResponseHandler<ProjectModel> callback){
        projectCallback = callback;
    }

}

/*
 * Dialog listing report reasons fetched through ReportListMission, where the user may tick several
 * before confirming. The mission is created in onCreate and started in onViewCreated with this
 * fragment as its callback. It delivers rows through onDataLoaded into the adapter and is
 * cancelled in onDestroyView. Selection lives in the adapter: item clicks toggle it, and the
 * selection listener enables OK only while at least one reason is ticked. OK calls the registered
 * click listener, which can read getSelectedReportItems, and then dismisses.
 */
package com.obdedex.com.comment.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.comment.mission.ReportListMission;
import com.obdedex.com.comment.model.ReportModel;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.fragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 举报
 */

public class ReportDialogFragment extends BaseDialogFragment implements View.OnClickListener, ListMission.ListLoadCallback<ReportModel> {

    private ArrayList<Map<String,Object>> mData;
    private ListView mListView;

    /**
     * Created once per fragment instance so that onDestroyView can cancel it.
     */
    private ReportListMission mMission;
    private ReportListAdapter mAdapter;
    private View.OnClickListener mOnOkClickListener;
    private View mBtnOk;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMission = new ReportListMission();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_dialog,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mBtnOk = view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.list);
        mData = new ArrayList<>();
        mAdapter = new ReportListAdapter(getContext());
        // Recounted on every change: ticking one reason and then unticking it goes 1 then 0,
        // turning OK on and then off again.
        mAdapter.setSelectionListener(new BaseListAdapter.SelectionListener<ReportModel>() {
            @Override
            public void onSelectionChanged(ReportModel data, boolean selected) {
                boolean hasSelectItem = mAdapter.getSelectedCount() > 0;
                enableOkBtn(hasSelectItem);
            }
        });
        mListView.setAdapter(mAdapter);
        // The list is in multiple-choice mode, but the selection that counts is the adapter's own,
        // not the ListView's checked state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportModel model = mAdapter.getItem(position);
                if (mAdapter.isSelected(model)){
                    mAdapter.deselect(model);
                }else {
                    mAdapter.select(model);
                }

                // Redraws the rows so each check icon follows the new selection.
                mAdapter.notifyDataSetChanged();
            }
        });

        mMission.loadData(this);
        // OK starts disabled, since nothing can be selected before data arrives.
        enableOkBtn(false);
    }

    public void enableOkBtn(boolean enable){
        mBtnOk.setEnabled(enable);
        mBtnOk.setAlpha(enable ? 1.f : 0.6f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the load started in onViewCreated once the view is gone.
        if (mMission != null){
            mMission.cancel();
        }
    }

    private void addTestData(String content){
        Map<String,Object> item = new HashMap<>();
        item.put("text",content);
        item.put("checked",false);
        mData.add(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // The listener runs before dismiss, while the adapter and its selection are still
                // in place.
                if (mOnOkClickListener != null){
                    mOnOkClickListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    public List<ReportModel> getSelectedReportItems(){
        // Returns null before onViewCreated builds the adapter.
        return mAdapter == null ? null : mAdapter.getSelectedItems();
    }

    @Override
    public void onDataLoaded(List<ReportModel> data) {
        // Replaces the adapter's rows with the loaded reasons.
        mAdapter.setItems(data);
    }

    @Override
    public void onLoadError(String msg, int code) {

    }

    static class ReportListAdapter extends BaseListAdapter<ReportModel>{

        public ReportListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; reused rows are fully rebound below.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.view_report_item,parent,false);
            }
            TextView checkBox = (TextView) convertView.findViewById(R.id.checkbox);
            ReportModel model = getItem(position);
            checkBox.setText(model.getContent());

            boolean isSelected = isSelected(model);
            // Both the selected state and the left check drawable follow the adapter's selection,
            // so a recycled row never keeps an old tick.
            checkBox.setSelected(isSelected);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.drawable.ic_checked : R.drawable.ic_uncheck,0,0,0);

            return convertView;
        }
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        mOnOkClickListener = onOkClickListener;
    }
}

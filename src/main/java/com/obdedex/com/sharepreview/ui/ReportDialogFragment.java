/*
 * Shows a dialog listing report reasons that the user can tick several of, then hands the choice
 * to the caller. onCreate builds the presenter, and onViewCreated wires the buttons and the list
 * and then asks the presenter for reasons, which come back through onLoaded into the adapter. The
 * adapter keeps the checked set: row clicks toggle it, its checked listener turns the OK button on
 * or off, and getSelectedItems reads it. Confirming runs the optional confirm listener and then
 * dismisses, while cancelling only dismisses.
 */
package com.obdedex.com.sharepreview.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.data.loader.ReasonLoader;
import com.obdedex.com.remote.service.ReportPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDialogFragment extends BaseDialogFragment implements View.OnClickListener, ReasonLoader.OnReasonsLoadedListener<String>, ReportPresenter.ReportView {
    private ListView listView;
    private ReportItemAdapter adapter;
    private ArrayList<Map<String, Object>> items;
    private View okButton;
    /**
     * Created in onCreate, so it already exists when onViewCreated calls loadReasons.
     */
    private ReportPresenter presenter;
    /**
     * Optional. When it is null, OK simply closes the dialog.
     */
    private View.OnClickListener confirmListener;

    /**
     * Enabled, selected and alpha change together so a disabled button is dimmed to 0.6. okButton
     * is bound only in onViewCreated, so calling this earlier throws a NullPointerException.
     */
    public void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        okButton.setSelected(enabled);
        okButton.setAlpha(enabled ? 1 : 0.6f);
    }

    @Override
    public void onClick(View v) {
        // Only the OK and cancel buttons register this fragment as their click listener.
        switch (v.getId()) {
            case R.id.btn_ok:
                // The listener runs before dismiss, so it can still call getSelectedItems for the
                // reasons being confirmed.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ReportPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list);
        items = new ArrayList<>();
        adapter = new ReportItemAdapter(getContext());
        // Recomputes the OK state from the checked count whenever the adapter reports a change.
        // For example, ticking one reason gives a count of 1 and enables OK, and unticking it
        // again gives 0 and disables OK.
        adapter.setOnItemCheckedListener(new BaseListAdapter.OnItemCheckedListener<String>() {
            @Override
            public void onItemChecked(String s, boolean isChecked) {
                boolean isOk = adapter.getCheckedCount() > 0;
                setOkEnabled(isOk);
            }
        });
        listView.setAdapter(adapter);
        // The adapter tracks the checked state itself, and the click handler below toggles it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = adapter.getItem(position);
                if (adapter.isChecked(item)) {
                    // 已选、则取消选
                    adapter.uncheck(item);
                } else {
                    adapter.check(item);
                }
                // Redraws the rows so that getView swaps the tick icon for the toggled item.
                adapter.notifyDataSetChanged();
            }
        });
        // Passes this fragment, whose onLoaded receives the loaded reasons.
        presenter.loadReasons(this);
        // Nothing is ticked yet, so confirming starts out disabled.
        setOkEnabled(false);
    }

    /**
     * Returns null before onViewCreated has built the adapter. After that it returns the reasons
     * the adapter holds as checked.
     */
    public List<String> getSelectedItems() {
        if (adapter == null) {
            return null;
        }
        return adapter.getCheckedItems();
    }

    private void addItem(final String text) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("checked", false);
        items.add(map);
    }

    @Override
    public void onLoaded(List<String> reasons) {
        // Replaces the adapter's rows with the loaded reasons.
        adapter.setData(reasons);
    }

    public void setConfirmListener(View.OnClickListener l) {
        this.confirmListener = l;
    }

    @Override
    public void onLoadError(String errorId, int errorCode) {

    }

    /**
     * Renders each reason as a text row whose selected flag and left icon follow the adapter's
     * checked state.
     */
    static class ReportItemAdapter extends BaseListAdapter<String> {

        public ReportItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no recycled view is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_report_item, parent, false);
            }
            TextView view = convertView.findViewById(R.id.checkbox);
            String item = getItem(position);
            view.setText(item);
            boolean checked = isChecked(item);
            view.setSelected(checked);
            // Only the left drawable is set. The zeros leave the other three sides without an
            // icon.
            view.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.ic_checked : R.drawable.ic_uncheck, 0, 0, 0);
            return convertView;
        }
    }

}

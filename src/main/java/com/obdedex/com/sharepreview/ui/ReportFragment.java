/*
 * Shows a dialog for choosing one or more complaint reasons. ComplainApi loads the option strings,
 * which arrive in onRefresh2 and fill a ReportAdapter, and tapping a row toggles that option's
 * selection. The OK button stays disabled until at least one option is selected. Clicking OK calls
 * the caller's okClickListener, which can read the choices through getSelectedItems, and then
 * dismisses the dialog.
 */
package com.obdedex.com.sharepreview.ui;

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
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.sharepreview.api.ComplainApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFragment extends FullScreenDialogFragment implements View.OnClickListener,
        PagedListLoader.PageCallback<String>,ComplainApi.ComplainListener {

    private ComplainApi presenter;
    private ListView listView;
    private ReportAdapter adapter;
    private ArrayList<Map<String,Object>> items;
    private View okButton;

    public ReportFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onViewCreated asks it to load the options.
        presenter = new ComplainApi();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.list);
        items = new ArrayList<Map<String,Object>>();
        adapter = new ReportAdapter(getContext());
        // Runs on both select and deselect, and recounts the selection so OK reflects whether
        // anything is chosen.
        adapter.setSelectionListener(new BaseListAdapter.SelectionListener<String>() {
            @Override
            public void onSelectionChanged(String s, boolean isSelected) {
                boolean enabled = adapter.getSelectedCount() > 0;
                setOkEnabled(enabled);
            }
        });
        listView.setAdapter(adapter);
        // Each row draws its checked state from the adapter's isSelected in getView, and the click
        // handler below toggles that state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = adapter.getItem(position);
                if (adapter.isSelected(s)) {
                    adapter.deselect(s);
                } else {
                    adapter.select(s);

                }
                // Redraws the rows so each check icon matches the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        // The result arrives later through onRefresh2 or onRefreshError, and OK is disabled at
        // once in the meantime.
        presenter.loadComplainOptions(this);
        setOkEnabled(false);
    }

    /**
     * Needs the view to exist, because okButton is assigned in onViewCreated. Selected state and
     * alpha follow enabled, giving 60% alpha while nothing is chosen.
     */
    public void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        okButton.setSelected(enabled);
        okButton.setAlpha(enabled ? 1f : 0.6f);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    private void addItem(String text) {
        HashMap<String,Object> item = new HashMap<String,Object>();
        item.put("text",text);
        item.put("checked",false);
        items.add(item);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            // The listener runs before dismiss, while the adapter's selection can still be read
            // through getSelectedItems.
            if (okClickListener != null) {
                okClickListener.onClick(v);
            }
            dismiss();
        }
    }


    public List<String> getSelectedItems() {
        // Returns null before onViewCreated has built the adapter.
        if (adapter == null) return null;
        return adapter.getSelectedItems();
    }

    private View.OnClickListener okClickListener;


    @Override
    public void onRefresh2(List<String> items) {
        // Each loaded option string becomes one row.
        adapter.setItems(items);
    }

    /**
     * A failed load changes nothing, so the list keeps whatever it had before.
     */
    @Override
    public void onRefreshError(String error, int stringError) {
    }

    static class ReportAdapter extends BaseListAdapter<String>{
        public ReportAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given. The text, selected state and icon are set
            // on every bind, so a reused row never keeps a previous row's check.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_report_item, parent, false);
            }
            TextView cb = (TextView) convertView.findViewById(R.id.checkbox);
            String item = getItem(pos);
            cb.setText(item);
            boolean isSelected = isSelected(item);
            cb.setSelected(isSelected);
            // The icon goes on the left of the text; 0 means no drawable for the top, right and
            // bottom sides.
            int resId = isSelected ? R.drawable.ic_checked : R.drawable.ic_uncheck;
            cb.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
            return convertView;
        }
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }
}

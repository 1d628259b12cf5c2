/*
 * Shows a cloud of tags fetched from the server, lets the user toggle up to ten of them, and
 * submits the chosen ids as the user's profile tags. onCreate opens a loading dialog and starts
 * PersonTagsRequest with this activity as its callback. onSuccess inflates one item per tag into
 * the FlowLayout, then pre-selects tags whose names match the current user's tag models. The
 * selectedTags map, keyed by tag id, is shared by the click listener, the pre-selection pass and
 * the submit step, and it decides whether the done button is visible.
 */
package com.obdedex.com.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.model.PersonTabels;
import com.obdedex.com.account.project.PersonTagsRequest;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.flowlayout.FlowLayout;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class PersonalTabelActivity extends BaseActivity2 implements BaseLoader.ResultCallback<PersonTabels> {

    private PersonTagsRequest tabelLoader;
    private FlowLayout tagLayout;
    private List<PersonTabels.PersonTabel> personTabels;
    private TextView doneView;
    private ProgressDialog loadingDialog;
    private HttpService.RequestHandle submitCall;
    /**
     * Keyed by tag id with the PersonTabel as value; showLoading creates it before the request
     * starts, so it exists when onSuccess and clicks write to it.
     */
    public Map selectedTags;
    /**
     * Toggles a tag: an id already in the map is removed and its style reset, and the done button
     * hides when none remain; otherwise the tag is added unless ten are already chosen, so an
     * eleventh click only shows a toast.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v){
            TextView tagView = (TextView) v;
            // onSuccess attached the tag object to the view; its id is the map key.
            PersonTabels.PersonTabel tabel = (PersonTabels.PersonTabel) v.getTag();
            if(selectedTags.get(tabel.getId()) != null){
                selectedTags.remove(tabel.getId());
                tagView.setBackgroundResource(R.drawable.bg_personal_tabel);
                tagView.setTextColor(Color.parseColor("#4E4E4E"));
                if(selectedTags.size() == 0)
                    doneView.setVisibility(View.GONE);
            }else{
                if(selectedTags.size() >= 10){
                    ToastUtil.show(null,"最多选择10个标签喔");
                    return;
                }
                selectedTags.put(tabel.getId(),tabel);
                tagView.setBackgroundResource(R.drawable.bg_personal_tabel_clicked);
                tagView.setTextColor(Color.parseColor("#01A973"));
                doneView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_tabel);
        doneView = (TextView) findViewById(R.id.text_done);
        doneView.setVisibility(View.GONE);
        tagLayout = (FlowLayout) findViewById(R.id.flowLayout);
        loadingDialog = new ProgressDialog(this);
        showLoading();
    }

    /**
     * 加载提示
     */
    private void showLoading() {
        loadingDialog.show();
        // The map is reset before the load, so the pre-selection pass and later clicks start from
        // an empty selection.
        selectedTags = new HashMap();
        new PersonTagsRequest().load(this);
    }

    /**
     * Starts this screen, putting the given string array in the intent under the "data" key.
     */
    public static void start4(Context context, String[] appTags) {
        Intent it = new Intent(context, PersonalTabelActivity.class);
        it.putExtra("data",appTags);
        context.startActivity(it);
    }

    // 返回键
    public void onBackButtonClicked(View v) {
        finish();
    }

    // 完成按钮
    public void onDoneClick(View view) {
        // Copies the map's keys into a list of ids; the order follows HashMap iteration, not the
        // order of clicks.
        ArrayList<Integer> list = new ArrayList<>();
        Set<Integer> keys = selectedTags.keySet();
        //获取keys，遍历循环得到所有的id
        for (Integer key: keys) {
            PersonTabels.PersonTabel tab = (PersonTabels.PersonTabel)selectedTags.get(key);
            Log.i("BaseActivity", "onDoneClick: "+tab.getName()+"------"+tab.getId());
            list.add(tab.getId());

        }
        Log.i("BaseActivity", "onDoneClick: "+list.toString());
        submitTags(list);
    }

    /**
     * 提交修改
     */
    private void submitTags(ArrayList<Integer> tagIds) {

        HashMap<String, Object> map = new HashMap();
        final ProgressDialog progressDialog=new ProgressDialog(this);

        // The ids are sent as the list's toString form, so ids 3 and 7 become "[3, 7]".
        map.put("tags", tagIds.toString());
        submitCall = ApiManager.getUserSession().updateUserInfo(map, new ResponseHandler<String>() {

            @Override
            public HttpService.RequestHandle handle(final String result) {
                submitCall = null;
                // A non-null result is shown as a message and the screen stays open; a null result
                // counts as success, so the selection is posted as a SelectedTagsEvent and the
                // activity finishes.
                if(result!=null){
                    ToastUtil.show(PersonalTabelActivity.this, result);
                }else{
                    progressDialog.dismiss();
                    EventBus.getDefault().post(new SelectedTagsEvent(selectedTags));
                    finish();
                }
                return null;
            }
        });
        // When updateUserInfo returns no handle, the local progress dialog is dismissed.
        if (submitCall == null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(PersonTabels result) {
        personTabels = result.getData();
        // Each TextView carries its PersonTabel as its view tag, so the click listener and
        // markSelectedTags can read the id and name back from the view.
        for(int i=0; i<personTabels.size(); i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.personal_tabel_item, tagLayout, false);
            TextView tagCon = (TextView) item.findViewById(R.id.text_tabel);
            tagCon.setText(personTabels.get(i).getName());
            tagCon.setTag(result.getData().get(i));
            tagCon.setOnClickListener(tagClickListener);
            tagLayout.addView(item);
        }
        // Marking runs only after every item has been added, because it walks the FlowLayout's
        // children.
        loadingDialog.dismiss();
        markSelectedTags();
    }

    /**
     * 在标签云中标记应用内存在的标签
     */
    private void markSelectedTags() {
        //如果当前用户为空
        if(ApiManager.getUserSession().getUser() == null)
            return;
        // With no user or no tag models the method returns early and nothing is pre-selected.
        List<TagModel> tags = ApiManager.getUserSession().getUser().getTagModels();
        if(tags == null)
            return;
        for(int i=0; i<tagLayout.getChildCount(); i++) {
            // Each FlowLayout child is taken to be an inflated item root, a LinearLayout whose
            // first child is the tag text.
            LinearLayout childLayout = (LinearLayout) tagLayout.getChildAt(i);
            TextView childView = (TextView) childLayout.getChildAt(0);
            PersonTabels.PersonTabel child = (PersonTabels.PersonTabel) childView.getTag();
            String childTagName = child.getName();
            // Tags are matched by exact name, not by id; a match is stored under the tag's id, so
            // a repeated name only overwrites the same entry.
            for(int j=0; j< tags.size(); j++) {
                if(tags.get(j).getName().equals(childTagName)) {
                    selectedTags.put(child.getId(),child);
                    childView.setBackgroundResource(R.drawable.bg_personal_tabel_clicked);
                    childView.setTextColor(Color.parseColor("#01A973"));
                }
            }
        }
        // The done button appears only when at least one tag was pre-selected.
        if(selectedTags.size() > 0) {
            doneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // A failed load closes the loading dialog and shows the error message; the tag area stays
        // empty.
        loadingDialog.dismiss();
        ToastUtil.show(null, errMsg);
    }

    /**
     * Carries the selected-tags map, keyed by id, to EventBus subscribers after a successful
     * submit; it holds the activity's own map, not a copy.
     */
    public class SelectedTagsEvent{
        Map selectedTags;

        public SelectedTagsEvent(Map selectedTags){
            this.selectedTags = selectedTags;
        }

        public Map getSelectedTags(){
            return selectedTags;
        }

        public void setSelectedTags(Map selectedTags){
            this.selectedTags = selectedTags;
        }
    }

}

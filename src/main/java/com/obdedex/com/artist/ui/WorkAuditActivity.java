/*
 * Lets an artist fill in title, description, remarks, tags, price, categories and visual styles
 * for a project, then submit it for audit or save it as a draft. The project from launch is
 * reloaded from the local database and fills the form. loadTemplate fetches the option lists that
 * showLoading binds and preselects. Nearly every edit runs updateSubmitButtonState, which enables
 * submit once all inputs are present and also writes the form back through reportEventAndSave and
 * saveProject. Submit and draft save go through WorkAuditPresenter, and the source extra decides
 * how the screen closes.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.artist.adapter.TagFlowAdapter;
import com.obdedex.com.artist.model.PriceModel;
import com.obdedex.com.artist.workflow.WorkAuditPresenter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.flowlayout.FlowLayout;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.zhy.view.flowlayout.TagFlowLayout;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAuditActivity extends BaseActivity2
        implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, TagFlowLayout.OnTagClickListener {

    /**
     * 标签最大长度
     */
    public static final int MAX_LABEL_LENGTH = 5;

    /**
     * 当前账户正在编辑的work的key
     */
    public static final String EDITING_WORK_AUDIT_KEY = "editing_work_audit";

    private static final String TAG = "WorkAuditActivity";

    /**
     * When equal to "editor" the screen returns a result to its caller; any other value opens
     * ArtistHomeActivity on exit.
     */
    private String source;

    /**
     * Replaced in onCreate by the database record; form values are written into it and it is saved
     * on every state refresh.
     */
    private ProjectModel project;

    private ImageView tickedImage;//协议点击
    private EditText addLabelEdit;//标签编辑
    private View addTextViews;
    private View addTextView;//添加标签按钮
    private FlowLayout labelFlowLayout;//标签类型
    private EditText titleEdit;//作品名称
    private EditText describeEdit;//作品描述
    private EditText remarksEdit;//作品备注
    private TagFlowLayout pricingFlowLayout;//定价
    private TagFlowLayout visualStyleFlowLayout; //视觉风格
    private TagFlowLayout styleFlowLayout;
    private View submitButton;//提交按钮

    private ProgressDialog loadingDialog; //加载提示
    private CustomDialog confirmDialog;

    private WorkAuditPresenter workService;

    private ProjectUploader editorHelper;

    /**
     * Null until loadTemplate delivers data; the selected positions of the three tag layouts index
     * into its lists.
     */
    private WorkAuditPresenter.PriceCategoryInfo templateData;

    /**
     * Order matches the chips built by refreshLabelViews, whose delete buttons carry the list
     * position as their tag.
     */
    private List<String> labels;

    private LayoutInflater inflater;

    /**
     * Recomputed on every title or description change; true only when both hold non-blank text.
     */
    private boolean hasTitleAndDescription;

    private boolean agreementChecked = false;//用户协议是否勾选
    //选择框是否初始化完成

    private boolean dataLoaded = false;

    /**
     * Keeps the last length-limit toast so it can be cancelled before a new one is shown, instead
     * of letting toasts queue.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getStringExtra("source");
        project = getIntent().getParcelableExtra("project");
        // Without a project nothing can be shown, so the error is reported and the screen closes
        // before any view is created.
        if (null == project) {
            ToastUtil.show(null, "参数错误");
            finish();
            return;
        }
        String oldName = project.getTitle();
        // Reloads the full record by local id, because launch passes a copy with its JSON data
        // cleared. The title read from the intent is put back below.
        project = ApiManager.getDatabase().queryById(project.getLocalId(), ProjectModel
                .class);
        String newName = oldName;
        // A project still carrying this default title starts with an empty title field.
        if (TextUtils.equals("我的手帐作品", oldName)) {
            newName = "";
        }
        project.setTitle(newName);
        loadingDialog = new ProgressDialog(this);
        // Stays up until the template request in loadTemplate returns data or fails.
        loadingDialog.show();
        workService = new WorkAuditPresenter();
        confirmDialog = new CustomDialog(this);
        confirmDialog.setCancelable(false);
        confirmDialog.setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.activity_work_audit);

        findViewById(R.id.work_audit_linerlayouy).setOnClickListener(this);

        //协议文字下划线
        TextView artist_agreement = (TextView) findViewById(R.id.artist_agreement);
        artist_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        findViewById(R.id.artist_agreement).setOnClickListener(this);

        inflater = LayoutInflater.from(this);//inflater
        styleFlowLayout = (TagFlowLayout) findViewById(R.id.style_flowlayout);
        labelFlowLayout = (FlowLayout) findViewById(R.id.label_flowlayout);
        pricingFlowLayout = (TagFlowLayout) findViewById(R.id.pricing_flowlayout);
        visualStyleFlowLayout = (TagFlowLayout) findViewById(R.id.visual_style_flowlayout);
        titleEdit = (EditText) findViewById(R.id.edit_audit_title);
        describeEdit = (EditText) findViewById(R.id.edit_audit_describe);
        remarksEdit = (EditText) findViewById(R.id.edit_audit_remarks);
        titleEdit.addTextChangedListener(this);
        describeEdit.addTextChangedListener(this);
        tickedImage = (ImageView) findViewById(R.id.image_ticked);
        tickedImage.setOnClickListener(this);

        //添加标签按钮
        addTextView = inflater.inflate(R.layout.add_item_textview, labelFlowLayout, false);
        // This single add button is reused across rebuilds; refreshLabelViews removes it with the
        // chips and re-adds it last.
        labelFlowLayout.addView(addTextView);
        //标签输入框
        addTextViews = findViewById(R.id.add_textviews);
        addLabelEdit = (EditText) findViewById(R.id.add_label_edit);
        submitButton = findViewById(R.id.btn_audit_submit);
        addTextViews.setOnClickListener(this);
        addLabelEdit.setOnFocusChangeListener(this);

        labels = new ArrayList<String>();
        InputFilter lengthFilter = new LengthInputFilter(MAX_LABEL_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A non-null result means the parent filter changed the input, which here is taken
                // as the length limit being reached. The result is passed on, and a warning toast
                // replaces any earlier one.
                CharSequence charSequence = super.filter(source, start, end, dest, dstart, dend);
                if (charSequence != null) {
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    toast = ToastUtil.show(WorkAuditActivity.this, String.format(getString(R.string.msg_text_length_limit),MAX_LABEL_LENGTH));
                }
                return charSequence;
            }
        };
        addLabelEdit.setFilters(new InputFilter[]{lengthFilter});
        addLabelEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard commits non-blank text as a label; returning false leaves
                // the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //将该标签收入标签列表
                    boolean isAdd = addLabelEdit.getText().toString().trim().length() > 0;//是否添加新的标签
                    if (isAdd) {
                        String newLabel = addLabelEdit.getText().toString().trim();
                        labels.add(newLabel);
                        refreshLabelViews();
                    }
                }
                return false;
            }
        });

        //百搭风格多选 创作点击事件
        styleFlowLayout.setOnTagClickListener(this);

        //监听选定的模块
        styleFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                selectPosSet.toString();
            }
        });
        //视觉风格
        visualStyleFlowLayout.setOnTagClickListener(this);
        //定价
        pricingFlowLayout.setOnTagClickListener(this);


        //过滤标题中的制表符和回车换行
        String title = project.getTitle();
        // Tabs, carriage returns and line feeds are stripped. The watchers are already attached,
        // so this setText and the description one below fire onTextChanged.
        if (!TextUtils.isEmpty(title)) {
            Pattern pattern = Pattern.compile("\t|\r|\n");
            Matcher matcher = pattern.matcher(title);
            String mTitle = matcher.replaceAll("");
            titleEdit.setText(mTitle);
        }

        //设置描述内容显示
        describeEdit.setText(project.getDescription());
        //设置备注内容显示
        remarksEdit.setText(project.getRemarks());
        //判断 标签不是空的时候 展现那些标签
        String tags = project.getTags();
        if (!TextUtils.isEmpty(tags)) {
            try {
                // Tags use the same format saveProject writes: a JSON array of objects with a name
                // key. Entries without a name are skipped. A malformed array keeps the labels
                // parsed before the error, and the rebuild still runs.
                JSONArray jsonArray = new JSONArray(tags);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        labels.add(name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refreshLabelViews();
        }

        loadTemplate();
        // Set only after the widgets are filled, so the saves triggered during initViews (watched
        // setText calls and refreshLabelViews) store the project without copying half-filled
        // fields into it.
        dataLoaded = true;
    }

    private void loadTemplate() {
        // Both callbacks close the loading dialog shown in onCreate. Options are bound only when
        // the categories, styles and prices all arrive non-null; otherwise a failure toast is
        // shown.
        WorkAuditPresenter.loadResourceStyles("template", "long").subscribe(new Subscriber<WorkAuditPresenter.PriceCategoryInfo>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog.isShowing()) {//如果加载提示存在则去掉
                    loadingDialog.dismiss();
                }
                ToastUtil.show(null, "加载数据失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(WorkAuditPresenter.PriceCategoryInfo info) {
                if (loadingDialog.isShowing()) {//如果加载提示存在则去掉
                    loadingDialog.dismiss();
                }
                templateData = info;
                if (templateData.categories == null || templateData.styles == null || templateData.prices == null) {
                    ToastUtil.show(null, "加载数据失败", Toast.LENGTH_SHORT);
                } else {
                    showLoading();
                }
            }
        });
    }

    /**
     * Binds the category, visual style and price options to their tag layouts and preselects the
     * ones stored in the project.
     */
    public void showLoading() {
        //循环遍历返回百搭风格名称 并显示到 FlowLayout 按钮上面
        List<CategoryModel> categorylist = templateData.categories;
        TagFlowAdapter<CategoryModel> styleAdapter = new TagFlowAdapter<CategoryModel>
                (categorylist, this, R.layout.tv, styleFlowLayout);
        styleFlowLayout.setAdapter(styleAdapter);

        TagFlowAdapter<CategoryModel> visualAdapter = new TagFlowAdapter<CategoryModel>
                (templateData.styles, this, R.layout.tv, visualStyleFlowLayout);
        visualStyleFlowLayout.setAdapter(visualAdapter);

        TagFlowAdapter<PriceModel> priceAdapter = new TagFlowAdapter<PriceModel>
                (templateData.prices, this, R.layout.pricing_tv, pricingFlowLayout);
        pricingFlowLayout.setAdapter(priceAdapter);

        // Categories and styles are stored as JSON id arrays and mapped back to positions by
        // preselectCheckedItems.
        preselectCheckedItems(categorylist,styleAdapter, project.getCategorys());

        String styles = project.getStyles();
        preselectCheckedItems(templateData.styles,visualAdapter,styles);

        //设置定价选中
        List<PriceModel> prices = templateData.prices;
        for (int i=0;i<prices.size();i++){
            PriceModel priceModel = prices.get(i);
            // Price is matched by getMoney against the stored price. When several options match,
            // setSelectedList runs once for each, ending with the last match.
            if (priceModel.getMoney()==project.getPrice()) {
                priceAdapter.setSelectedList(new int[]{i});
            }
        }
    }

    /**
     * Turns a JSON id array into the set of positions whose item id it contains. Example: "[3,7]"
     * over item ids 7, 5, 3 selects positions 0 and 2. Any exception, such as from malformed JSON,
     * is printed and leaves the adapter selection unchanged.
     */
    protected void preselectCheckedItems(List<CategoryModel> list, TagFlowAdapter<CategoryModel> adapter,String categorys) {
        try {
            int[] ids = GsonProvider.getGson().fromJson(categorys,int[].class);
            Set<Integer> selected = new HashSet<>();
            for (int i = 0;i<list.size();i++){
                int id = list.get(i).getId();

                // binarySearch needs sorted input; the sort repeats for each item, but only the
                // first pass reorders anything.
                Arrays.sort(ids);
                int index = Arrays.binarySearch(ids, id);
                if (index>=0){
                    selected.add(i);
                }
            }
            adapter.setSelectedList(selected);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 点击完成产生的效果
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the background commits any pending label and drops focus from the edits.
        if (id == R.id.work_audit_linerlayouy) {
            lockEditing();
        } else if (id == R.id.add_textviews) {
            // With the editor open, non-blank text is added as a label. The rebuild hides the
            // editor, so it is shown and focused again for the next label. Blank text leaves the
            // editor as it is.
            if (addLabelEdit.getVisibility() == View.VISIBLE) {
                //将该标签收入标签列表
                boolean isAdd = addLabelEdit.getText().toString().trim().length() > 0;//是否添加新的标签
                if (isAdd) {
                    String newLabel = addLabelEdit.getText().toString().trim();
                    labels.add(newLabel);
                    refreshLabelViews();
                    addLabelEdit.setVisibility(View.VISIBLE);
                    addLabelEdit.setFocusable(true);
                    addLabelEdit.setFocusableInTouchMode(true);
                    addLabelEdit.requestFocus();
                }
            } else {
                addLabelEdit.setVisibility(View.VISIBLE);
                addLabelEdit.setFocusable(true);
                addLabelEdit.setFocusableInTouchMode(true);
                addLabelEdit.requestFocus();
            }
        } else if (id == R.id.item_delete) {
            // The tag is the label's list position, set when the chips were built; the rebuild
            // after removal renumbers the rest.
            int pos = (int) v.getTag();
            labels.remove(pos);
            refreshLabelViews();
        } else if (id == R.id.image_ticked) {
            lockEditing();
            //切换选择和非选择图标
            if (agreementChecked) {
                tickedImage.setImageResource(R.drawable.ic_unticked);
                agreementChecked = false;
            } else {
                tickedImage.setImageResource(R.drawable.ic_ticked);
                agreementChecked = true;
            }
            // The agreement flag is one of the submit conditions.
            updateSubmitButtonState();
        } else if (id == R.id.btn_audit_submit) {
            StatUtil.trackEvent(null, "EVENT_CLIKE_ME_ARTIST_TEMPLATE_SUBMIT");
            //提交表单，发到审核
            lockEditing();
            String title = titleEdit.getText().toString().trim();
            project.setTitle(title);
            String description = describeEdit.getText().toString().trim();
            project.setDescription(description);
            // The project is written with local status 1 before validation, so a title or
            // description that fails the checks below is still saved.
            saveProject(1, 1);

            // Title must be 2 to 16 characters after trimming and description at least 20; either
            // failure shows a message and stops before submitAudit.
            if (title.length() < 2 || title.length() > 16) {
                ToastUtil.show(this, "标题格式有误，请输入" + "2-16字的标题");
                return;
            }
            if (description.length() < 20) {
                ToastUtil.show(this, "描述格式有误，请输入20字以上的描述");
                return;
            }
            submitAudit();
        } else if (id == R.id.artist_agreement) {
            //跳转到商城规范协议
             WebViewActivity.start(this, "Kumo商城规范", WebViewActivity.getShopRulesUrl());
        }
    }

    /**
     * 锁住所有编辑 确认所有 标签鉴定 焦点
     */
    private void lockEditing() {
        //点击确定时  编辑框没有输入内容的时候不显示标签
        //将该标签收入标签列表
        boolean isAdd = addLabelEdit.getText().toString().trim().length() > 0;//是否添加新的标签
        // Commits pending label text like the other entry paths. refreshLabelViews clears the
        // editor, so the focus loss that follows finds it empty and does not add the label again.
        if (isAdd) {
            String newLabel = addLabelEdit.getText().toString().trim();
            labels.add(newLabel);
            refreshLabelViews();
        }
        // Dropping focusability takes focus from the label editor; the add button handler makes it
        // focusable again.
        addLabelEdit.setFocusable(false);//标签焦点消失
        // The other edits lose focusability only when they are not clickable.
        if (!describeEdit.isClickable()) {
            describeEdit.setFocusable(false);
        }
        if (!titleEdit.isClickable()) {
            titleEdit.setFocusable(false);
        }
        if (!remarksEdit.isClickable()) {
            remarksEdit.setFocusable(false);

        }
    }

    /**
     * Writes the form into the project and saves it to the database. Status 0 also copies title
     * and description; status 1 callers set them beforehand. localStatus becomes the project
     * status. While dataLoaded is false only the final save runs, so partly filled widgets cannot
     * overwrite the loaded values.
     */
    protected void saveProject(int status, int localStatus) {
        //检测数据是否已加载
        if (dataLoaded) {
            if (status == 0) {
                String title = titleEdit.getText().toString().trim();
                project.setTitle(title);
                String description = describeEdit.getText().toString().trim();
                project.setDescription(description);
            }
            String remarks = remarksEdit.getText().toString().trim();
            // Blank remarks leave the stored remarks in place rather than clearing them.
            if (!TextUtils.isEmpty(remarks)) {
                project.setRemarks(remarks);
            }
            //标签转换成json字符串并保存
            try {
                JSONArray tagArray = new JSONArray();
                for (int i = 0; i < labels.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", labels.get(i));
                    tagArray.put(jsonObject);
                }
                project.setTags(tagArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Set<Integer> price = pricingFlowLayout.getSelectedList();
            // Selected positions index templateData.prices. If several are selected, the last one
            // iterated sets price and price id. The price is truncated to int.
            for (Integer integer : price) {
                PriceModel model = templateData.prices.get(integer);
                project.setPrice((int) (model.getPrice()));
                String id = model.getId();
                project.setPriceId(id);
            }
            // Selected style and category positions are turned back into ids and stored as JSON
            // arrays; positions 0 and 2 over ids 7, 5, 3 store ids 7 and 3.
            List<Integer> visualIds = new ArrayList<>();
            Set<Integer> visuals = visualStyleFlowLayout.getSelectedList();
            for (Integer integer : visuals) {
                visualIds.add(templateData.styles.get(integer).getId());
            }
            String visualJson = GsonProvider.getGson().toJson(visualIds);

            project.setStyles(visualJson);
            List<Integer> styleIds = new ArrayList<>();
            Set<Integer> categoryies = styleFlowLayout.getSelectedList();
            for (Integer integer : categoryies) {
                styleIds.add(templateData.categories.get(integer).getId());
            }
            String categoryJson = GsonProvider.getGson().toJson(styleIds);

            project.setCategorys(categoryJson);
            //设置状态
            project.setStatus(localStatus);
        }
        // Runs whether or not dataLoaded is set.
        ApiManager.getDatabase().save(project);
    }

    protected void submitAudit() {
        Logger.debug(TAG, "submit");
        loadingDialog.show();
        // Cancelling the dialog cancels the pending submission.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (workService != null) {
                    workService.cancelSubmit();
                }
            }
        });

        // Any non-zero status becomes 1 before sending; status 0 is left as is.
        if (project.getStatus() != 0) {
            project.setStatus(1);
        }
        workService.submit(project, submitCallback);
    }

    /**
     * On success the editing marker pref is removed and the screen closes. On failure only the
     * dialog closes, leaving the form for another try.
     */
    private WorkAuditPresenter.WorkAuditView submitCallback = new WorkAuditPresenter.WorkAuditView() {

        @Override
        public void onSuccess(ProjectModel model) {
            loadingDialog.dismiss();
            PrefsUtil.removePref(getApplicationContext(), EDITING_WORK_AUDIT_KEY);
            ToastUtil.show(null, "提交成功，我们将于3个工作日内完成审核");
            finishEditing(false);
        }

        @Override
        public void onError(String msg) {
            loadingDialog.dismiss();
            ToastUtil.show(null, "提交失败：" + msg);
        }

    };


    /**
     * Rebuilds the chip row from labels. Emptying and hiding the editor first stops the IME,
     * focus-loss and lockEditing commit paths from adding the same text twice.
     */
    private void refreshLabelViews() {
        //清除舞台
        addLabelEdit.setText("");
        addLabelEdit.setVisibility(View.GONE);
        //移除所有标签View
        labelFlowLayout.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            View convertView = inflater.inflate(R.layout.textview_item, labelFlowLayout, false);
            TextView textView = (TextView) convertView.findViewById(R.id.item_textview);
            View item_delete = convertView.findViewById(R.id.item_delete);
            textView.setText(labels.get(i));
            item_delete.setTag(i);//存入位置 为了删除labels里面对应的字符串
            item_delete.setClickable(true);
            item_delete.setOnClickListener(this);
            convertView.setClickable(true);

            labelFlowLayout.addView(convertView);
        }
        // Each rebuild also persists the project, since updateSubmitButtonState ends in
        // reportEventAndSave.
        updateSubmitButtonState();//刷新提交按钮

        // The add button returns only while there are fewer than 10 labels.
        if (labels.size() < 10) {
            //重新加入加号按钮
            labelFlowLayout.addView(addTextView);
        }
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With no project the back press is ignored. The positive button, labelled with the cancel
        // text, leaves without a server save. The neutral button saves a draft through
        // onSaveClick, which closes the screen only on success.
        if (project != null) {
            new CustomDialog(this)
                    .setMessage("是否保存当前模版资料？")
                    .setPositiveButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitWithoutSaving();
                        }
                    })
                    .setNeutralButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSaveClick(null);
                        }
                    }).show();
        }
    }

    /**
     * 启动界面
     */
    public static void launch(Activity activity, ProjectModel projectModel, String argSource) {
        // Passes a field copy with its JSON data cleared; onCreate reloads the full record by
        // local id. When the source is "editor", the caller gets RESULT_OK or RESULT_CANCELED for
        // request code 1.
        Intent intent = new Intent(activity, WorkAuditActivity.class);
        //复制projectModel；
        ProjectModel projectModel1 = new ProjectModel();
        BeanUtil.copyFields(projectModel, projectModel1);
        projectModel1.setJsonData(null);
        intent.putExtra("project", projectModel1);
        intent.putExtra("source", argSource);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 输入框焦点变化事件，用于控制软键盘的显示隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered only on the label editor. Losing focus commits non-blank text, and the
        // rebuild runs either way so the editor is hidden again.
        if (hasFocus) {
            KeyboardUtils.showKeyboard(v);
        } else {
            //将该标签收入标签列表
            boolean isAdd = addLabelEdit.getText().toString().trim().length() > 0;//是否添加新的标签
            if (isAdd) {
                String newLabel = addLabelEdit.getText().toString().trim();
                labels.add(newLabel);
                refreshLabelViews();
            } else {
                refreshLabelViews();
            }
        }
    }

    /**
     * 检测选择框是否选择,更新提交按钮状态
     */
    public void updateSubmitButtonState() {
        // Submit needs title and description, a price, at least one visual style, at least one
        // category, at least one label and the agreement ticked.
        boolean isPricing = pricingFlowLayout.getSelectedList().size() > 0;
        boolean isVisualStyle = visualStyleFlowLayout.getSelectedList().size() > 0;
        boolean isVersatileStyle = styleFlowLayout.getSelectedList().size() > 0;
        boolean isLabels = labels.size() > 0;
        if (hasTitleAndDescription && isPricing
                && isVisualStyle && isVersatileStyle
                && isLabels && agreementChecked) {
            submitButton.setBackgroundResource(R.color.colorPrimaryV2);
            submitButton.setClickable(true);
            // The click listener is attached only here, so the button does nothing until all
            // conditions have held at least once.
            submitButton.setOnClickListener(this);
        } else {
            submitButton.setBackgroundColor(Color.parseColor("#C4C4C4"));
            submitButton.setClickable(false);
        }
        // Runs on every check, so each keystroke, tag click or label change also saves the project
        // with local status 0.
        reportEventAndSave();
    }

    /**
     * 标题和描述内容的变化
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Attached to the title and description edits only; remarks changes do not run it.
        boolean isTitle = titleEdit.getText().toString().trim().length() > 0;
        boolean isDescribe = describeEdit.getText().toString().trim().length() > 0;
        if (isTitle && isDescribe) {
            hasTitleAndDescription = true;
        } else {
            hasTitleAndDescription = false;
        }
        updateSubmitButtonState();
    }

    /**
     * 多选模块的点击事件
     */
    @Override
    public boolean onTagClick(View view, int position, com.zhy.view.flowlayout.FlowLayout parent) {
        // Commits any pending label before the button state is rechecked.
        lockEditing();
        updateSubmitButtonState();
        return true;
    }

    public void onSaveClick(View v) {
        // The cancel listener set after saveDraft replaces the one saveDraft sets; both cancel the
        // pending update.
        loadingDialog.show();
        saveDraft();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (workService != null) {
                    workService.cancelUpdate();
                }
            }
        });
    }


    protected void saveDraft() {
        // Copies every field and sets status 0 before the update request; title and description
        // are then set again from the edits.
        saveProject(0, 0);
        loadingDialog.show();
        String title = titleEdit.getText().toString().trim();
        project.setTitle(title);
        String description = describeEdit.getText().toString().trim();
        project.setDescription(description);

        workService.update(project, new WorkAuditPresenter.WorkAuditView() {
            @Override
            public void onSuccess(ProjectModel model) {
                loadingDialog.dismiss();
                // A null model counts as failure: the dialog closes and the screen stays open.
                if (model != null) {
                    PrefsUtil.removePref(getApplicationContext(), EDITING_WORK_AUDIT_KEY);
                    ToastUtil.show(null, "保存草稿成功");
                    finishEditing(true);
                } else {
                    ToastUtil.show(null, "保存草稿失败");
                }
            }

            @Override
            public void onError(String msg) {
                loadingDialog.dismiss();
                // The server message is shown as is, or the default failure text when it is null.
                String msgtips = msg == null ? "保存草稿失败" : msg;
                ToastUtil.show(null, msgtips);
            }

        });
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                workService.cancelUpdate();
            }
        });

    }

    private void finishEditing(boolean saveDraft) {
        // Editor-launched screens return RESULT_OK to their caller; otherwise ArtistHomeActivity
        // is started with "back" before closing.
        if ("editor".equals(source)) {
            //从编辑页面发起
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            ArtistHomeActivity.start(this, "back");
            finish();
        }
    }

    private void exitWithoutSaving() {
        // Only the editing marker pref is removed; fields already written by saveProject during
        // editing stay in the database.
        PrefsUtil.removePref(getApplicationContext(), EDITING_WORK_AUDIT_KEY);
        if ("editor".equals(source)) {
            //从编辑页面发起
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            ArtistHomeActivity.start(this, "back");
            finish();
        }
    }

    private void reportEventAndSave() {
        //将eventId保存到正在编辑的关键字中
        PrefsUtil.putStringPref(this, EDITING_WORK_AUDIT_KEY, project.getEventId());
        saveProject(0, 0);
    }



    /**
     * Required by TextWatcher; only onTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //NO OP
    }

    @Override
    public void afterTextChanged(Editable s) {
        //NO OP
    }


}

/*
 * Runs an artist certification form. It collects a real name, email, mobile number and
 * verification code, optional profile and project fields, style tags, one id card image and a set
 * of work images. Each edit or tap goes through refreshSubmitState. That method enables the submit
 * button when the form is complete and autosaves the model under CERTIFICATION_KEY. The draft
 * button, the save choice on back, and a successful submit move the model to DRAFT_KEY instead.
 * Images upload as soon as they are picked. Submit stores a Runnable that the last upload to
 * finish runs, so the presenter only gets the model once the works and the id card have remote
 * paths. Style tags arrive asynchronously through onRefresh2, and the presenter reports back
 * through onCodeSent and onCertificationResult.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.jaiky.imagespickers.preview.MultiImgShowActivity;
import com.obdedex.com.R;
import com.obdedex.com.account.AvatarPickerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.artist.ArtistImageLoader;
import com.obdedex.com.artist.model.ArtistCertificationModel;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.artist.workflow.ArtistCertificationPresenter;
import com.obdedex.com.artist.workflow.StyleListPresenter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.flowlayout.FlowLayout;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own text watcher, click listener, style list page callback and certification
 * view, so all those callback paths land in methods below and share this instance's fields.
 */
public class ArtistCertificationActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener, PagedListLoader.PageCallback<TypeModel>, ArtistCertificationPresenter.CertificationView {

    /**
     * Prefs key for the explicitly saved draft. It is written by the draft button, by the save
     * choice on back and after a successful submit. onCreate reads it when the source extra is not
     * "main".
     */
    public final static String DRAFT_KEY = "ARTIST_CERTIFICATION_DRAFT";
    private final static String DOTTED_NAME_PATTERN = "(\\w+\\.){2}\\w+";
    private final static String URL_PATTERN = "[a-zA-z]+://[^\\s]*";
    /**
     * Request codes for the two picker screens, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_AVATAR = 202;
    public static final int REQUEST_CODE_WORKS = 203;
    /**
     * Work image paths are stored here as a JSON array string, outside the serialized model, and
     * rewritten on each picker result and each deletion.
     */
    public static final String WORK_PATHS_KEY = "artist_certification_work_paths";
    private EditText truenameInput;
    private ImageView idCardView;
    private EditText emailInput;
    private EditText mobileInput;
    private EditText verifyCodeInput;
    private View submitButton;
    private String truename;
    private String email;
    private String mobile;
    private String verifyCode;
    private LayoutInflater inflater;
    /**
     * Local paths of the chosen works, in display order. Each index is the tag of its tile views,
     * and the list is handed to the picker so it shows the current choice.
     */
    private ArrayList<String> workPaths = new ArrayList<>();
    /**
     * Loads the style tag list; cancelled in onDestroy.
     */
    private StyleListPresenter requestTask;
    private boolean protocolChecked = false;
    private ImageButton protocolButton;
    /**
     * True only while the four required text fields (name, email, mobile, code) are all non-empty;
     * set in onTextChanged.
     */
    private boolean formValid = false;
    private ArtistCertificationPresenter presenter;
    private TextView verifyCodeButton;
    private ResendCodeTimer verifyCodeTimer;
    private File idCardFile;
    private TagFlowLayout styleFlowLayout;
    private List<TypeModel> typeList;
    private StyleTagAdapter styleAdapter;
    private ProgressDialog loadingDialog;
    private String personalPage;
    private String projectName;
    private String projectPosition;
    /**
     * Autosave key. It is rewritten on every refreshSubmitState after onCreate and read back only
     * when the source extra is "main".
     */
    public static final String CERTIFICATION_KEY = "key_artist_certification";
    /**
     * Two to four characters from the CJK unified ideograph range.
     */
    public static final String NAME_PATTERN = "^[\\u4e00-\\u9fa5]{2,4}$";
    public static final String EMAIL_PATTERN = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
    /**
     * Three to fifteen digits and nothing else, so spaces, "+" or dashes fail.
     */
    public static final String MOBILE_PATTERN = "\\d{3,15}";
    private EditText personalPageInput;
    private EditText projectNameInput;
    private EditText projectPositionInput;
    private View addWorkItemView;
    private FlowLayout worksLayout;
    private int clickedViewId;
    /**
     * Remote key of the newest id card upload. It is set before that upload starts and cleared if
     * it fails. Upload callbacks compare against it to ignore older uploads, and submit treats
     * non-null as "uploaded or in progress".
     */
    private String idCardRemotePath;
    /**
     * The model shared by autosave, drafts and submit. Upload callbacks write remote paths into
     * it, and submitAction sends it.
     */
    private ArtistCertificationModel certification;
    /**
     * Set on submit and cleared by the result callback. A finished work or id card upload runs it,
     * so a submit made during an upload fires once the batch and the id card succeed.
     */
    private Runnable submitAction = null;
    /**
     * True only after the newest works batch succeeded; uploadWorks resets it to false when a
     * batch starts.
     */
    private boolean worksUploaded;
    /**
     * Params of the works batch now uploading, or null when none is running.
     */
    private List<UploadParam> pendingWorkParams;
    /**
     * Handle of whichever upload started last, either id card or works; only that one is cancelled
     * in onDestroy.
     */
    private HttpService.RequestHandle uploadTask;
    /**
     * Set at the end of onCreate, so the setText calls in restoreDraft, which fire the text
     * watcher, neither autosave nor set dirty.
     */
    private boolean initialized = false;
    private String source;
    private String idCardLocalPath;
    private String projectIntroduction;
    private EditText projectIntroductionInput;
    private ImageConfig imagePicker;
    /**
     * Set by each autosave; the back handler asks about saving only when it is true.
     */
    private boolean dirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
		// A source of "main" restores from the autosave key; any other value, including a missing
		// extra, restores from the draft key.
		source = getIntent().getStringExtra("source");
		if (TextUtils.equals("main", source)){
			certification = PrefsUtil.getSerializable(this, CERTIFICATION_KEY, null);
			if (certification == null) certification = new ArtistCertificationModel();
			else restoreDraft();
		} else {
			certification = PrefsUtil.getSerializable(this, DRAFT_KEY, null);
			if (certification == null) certification = new ArtistCertificationModel();
			else restoreDraft();
		}
		// Dropped in either branch, so an autosave is used at most once; the next autosave writes
		// it again.
		PrefsUtil.removePref(this, CERTIFICATION_KEY);
        initialized = true;
    }

    @Override
    protected void onDestroy() {
        // Only the last started upload is held here, so an earlier one still in flight is not
        // cancelled.
        if(uploadTask != null) uploadTask.cancel();
        if (requestTask != null){
            requestTask.cancel();
        }
        if (presenter != null){
            presenter.detach();
        }
        super.onDestroy();
    }

    /**
     * Must run before restoreDraft, which writes into these views. It also starts the style list
     * request and builds the presenter and the resend timer.
     */
    private void initViews() {
        setContentView(R.layout.artist_certification_activity);
        truenameInput = (EditText) findViewById(R.id.truename);
        idCardView = (ImageView) findViewById(R.id.identity_card_path);
        emailInput = (EditText) findViewById(R.id.email);
        mobileInput = (EditText) findViewById(R.id.mobile);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
		personalPageInput = (EditText) findViewById(R.id.personal_page);
		projectNameInput = (EditText) findViewById(R.id.project_name);
		projectPositionInput = (EditText) findViewById(R.id.project_position);
		styleFlowLayout = (TagFlowLayout) findViewById(R.id.style_flowlayout);
		submitButton = findViewById(R.id.submit);
        protocolButton = (ImageButton) findViewById(R.id.ticked);
        protocolButton.setOnClickListener(this);
		verifyCodeButton = (TextView) findViewById(R.id.get_verify_code);
		verifyCodeButton.setOnClickListener(this);
		truenameInput.addTextChangedListener(this);
		emailInput.addTextChangedListener(this);
		mobileInput.addTextChangedListener(this);
		verifyCodeInput.addTextChangedListener(this);
		worksLayout = (FlowLayout) this.findViewById(R.id.works_flowLayout);
		typeList = new ArrayList<>();
		inflater = LayoutInflater.from(this);
		// Inflated once and reused; refreshWorkViews removes all tiles and re-adds this same view
		// while room remains.
		addWorkItemView = inflater.inflate(R.layout.add_item_image, worksLayout, false);
		worksLayout.addView(addWorkItemView);
		idCardView.setOnClickListener(this);
		requestTask = new StyleListPresenter();
		// Asynchronous; results come back to onRefresh2 or onRefreshError.
		requestTask.refresh(this);
		presenter = new ArtistCertificationPresenter(this);
		// A 1 * 60 * 1000 = 60000 ms countdown ticking every 1000 ms.
		verifyCodeTimer = new ResendCodeTimer(1 * 60 * 1000, 1000, verifyCodeButton);
        // Stays disabled until the mobile field has text, as checked in onTextChanged.
        verifyCodeButton.setEnabled(false);
        loadingDialog = new ProgressDialog(this);
        personalPageInput = (EditText) findViewById(R.id.personal_page);
        projectNameInput = (EditText) findViewById(R.id.project_name);
        projectPositionInput = (EditText) findViewById(R.id.project_position);
		projectIntroductionInput = (EditText) findViewById(R.id.project_introduction);
		personalPageInput.addTextChangedListener(this);
        projectNameInput.addTextChangedListener(this);
        projectPositionInput.addTextChangedListener(this);
		projectIntroductionInput.addTextChangedListener(this);
		findViewById(R.id.text_agreement).setOnClickListener(this);
		findViewById(R.id.btn_draft).setOnClickListener(this);
		// Caps project name and position through LengthInputFilter(20).
		projectNameInput.setFilters(new InputFilter[]{new LengthInputFilter(20)});
		projectPositionInput.setFilters(new InputFilter[]{new LengthInputFilter(20)});
	}

    /**
     * Refills the inputs and the protocol tick from the restored model, then restores works and
     * the id card. The setText calls fire the watcher, but autosave is skipped because initialized
     * is still false.
     */
    private void restoreDraft(){
        if (!TextUtils.isEmpty(certification.getTruename())) truenameInput.setText(certification.getTruename());
        if (!TextUtils.isEmpty(certification.getEmail())) emailInput.setText(certification.getEmail());
        if (!TextUtils.isEmpty(certification.getMobile())) mobileInput.setText(certification.getMobile());
        if (!TextUtils.isEmpty(certification.getPersonalPage())) personalPageInput.setText(certification.getPersonalPage());
        if (!TextUtils.isEmpty(certification.getProjectName())) projectNameInput.setText(certification.getProjectName());
        if (!TextUtils.isEmpty(certification.getProjectPosition())) projectPositionInput.setText(certification.getProjectPosition());
		if (!TextUtils.isEmpty(certification.getProjectIntroduction())) projectIntroductionInput.setText(certification.getProjectIntroduction());
        protocolChecked = certification.isProtoChecked();
        if (protocolChecked) {
            protocolButton.setImageResource(R.drawable.ic_ticked);
        } else {
            protocolButton.setImageResource(R.drawable.ic_unticked);
        }
        // The default "" means nothing was stored, so work restore is skipped.
        String dumpPaths = PrefsUtil.getStringPref(this, WORK_PATHS_KEY, "");
        if (!TextUtils.isEmpty(dumpPaths)) {
            try {
                JSONArray jsonArray = new JSONArray(dumpPaths);
                // Replaces the list instance; the picker picks it up because the add tile reads
                // workPaths on each click.
                workPaths = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    workPaths.add(jsonArray.optString(i));
                }
                refreshWorkViews();
                // Starts a new batch because worksUploaded begins false in every new activity and
                // uploadWorks makes fresh remote keys.
                uploadWorks(workPaths);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The id card is shown from its local copy even when it already has a remote path; it is
        // uploaded again only when no remote path was recorded and the file still exists.
        idCardLocalPath = certification.getIdcardLocalPath();
        if (idCardLocalPath != null) {
            ImageLoader.getInstance(this).displayImage(idCardLocalPath, idCardView);
            // the local image was kept but never reached the server, so upload it again
            if (TextUtils.isEmpty(certification.getIdentityCardPath())) {
                File f = new File(idCardLocalPath);
                if (f.exists()) {
                    uploadIdCard(f);
                }
            }
        }
    }

    /**
     * Runs from onRefresh2 once typeList and styleAdapter exist. It turns saved style id strings
     * into tag positions and marks them selected in both the layout and the models.
     */
    private void restoreStyles() {
        if (certification.getStyles() != null) {
            List<Integer> styleIds = new ArrayList<>();
            String[] styles = certification.getStyles();
            for (int i = 0; i < styles.length; i++) {
                styleIds.add(Integer.valueOf(styles[i]));
            }
            // style ids start at 1, tag positions at 0
            int[] selected = new int[styleIds.size()];
            for (int i = 0; i < styleIds.size(); i++) {
                selected[i] = styleIds.get(i) - 1;
                // Flips the model's check flag so collectStyleIds sees the same selection the
                // layout shows.
                typeList.get(styleIds.get(i) - 1).setCheck(!typeList.get(styleIds.get(i) - 1).isCheck());
            }
            styleAdapter.setSelectedList(selected);
        }
    }

    private void bindListeners() {
        // Builds a fresh picker config on each tap: multi-select up to 5, camera shown, current
        // workPaths preselected. The result returns under REQUEST_CODE_WORKS.
        addWorkItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker = new ImageConfig.Builder(new ArtistImageLoader())
                        .steepToolBarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .titleBgColor(getResources().getColor(R.color.colorPrimary))
                        .titleSubmitTextColor(getResources().getColor(R.color.titlePrimaryColor))
                        .titleTextColor(getResources().getColor(R.color.titlePrimaryColor))
                        .mutiSelect().mutiSelectMaxSize(5)
                        .pathList(workPaths)
                        .filePath("/temp")
                        .showCamera().requestCode(REQUEST_CODE_WORKS).build();
                ImageSelector.open(ArtistCertificationActivity.this, imagePicker);
            }
        });
        styleFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, com.zhy.view.flowlayout.FlowLayout parent) {
                // Toggles the model flag at the tapped position alongside the layout's own
                // selection, then refreshes, which also autosaves the styles.
                typeList.get(position).setCheck(!typeList.get(position).isCheck());
                refreshSubmitState();
                return true;
            }
        });
    }

    /**
     * Copies the field text into members, updates the submit button, then autosaves. For example,
     * with the four required fields filled, an id card chosen, two works, one style and the
     * protocol ticked, the button is enabled. The five-work minimum is checked only on submit.
     */
    private void refreshSubmitState() {
        truename = truenameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        mobile = mobileInput.getText().toString().trim();
        verifyCode = verifyCodeInput.getText().toString().trim();
        if (formValid && !TextUtils.isEmpty(idCardLocalPath) && workPaths != null && styleFlowLayout.getSelectedList().size() > 0 && workPaths.size() > 0 && protocolChecked) {
            submitButton.setBackgroundColor(Color.parseColor("#FF775E5E"));
            submitButton.setClickable(true);
            // This is the only place the submit listener is attached, so the button gets no clicks
            // until the form has first been complete.
            submitButton.setOnClickListener(this);
        } else {
            submitButton.setBackgroundColor(Color.parseColor("#C4C4C4"));
            submitButton.setClickable(false);
        }
		personalPage = personalPageInput.getText().toString().trim();
		projectName = projectNameInput.getText().toString().trim();
        projectPosition = projectPositionInput.getText().toString().trim();
        projectIntroduction = projectIntroductionInput.getText().toString().trim();
        autoSave();
    }

    /**
     * Does nothing before onCreate finishes. Afterwards it copies every field except the verify
     * code, plus the checked styles, into the model, stores it under CERTIFICATION_KEY and marks
     * the form dirty.
     */
    private void autoSave() {
        if (initialized){
            personalPage = personalPageInput.getText().toString().trim();
            projectName = projectNameInput.getText().toString().trim();
            projectPosition = projectPositionInput.getText().toString().trim();
			projectIntroduction = projectIntroductionInput.getText().toString().trim();
			certification.setTruename(truename);
			certification.setEmail(email);
			certification.setMobile(mobile);
            certification.setPersonalPage(personalPage);
            certification.setProjectName(projectName);
            certification.setProjectPosition(projectPosition);
			certification.setProjectIntroduction(projectIntroduction);
			certification.setProtoChecked(protocolChecked);
            collectStyleIds();
            PrefsUtil.putSerializable(this, CERTIFICATION_KEY, certification);
            dirty = true;
        }
    }

    /**
     * Shows nothing on screen. It brings the model fully up to date, including the verify code,
     * right before it is saved as a draft. The refreshSubmitState call also autosaves.
     */
    public void showLoading() {
        refreshSubmitState();
        personalPage = personalPageInput.getText().toString().trim();
        projectName = projectNameInput.getText().toString().trim();
        projectPosition = projectPositionInput.getText().toString().trim();
		projectIntroduction = projectIntroductionInput.getText().toString().trim();
		certification.setTruename(truename);
        certification.setEmail(email);
        certification.setMobile(mobile);
        certification.setProjectName(projectName);
        certification.setProjectPosition(projectPosition);
        certification.setPersonalPage(personalPage);
		certification.setProjectIntroduction(projectIntroduction);
        certification.setProtoChecked(protocolChecked);
        certification.setMobile(mobile);
        certification.setVerifyCode(verifyCode);
        collectStyleIds();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the id is kept in a field, but only this method reads it.
        clickedViewId = v.getId();
        if (clickedViewId == R.id.identity_card_path) {
            Intent intent = new Intent(this, AvatarPickerActivity.class);
            if (this instanceof Activity) {
                ((Activity) this).startActivityForResult(intent, REQUEST_CODE_AVATAR);
                ((Activity) this).overridePendingTransition(R.anim.slide_bottom_show, 0);
			}
		}else if (clickedViewId == R.id.activity_item_ivDelete) {
			// The tag is the index set in refreshWorkViews. The list is persisted and the tiles
			// rebuilt right away, so later tags match the new indices.
			int position = (Integer) v.getTag();
			workPaths.remove(position);
			PrefsUtil.putStringPref(this, WORK_PATHS_KEY, new JSONArray(workPaths).toString());
			refreshWorkViews();
		}else if(clickedViewId == R.id.activity_item_ivImage){
			final int position = (Integer) v.getTag();
			Intent intent = new Intent(this, MultiImgShowActivity.class);
			// The previewer gets the whole list and the tapped index.
			intent.putStringArrayListExtra("photos", workPaths);
			intent.putExtra("position",position);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, 0);

		}else if  (clickedViewId == R.id.get_verify_code) {
			mobile = mobileInput.getText().toString().trim();
			// The countdown starts before the presenter answers; onCodeSent stops it if sending
			// fails.
			if (mobile.matches(MOBILE_PATTERN)) {
				presenter.sendVerifyCode(mobile);
				verifyCodeTimer.start();
			} else {
				ToastUtil.show(null, "手机号码格式有误");
			}
		}else if  (clickedViewId == R.id.ticked) {
			// Toggles the tick image and the flag together, then refreshes so the button and
			// autosave follow.
			if (protocolChecked) {
				protocolButton.setImageResource(R.drawable.ic_unticked);
				protocolChecked = false;
				refreshSubmitState();
			} else {
				protocolButton.setImageResource(R.drawable.ic_ticked);
				protocolChecked = true;
				refreshSubmitState();
			}
		}else if  (clickedViewId == R.id.submit) {
			// Checks run in this order, and each failure shows a toast and returns: name and email
			// formats (only when non-empty), at least five works, personal page format, and
			// introduction length.
			StatUtil.trackEvent(this,"EVENT_CLIKE_ME_ARTIST_SUBMIT");
			if (!TextUtils.isEmpty(truename) && !truename.matches(NAME_PATTERN)) {
				ToastUtil.show(null, "名字格式有误");
				return;
			}
			if (!TextUtils.isEmpty(email) && !Pattern.matches(EMAIL_PATTERN, email)) {
				ToastUtil.show(null, "邮箱格式有误");
				return;
			}
			if (workPaths != null) {
				// For example, four works stops here; the picker also caps the selection at five.
				if (workPaths.size() < 5) {
					ToastUtil.show(null,"作品数量小于5个");
					return;
				}
			}
			personalPage = personalPageInput.getText().toString().trim();
			projectName = projectNameInput.getText().toString().trim();
			projectPosition = projectPositionInput.getText().toString().trim();
			projectIntroduction = projectIntroductionInput.getText().toString().trim();
			if (personalPage.length() > 0) {
				if (personalPage == null || (!personalPage.matches(DOTTED_NAME_PATTERN)) && (!personalPage.matches(URL_PATTERN))) {
					ToastUtil.show(null, "个人主页格式有误");
					return;
				}
				certification.setPersonalPage(personalPage);
			}

			if (projectName != null) {
				certification.setProjectName(projectName);
			}
			if (projectPosition != null) {
				certification.setProjectPosition(projectPosition);
			}
			// The introduction is optional, but a given one must be 2 to 500 characters; a
			// 1-character text is rejected.
			if (projectIntroduction != null && projectIntroduction.length() > 0) {
				if (projectIntroduction.length() < 2 || projectIntroduction.length() > 500) {
					ToastUtil.show(null, "简介需在2-500字内");
					return;
				}
				certification.setProjectIntroduction(projectIntroduction);
			}
			certification.setTruename(truename);
			certification.setEmail(email);
			certification.setMobile(mobile);
			certification.setVerifyCode(verifyCode);
			collectStyleIds();
			// the id card must be uploaded or still uploading; a failed upload has no remote path
			if (TextUtils.isEmpty(certification.getIdentityCardPath()) && idCardRemotePath == null) {
				ToastUtil.show(null, "身份证尚未上传成功");
				return;
			}
			// Deferred so an upload callback can run it. Every failure path and
			// onCertificationResult set it back to null.
			submitAction = new Runnable() {
				@Override
				public void run() {
					presenter.submitCertification(certification);
				}
			};
			loadingDialog.show();
			// The dialog can't be cancelled, so it stays until an upload failure or the
			// certification result dismisses it.
			loadingDialog.setCancelable(false);
			// submit right away if the works and the id card are already uploaded, otherwise after
			// the last upload finishes
			if (worksUploaded) {
				// If the works are done but the id card is still uploading, nothing runs here; the
				// id card's onSuccess runs submitAction instead.
				if (!TextUtils.isEmpty(certification.getIdentityCardPath())) submitAction.run();
			} else if (pendingWorkParams == null) {
				// Starts a fresh batch unless one is running. The batch's success callback runs
				// submitAction.
				uploadWorks(workPaths);
			}
		}else if (clickedViewId==R.id.text_agreement){

			WebViewActivity.open(this,"Mori手帐艺术家协议",WebViewActivity.getArtistAgreementUrl());

		}else if (clickedViewId== R.id.btn_draft){
			// Syncs the model, moves it from the autosave key to the draft key, and closes the
			// screen. It closes even when the model is null.
			StatUtil.trackEvent(this,"EVENT_CLIKE_ME_ARTIST_SAVEINFO");
			if (certification != null) {
				showLoading();
				PrefsUtil.removePref(getApplicationContext(),ArtistCertificationActivity.CERTIFICATION_KEY);
				PrefsUtil.putSerializable(this, DRAFT_KEY, certification);
				ToastUtil.show(null,"成功保存草稿");
			}
			finish();
		}
    }

    /**
     * Collects the ids of the checked types, in typeList order, as strings. It yields an empty
     * array when none are checked or the list hasn't loaded yet.
     */
    protected void collectStyleIds() {
        List<TypeModel> checkTypeList = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).isCheck()) {
                checkTypeList.add(typeList.get(i));
            }
        }
        String[] styles = new String[checkTypeList.size()];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = String.valueOf(checkTypeList.get(i).getId());
        }
        certification.setStyles(styles);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no OK result, so the current image and works stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AVATAR:
                    // When the URI resolves to no path, upload and display are skipped, but the
                    // submit state is still refreshed.
                    idCardLocalPath = FileProviderUtils.getPath(this, data.getData());
                    if (idCardLocalPath != null) {
                        idCardFile = new File(idCardLocalPath);
                        uploadIdCard(idCardFile);
                        idCardView.setPadding(0, 0, 0, 0);
                        idCardView.setBackgroundResource(R.drawable.bg_template_image);
                        ImageLoader.getInstance(this).displayImage(idCardLocalPath, idCardView);
                    }
                    refreshSubmitState();
                    break;
				case REQUEST_CODE_WORKS:
					// The picker returns the whole selection, which replaces the list instead of
					// adding to it. It is then persisted and uploaded again as one new batch.
					final ArrayList<String> paths = data.getStringArrayListExtra("select_result");
					workPaths.clear();
					workPaths.addAll(paths);
					PrefsUtil.putStringPref(this, WORK_PATHS_KEY, new JSONArray(workPaths).toString());
					refreshWorkViews();
					uploadWorks(workPaths);
					break;
            }
        }
    }

    /**
     * Rebuilds every tile from workPaths, tagging each image and delete view with its index for
     * onClick. The add tile goes last only while there are fewer than five works; for example, 3
     * works gives 3 tiles plus the add tile, and 5 gives none.
     */
    private void refreshWorkViews() {
        worksLayout.removeAllViews();
        for(int i=0; i<workPaths.size(); i++){
            View item = inflater.inflate(R.layout.gridview_item, worksLayout, false);
            final ImageView workView = item.findViewById(R.id.activity_item_ivImage);
            workView.setTag(i);
            workView.setClickable(true);
            workView.setOnClickListener(this);
            ImageLoader.getInstance(this).displayImage(workPaths.get(i), workView);

            final View deleteView = item.findViewById(R.id.activity_item_ivDelete);
            deleteView.setTag(i);
            deleteView.setClickable(true);
            deleteView.setOnClickListener(this);

            item.setClickable(true);
            worksLayout.addView(item);
        }
        refreshSubmitState();
        if(workPaths.size()<5){
            worksLayout.addView(addWorkItemView);
        }
    }

    /**
     * Shows each style type as a TextView inflated from R.layout.tv with the type's name.
     */
    class StyleTagAdapter extends com.zhy.view.flowlayout.TagAdapter<TypeModel> {
        public StyleTagAdapter(List<TypeModel> datas) {
            super(datas);
        }

        @Override
        public View getView(com.zhy.view.flowlayout.FlowLayout parent, int position, TypeModel type) {
            TextView textView = (TextView) inflater.inflate(R.layout.tv, parent, false);
            textView.setText(type.getName());
            return textView;
        }
    }

	/**
	 * The source extra decides in onCreate whether the autosave or the draft is restored.
	 */
	public static void start(Context context,String source){
		Intent intent = new Intent(context,ArtistCertificationActivity.class);
		intent.putExtra("source",source);
		context.startActivity(intent);
	}

	/**
	 * Leaves at once when nothing was autosaved in this session. Otherwise it asks first: cancel
	 * removes the autosave and writes null as the draft, and save stores the synced model as the
	 * draft.
	 */
	public void onBackButtonClicked(View view) {
		if (certification != null && dirty) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage("是否保存你的申请资料？");
			dialog.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (certification != null) certification = null;
					PrefsUtil.removePref(getApplicationContext(), ArtistCertificationActivity.CERTIFICATION_KEY);
					PrefsUtil.putSerializable(ArtistCertificationActivity.this, DRAFT_KEY, null);
					dialog.dismiss();
					finish();
				}
			}).setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLoading();
					PrefsUtil.removePref(getApplicationContext(), ArtistCertificationActivity.CERTIFICATION_KEY);
					PrefsUtil.putSerializable(ArtistCertificationActivity.this, DRAFT_KEY, certification);
					finish();
				}
			}).show();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same save prompt; the view argument is unused
		// there.
		onBackButtonClicked(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for every watched field, the optional ones too, and recomputes formValid from the
        // four required fields alone.
        boolean truenameFilled = (truenameInput.getText().toString().trim().length() > 0);
    	boolean emailFilled = (emailInput.getText().toString().trim().length() > 0);
		boolean mobileFilled = (mobileInput.getText().toString().trim().length() > 0);
		boolean verifyCodeFilled = (verifyCodeInput.getText().toString().trim().length() > 0);
		// only enable the button while no countdown is running
		if (TextUtils.equals(verifyCodeButton.getText(), "发送验证码")){
			verifyCodeButton.setEnabled(mobileFilled);
		}
		// Both branches refresh, so after onCreate every keystroke autosaves.
		if (truenameFilled && emailFilled && mobileFilled && verifyCodeFilled) {
            formValid = true;
			refreshSubmitState();
        } else {
			formValid = false;
            refreshSubmitState();
		}
    }

	@Override
	public void afterTextChanged(Editable s) {

    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


	@Override
	public void onRefresh2(List<TypeModel> types) {
        // Appends the loaded types and only now creates the adapter, which restoreStyles needs for
        // setSelectedList.
        typeList.addAll(types);
		styleAdapter = new StyleTagAdapter(typeList);
		styleFlowLayout.setAdapter(styleAdapter);
        restoreStyles();
    }

	@Override
	public void onRefreshError(String message, int code) {
		ToastUtil.show(this, message);

	}

	@Override
	public void onCodeSent(boolean succ) {
        // On failure it runs the timer's finish step at once and cancels further ticks, so the
        // user can ask for a new code without waiting.
        if (!succ) {
            ToastUtil.show(null, "验证码获取失败");
            verifyCodeTimer.onFinish();
            verifyCodeTimer.cancel();
        }
	}

	@Override
	public void onCertificationResult(boolean succ, ArtistCertificationModel result, String message) {
        // Cleared on both outcomes, so a late upload callback can't submit a second time.
        submitAction = null;
        if (succ) {
			// On success the synced model is kept as the draft, the autosave removed, and the
			// authenticating screen opened. On failure the form stays open for another try.
			StatUtil.trackEvent(this,"EVENT_CLIKE_ME_ARTIST_SUBMIT_SUCESS");
            showLoading();
            PrefsUtil.removePref(getApplicationContext(),ArtistCertificationActivity.CERTIFICATION_KEY);
            PrefsUtil.putSerializable(this, DRAFT_KEY, certification);
            ArtistAuthenticatingActivity.start(this);
			finish();
        } else {
			StatUtil.trackEvent(this,"EVENT_CLIKE_ME_ARTIST_SUBMIT_FAIL");
			loadingDialog.dismiss();
			ToastUtil.show(null, message);
        }
    }

    /**
     * Records the local path and clears any remote path, so submit waits for this upload. It then
     * uploads under a unique key in the user's privacy folder. remotePath is captured so callbacks
     * can tell whether a newer card replaced this one. For example, if card A is replaced by card
     * B before A finishes, A's success no longer matches idCardRemotePath and records nothing.
     */
    private void uploadIdCard(final File file) {
        certification.setIdcardLocalPath(file.getAbsolutePath());
        certification.setIdentityCardPath(null);
        int uid = ApiManager.getUserSession().getUid();
        idCardRemotePath = ApiUrls.getResUrl() + "user/" + uid + "/privacy/idcard_" + DensityUtil.uniqueId() + ".jpg";
        final String remotePath = idCardRemotePath;
        uploadTask = UploadService.getInstance().upload3(idCardRemotePath, file, true, new UploadService.UploadCallback() {
            @Override
            public void onSuccess(String key) {
                // only the most recent card's upload records its path
                if (TextUtils.equals(remotePath, idCardRemotePath)) {
                    certification.setIdentityCardPath(remotePath);
                    // a submit made during this upload fires once the works are uploaded too
                    if (worksUploaded && submitAction != null) submitAction.run();
                }
            }

            @Override
            public void onError(String key, String message, Object obj) {
                // Only a failure of the current card clears its key and cancels a waiting submit.
                // An older upload's failure leaves the newer one alone.
                if (TextUtils.equals(remotePath, idCardRemotePath)) {
                    idCardRemotePath = null;
                    loadingDialog.dismiss();
                    submitAction = null;
                }
                CustomDialog dialog = new CustomDialog(ArtistCertificationActivity.this);
                dialog.setMessage("身份证上传失败");
                dialog.setPositiveButton(getString(R.string.text_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying calls uploadIdCard again, which makes a fresh key and makes it
                        // the current one.
                        uploadIdCard(file);
                    }
                });
                dialog.setNegativeButton(R.string.text_cancel, null);
                dialog.show();
            }

            @Override
            public void onProgress(String key, float percent) {

            }
        });

    }

    /**
     * Uploads every path as one batch, each under a unique key. The batch's own param list is
     * stored as pendingWorkParams, and both callbacks compare it by reference so that results of
     * replaced batches are ignored.
     */
    private void uploadWorks(List<String> paths) {
        int uid = ApiManager.getUserSession().getUid();
        final List<UploadParam> params = new ArrayList<>();
        for(int i=0; i<paths.size(); i++){
            String workRemotePath = ApiUrls.getResUrl() + "user/" + uid + "/privacy/work_" + DensityUtil.uniqueId() + ".jpg";
            params.add(new UploadParam(workRemotePath, paths.get(i)));
        }
        worksUploaded = false;
        pendingWorkParams = params;
        uploadTask = UploadService.getInstance().uploadBatch(params, new HttpService.ResponseCallback<List<UploadParam>>() {
            @Override
            public HttpService.RequestHandle onSuccess(List<UploadParam> uploadParams) {
                // a newer batch has replaced this one
                if (params != pendingWorkParams) return null;
                pendingWorkParams = null;
                // an empty result means no upload failed
                if(uploadParams.size() == 0) {
                    // Joins each param's name, in batch order, into a JSON array string; for
                    // example names n1 and n2 give ["n1","n2"].
                    StringBuffer worksArray = new StringBuffer("[");
                    loadingDialog.dismiss();
                    LogHelper.log("我的作品全部上传成功","我的作品全部上传成功");
                    for (int i=0; i<params.size(); i++){
                        if(i == params.size()-1){
                            worksArray.append("\"");
                            worksArray.append(params.get(i).name);
                            worksArray.append("\"");
                        } else {
                            worksArray.append("\"");
                            worksArray.append(params.get(i).name);
                            worksArray.append("\",");
                        }
                    }
                    worksArray.append("]");
                    certification.setWorks(worksArray.toString());
                    // Runs only when submit was pressed before this batch finished and the id card
                    // is uploaded. Otherwise the works are simply marked as uploaded.
                    if (submitAction != null && !TextUtils.isEmpty(certification.getIdentityCardPath())) submitAction.run();
                    // Set after the submit check, so an id card that finishes later sees the works
                    // done and runs submitAction itself.
                    worksUploaded = true;
                } else {
                    // One failed item fails the whole batch. worksUploaded stays false and
                    // pendingWorkParams is null, so the next submit starts a new batch.
                    loadingDialog.dismiss();
                    submitAction = null;
                    ToastUtil.show(null, "作品上传失败");
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorInfo, int statusCode) {
                // Ignores errors from a batch that a newer one replaced.
                if (params != pendingWorkParams) return null;
                pendingWorkParams = null;
                LogHelper.log("艺术家认证申请失败",errorInfo);
                loadingDialog.dismiss();
                submitAction = null;
                ToastUtil.show(null, "作品上传失败");
                return null;
            }
        }, new UploadService.UploadProgressListener() {
            @Override
            public void onProgress(UploadService.UploadTask task, UploadService.UploadProgress progress) {

            }
        });
    }

}

/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, age, location,
 * description, tags, blood type and school. onCreate either waits behind a login dialog or reads
 * the session user at once, and showLoading then draws the cached user and asks the session to
 * refresh it, redrawing when the reply arrives. Edits go through a picker dialog or a child
 * activity whose result returns in onActivityResult. Each one updates the shared user object and
 * is sent to the server, mostly through saveFieldWithCallback, which also records the change in
 * resultInfo for finish to hand back. Registering on EventBus in onCreate and unregistering in
 * onDestroy lets tag and user events from other screens update this one.
 */
package com.obdedex.com.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.picker.AddressPickerDialog;
import com.obdedex.com.account.picker.BloodTypePickerDialog;
import com.obdedex.com.account.picker.DatePickerDialog;
import com.obdedex.com.account.model.PersonTabels;
import com.obdedex.com.account.model.School;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.photopick.PhotoCropActivity;
import com.obdedex.com.common.widget.flowlayout.FlowLayout;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Profile editor screen; most handlers need the user field to be set, and several re-read it from
 * the session or close the screen when it is missing.
 */
public class ProfileActivity extends BaseActivity2 {

    /**
     * Request codes matched in onActivityResult; each must differ from the others so that results
     * are routed to the right branch.
     */
    private static final int REQUEST_SET_NICKNAME = 1203;
    private static final int REQUEST_SET_DESC = 1204;
    public static final int REQUEST_PICK_AVATAR = 1201;
    private static final int REQUEST_SET_TAGS = 1205;
    public static final int REQUEST_CROP_AVATAR = 1202;
    /**
     * The session user being shown and edited; handlers change it in place before saving, and the
     * login callback, showLoading and the UserModel event replace it.
     */
    private UserModel user;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView genderText;
    private TextView locationText;
    private TextView introText;
    private Dialog genderDialog;
    /**
     * Temp file made in cropAvatar and read back when the crop result arrives; it is the path of
     * the image that gets uploaded.
     */
    private File cropFile;
    private TextView ageText;
    /**
     * Handle of the avatar upload in flight; it is cancelled in onDestroy or when the progress
     * dialog is cancelled, and the cancel listener then sets it to null.
     */
    private HttpService.RequestHandle uploadRequest;
    private DatePickerDialog ageDialog;
    private AddressPickerDialog locationDialog;
    private FlowLayout tagLayout;
    private ProgressDialog progressDialog;
    /**
     * Field name mapped to new value for each save made through saveFieldWithCallback; a field
     * saved twice keeps only its last value.
     */
    private HashMap<String, Object> resultInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_profile);
        // Registered before any other setup so that events posted while this screen is open are
        // delivered; onDestroy unregisters.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog(this);
        bloodText=(TextView)findViewById(R.id.text_blood);
        nameText = (TextView) findViewById(R.id.textUserName);
        genderText = (TextView) findViewById(R.id.textGender);
        ageText = (TextView) findViewById(R.id.textAge);
        locationText = (TextView) findViewById(R.id.textLocation);
        introText = (TextView) findViewById(R.id.textIntro);
        tagLayout = (FlowLayout) findViewById(R.id.tagLayout);
        avatarImage = (ImageView) findViewById(R.id.avatarImage);
        schoolText=(TextView)findViewById(R.id.text_school);
        resultInfo = new HashMap<String, Object>();
        tabDescText=(TextView)findViewById(R.id.text_tab_des);
        bloodRedView=findViewById(R.id.blood_type_red_view);
        personalLabelRedView=findViewById(R.id.personal_label_red_view);
        schoolRedView=findViewById(R.id.school_red_view);

        // Each red dot follows a flag kept by SettingRedDots; the matching click handler clears
        // the flag and hides the dot.
        bloodRedView.setVisibility(SettingRedDots.isBloodTypeRedDot(this)?View.VISIBLE:View.GONE);
        personalLabelRedView.setVisibility(SettingRedDots.isPersonalTableRedDot(this)?View.VISIBLE:View.GONE);
        schoolRedView.setVisibility(SettingRedDots.isSchoolTypeRedDot(this)?View.VISIBLE:View.GONE);
        ViewGroup viewGroup= (ViewGroup) findViewById(R.id.content);
        // Children of the content container that carry a String tag are checked with
        // ShareUtil.canShowButtons using that tag, and rows it rejects are hidden; children
        // without a String tag stay as laid out.
        for (int i = 0; i <viewGroup.getChildCount() ; i++) {

            View view=viewGroup.getChildAt(i);
            if ((view.getTag() instanceof String) && !ShareUtil.canShowButtons(ProfileActivity.this,
                    (String) view.getTag())) {
                view.setVisibility(View.GONE);
            }
        }

        // The code treats a non-null dialog as "sign-in needed" and defers loading to the
        // Runnable, which runs after sign-in; a null return falls through to read the session
        // directly.
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                user = ApiManager.getUserSession().getUser();
                showLoading();
            }
        });
        if (dialog !=null){
            // Cancelling the login dialog closes the screen, so the views are never drawn without
            // a user.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProfileActivity.this.finish();
                }
            });
            return;
        }
        // With no user in the session, the views keep their layout defaults and no refresh is
        // requested.
        user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return;
        }
        showLoading();
    }

    /**
     * Draws the cached user first so the screen is filled at once, then shows the progress dialog
     * and asks the session to refresh. The callback redraws from the user field and dismisses the
     * dialog without examining error.
     */
    private void showLoading() {
        user = ApiManager.getUserSession().getUser();
        refreshViews();
        showProgress();
        final HttpService.RequestHandle requestHandle = ApiManager.getUserSession().refreshUserInfo(new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String error) {
                refreshViews();
                progressDialog.dismiss();
                return null;
            }
        });
        // Set after showProgress, which clears any earlier listener, so backing out of the dialog
        // cancels only this refresh.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestHandle != null) {
                    requestHandle.cancel();
                }
            }
        });
    }

    /**
     * Clears the cancel listener so one left over from an earlier refresh or upload cannot fire
     * for a request that has ended; callers that need cancelling install their own afterwards.
     */
    private void showProgress() {
        progressDialog.show();
        progressDialog.setOnCancelListener(null);
    }

    /**
     * Always reports RESULT_OK with the map of changed fields, which is empty when nothing was
     * saved, including when login was cancelled. The exit animation is applied after super.finish.
     */
    @Override
    public void finish() {

        Intent intent = new Intent();
        intent.putExtra("info", resultInfo);
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);

    }

    /**
     * Expects user to be non-null; each show method reads its field from it.
     */
    private void refreshViews() {
        showAvatar(user.getThumbDisplay());
        nameText.setText(user.getNickname());
        genderText.setText(user.getGenderDisplay());
        ageText.setText(user.getAge());
        showLocation();
        showDescription();
        showTagChips();
        showTags();
        showBlood();
        showSchool();
    }

    /**
     * Builds "name-major-start" from the first school entry. For example, name "X Univ", major
     * "Math" and time "2015-2019" give "X Univ-Math-2015", and an empty name with major "Math"
     * gives "-Math". A null or empty list leaves the text unchanged.
     */
    private void showSchool() {
        List<School> school=user.getSchool();
        if(school==null) return;
        if(school.size()==0)return;
        School schools=school.get(0);
        ToastUtil.show(null,schools.toString());
        String name="";
       if(schools!=null){

           if(!TextUtils.isEmpty(schools.getSchoolName())) name+=schools.getSchoolName();
           if(!TextUtils.isEmpty(schools.getSchoolMajor())) name+="-"+schools.getSchoolMajor();
           String prop=schools.getSchoolTime();
           if(!TextUtils.isEmpty(prop)) {
               // Only the part before the first dash of the school time is kept; a time with no
               // dash is used whole.
               String props[]=prop.split("-");
               if(props.length>=1){
                   name+="-"+props[0];
               }
           }

       }
        schoolText.setText(name);
    }

    /**
     * Maps stored blood codes to display labels. An unrecognised code leaves the text as it was
     * but still applies the dark colour, while an empty code changes neither.
     */
    private void showBlood() {
       if(!TextUtils.isEmpty(user.getBlood())){
           String blood=user.getBlood();
           if(blood.equals("A")){
               bloodText.setText("A型");
           }else if (blood.equals("B")){
               bloodText.setText("B型");
           }else if(blood.equals("O")){
               bloodText.setText("O型");
           }else if(blood.equals("AB")){
               bloodText.setText("AB型");
           }else if(blood.equals("Rh")){
               bloodText.setText("Rh型");
           }else if(blood.equals("none")){
               bloodText.setText("未解之谜");
           }
           bloodText.setTextColor(Color.parseColor("#4E4E4E"));
       }
    }

    /**
     * The text is cleared first, so it stays empty when there are no tags. One tag shows its name;
     * two or more show the first two joined by "、" with "等" after them, e.g. Music, Travel, Food
     * gives "Music、Travel等".
     */
    private void showTags() {

        List<TagModel> tagModels = user.getTagModels();
        tabDescText.setText("");
        if(tagModels!=null&&tagModels.size()>0){

            if(tagModels.size()==1){
                tabDescText.setText(tagModels.get(0).getName());
                tabDescText.setTextColor(Color.parseColor("#4E4E4E"));
            }else if(tagModels.size()>=2){

                TagModel tag1=tagModels.get(0);
                TagModel tag2=tagModels.get(1);

                String desc=tag1.getName()+"、"+tag2.getName()+"等";

                tabDescText.setText(desc);
                tabDescText.setTextColor(Color.parseColor("#4E4E4E"));
            }
        }
    }

    private void showLocation() {
        locationText.setText(user.getLocation());
        locationText.setTextColor(Color.parseColor("#4E4E4E"));
    }

    private void showDescription() {
        String desc = user.getDescription();
        // A null or empty description falls back to the default text resource.
        if (TextUtils.isEmpty(desc)) {
            desc = getString(R.string.text_default_artist_desc);
        }
        introText.setText(desc);
    }

    /**
     * Rebuilds every chip on each call; removeAllViews keeps repeat calls after tag edits from
     * adding duplicates. The chips are disabled and not clickable, so they only display.
     */
    private void showTagChips() {
        if (tagLayout == null) {
            return;
        }
        List<TagModel> mSelectedTags = user.getTagModels();
        tagLayout.removeAllViews();
        if (mSelectedTags != null) {
            for (TagModel tag : mSelectedTags) {
                TextView chip = (TextView) getLayoutInflater().inflate(
                        R.layout.view_project_tag_item, tagLayout, false);
                chip.setEnabled(false);
                chip.setText(tag.getName());
                chip.setClickable(false);
                tagLayout.addView(chip);
            }
        }
    }

    /**
     * 显示头像
     */
    protected void showAvatar(String url) {
        // noCache asks the loader not to reuse a cached image, so the view shows the current
        // thumb.
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.noCache = true;
        ImageLoaderFactory.get(this).display(url, avatarImage, options);
    }

    /**
     * Saves with a handler that ignores the result, so server errors on non-tag fields are not
     * shown.
     */
    private void saveField(String field, Object value) {
        saveFieldWithCallback(field, value, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String error) {
                return null;
            }
        });
    }

    /**
     * The change is recorded in resultInfo and the user is saved locally before any network call,
     * so both hold the new value even if the request fails. Tags go through updateTags, which is
     * passed no data here, and the given callback is not called on that path.
     */
    private void saveFieldWithCallback(String field, Object value, ResponseHandler<String> callback) {
        resultInfo.put(field, value);
        ApiManager.getUserSession().saveUser(user);
        if ("tags".equals(field)) {
            ApiManager.getUserSession().updateTags(new ResponseHandler<String>() {
                @Override
                public HttpService.RequestHandle handle(String error) {
                    if (error != null) {
                        ToastUtil.showToast(ProfileActivity.this, error);
                    }
                    return null;
                }
            });
        } else {
            // Other fields send a one-entry map, e.g. {"gender": value}, and the callback receives
            // the reply.
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put(field, value);
            ApiManager.getUserSession().updateUserInfo(dataMap, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; for OK results data is read without a null
        // check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_AVATAR:
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropAvatar(uri);
                    }
                    break;
                // A bitmap extra, if present, is shown at once; the image from cropFile then
                // replaces it and is uploaded.
                case REQUEST_CROP_AVATAR:
                    // 本地显示
                    final Bitmap bitmap = data.getParcelableExtra("data");
                    if (bitmap != null) {
                        avatarImage.setImageBitmap(bitmap);
                    }

                    final File file = cropFile;
                    if (file != null) {
                        avatarImage.setImageURI(Uri.fromFile(file));
                        uploadAvatar(file);
                    }
                    break;
                // Only the label and the in-memory user change here; nothing goes through
                // saveField or resultInfo.
                case REQUEST_SET_NICKNAME:
                    String name = data.getStringExtra("data");
                    nameText.setText(name);
                    user.setNickname(name);
                    break;
                case REQUEST_SET_DESC:
                    String desc = data.getStringExtra("data");
                    user.setDescription(desc);
                    showDescription();
                    saveField("description", desc);
                    break;
                // Both the tag picker and onTabelClick use this code, so either screen's result
                // lands here when it returns a "data" list; a missing list changes nothing.
                case REQUEST_SET_TAGS:
                    ArrayList<TagModel> tags = data.getParcelableArrayListExtra("data");
                    if (tags != null) {
                        user.setTagModels(tags);
                        showTagChips();
                        saveField("tags", tags);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // An avatar upload still in flight is cancelled before teardown.
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The storage key joins the image base URL, "user/", the user id and "avatar_<current
     * millis>.jpg", so each upload, including a retry, gets a new URL. Progress is posted through
     * avatarImage so the dialog text is set on the UI thread, e.g. 42.6 shows "43%".
     */
    private void uploadAvatar(final File file) {
        if (user == null) return;
        final String storageTo = ApiUrls.getImgUrl()+"user/" + user.getId() + "/avatar_"+ System.currentTimeMillis()+".jpg";
        showProgress();
        uploadRequest = UploadService.getInstance().upload3(storageTo, file, true, new UploadService.UploadCallback() {
            @Override
            public void onProgress(String key, final float progress) {
                avatarImage.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(Math.round(progress) + "%");
                    }
                });
            }

            @Override
            public void onSuccess(String key) {
                progressDialog.dismiss();
                user.setThumb(storageTo);
                saveField("thumb", user.getThumb());
                showAvatar(user.getThumbDisplay());
            }

            @Override
            public void onError(String key, String error, Object extra) {
                progressDialog.dismiss();
                CustomDialog dialog = new CustomDialog(ProfileActivity.this);
                dialog.setMessage(getString(R.string.msg_upload_avatar_fialed));
                dialog.setNeutralButton(getString(R.string.text_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadAvatar(file);
                    }
                });
                dialog.setPositiveButton(R.string.text_cancel, null);
                dialog.show();
            }
        });
        // Installed after the upload starts, replacing the null listener left by showProgress.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadRequest != null) {
                    uploadRequest.cancel();
                }
                uploadRequest = null;
            }
        });
        // A null handle means the upload never started, so the progress dialog is closed and a
        // toast explains why.
        if (uploadRequest == null) {
            // 初始化失败了
            ToastUtil.showToast(this, getString(R.string.msg_failed_init_upload_params));
            progressDialog.dismiss();
        }
    }

    /**
     * The temp file is created before the crop screen opens, and its Uri is passed as "out" with a
     * 200 by 200 size; cropFile keeps it for the crop result branch.
     */
    private void cropAvatar(Uri uri) {
        Intent intent = new Intent(this, PhotoCropActivity.class);
        intent.setData(uri);
        File dir = com.jaiky.imagespickers.utils.FileUtils.createTmpFile(this, "/temp");
        cropFile = dir;
        intent.putExtra("out", Uri.fromFile(dir));
        intent.putExtra("width", 200);
        intent.putExtra("height", 200);
        startActivityForResult(intent, REQUEST_CROP_AVATAR);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    /**
     * The picked image returns as REQUEST_PICK_AVATAR, which leads to cropAvatar and then to
     * uploadAvatar.
     */
    public void onSetAvatarClicked(View view) {
        startActivityForResult(new Intent(this, AvatarPickerActivity.class), REQUEST_PICK_AVATAR);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    /**
     * Re-reads the session user if the field is empty; if there is still none, the screen closes
     * instead of opening the editor.
     */
    public void onSetNickClicked(View view) {
        if (user == null) {
            user = ApiManager.getUserSession().getUser();
        }
        if (user == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, SetNickNameActivity.class);
        intent.putExtra("data", user.getNickname());
        startActivityForResult(intent, REQUEST_SET_NICKNAME);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    public void onSetAgeClicked(View view) {
        if (user == null) {
            user = ApiManager.getUserSession().getUser();
        }
        if (user == null) {
            finish();
            return;
        }
        // The dialog and its listener are built once and reused. The listener sets both age and
        // birthday on the user, saves only "birthday", and shows the new age at once while the
        // callback closes the progress dialog.
        if (ageDialog == null) {
            ageDialog = new DatePickerDialog(ProfileActivity.this);
            ageDialog.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int age = ageDialog.getAge();

                    user.setAge(age + "");
                    user.setBirthday(ageDialog.getDate());

                    progressDialog.show();
                    saveFieldWithCallback("birthday", user.getBirthday(), new ResponseHandler<String>() {
                        @Override
                        public HttpService.RequestHandle handle(String error) {
                            progressDialog.dismiss();
                            if (error != null){
                                ageText.setText(user.getAge());
                            }
                            return null;
                        }
                    });
                    ageText.setText(user.getAge());

                }
            });
        }
        // Preset to the current birthday each time, so the picker opens on the stored date.
        ageDialog.setDate(user.getBirthday());
        ageDialog.show();
    }

    public void onSetGenderClicked(View view) {
        // Built once. Female and male share one listener that takes the gender code from the
        // clicked view's tag and ignores the click when there is no user.
        if (genderDialog == null) {
            genderDialog = new BottomCardDialog(this);
            genderDialog.setContentView(R.layout.dialog_select_gender);
            genderDialog.findViewById(R.id.genderCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderDialog.dismiss();
                }
            });
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gender = v.getTag().toString();
                    if (user == null) {
                        return;
                    }
                    user.setGender(gender);
                    genderText.setText(user.getGenderDisplay());
                    saveField("gender", gender);
                    genderDialog.dismiss();
                }
            };
            genderDialog.findViewById(R.id.genderFemale).setOnClickListener(listener);
            genderDialog.findViewById(R.id.genderMale).setOnClickListener(listener);
        }
        genderDialog.show();
    }

    public void onSetLocationClicked(View view) {
        if (locationDialog == null) {
            // Built once; on confirm, the dashed address is stored on the user, shown and saved as
            // "location".
            locationDialog = new AddressPickerDialog(ProfileActivity.this);
            locationDialog.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String address = locationDialog.getAddressWithDashes();
                    user.setLocation(address);
                    showLocation();
                    saveField("location", address);
                }
            });
        }
        // Preset to the stored location each time the dialog opens.
        locationDialog.setAddress(user.getLocation());
        locationDialog.show();
    }

    /**
     * Same guard as the nickname editor: the user is re-read, or the screen closes if none exists.
     */
    public void onSetDescClicked(View view) {
        if (user == null) {
            user = ApiManager.getUserSession().getUser();
        }
        if (user == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, SetDescActivity.class);
        intent.putExtra("data", user.getDescription());
        startActivityForResult(intent, REQUEST_SET_DESC);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    public void onSetTagsClicked(View view) {
        if (user == null) {
            user = ApiManager.getUserSession().getUser();
        }
        if (user == null) {
            finish();
            return;
        }
        // Current tags are sent as a new ArrayList so they can travel as a Parcelable extra; with
        // no tags the extra is omitted.
        Intent intent = new Intent(this, TagPickerActivity.class);
        intent.putExtra("title", getString(R.string.text_title_modify_tag));
        intent.putExtra("doneText", getString(R.string.text_save));
        intent.putExtra("showBackButton", true);
        List<TagModel> tags = user.getTagModels();
        if (tags != null) {
            intent.putParcelableArrayListExtra("data", new ArrayList<TagModel>(tags));
        }
        startActivityForResult(intent, REQUEST_SET_TAGS);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Label for the blood type; a local variable in the picker listener shadows it, hence the
     * qualified access there.
     */
    TextView bloodText;
    /**
     * Handle of the blood type update in flight; the response handler sets it back to null.
     */
    private HttpService.RequestHandle pendingBloodRequest; // 保存用户选择的血型
    private BloodTypePickerDialog bloodDialog;
    /**
     * Logs the click, clears the red dot the first time, and builds the picker once. Its listener
     * sends the chosen code as "blood" straight through updateUserInfo, so the change skips
     * resultInfo and the local user save, and the label changes only after a reply without error.
     */
    public void onBloodTypeClick(View view){
        StatUtil.trackEvent(null,"EVENT_CLICK_ME_PROFILE_BLOOD");
        if(bloodRedView.getVisibility()==View.VISIBLE){
            SettingRedDots.clearBloodTypeRedDot(this);
            bloodRedView.setVisibility(View.GONE);
        }
        if(bloodDialog==null){
             bloodDialog=new BloodTypePickerDialog(this);
            bloodDialog.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String blood=bloodDialog.getSelectedValue();
                    // The display label for the chosen type, shown on success through
                    // ProfileActivity.this.bloodText.
                    final String bloodText=bloodDialog.getSelectedType();
                    if(blood!=null){
                        ToastUtil.show(null,blood);
                        HashMap<String,Object> map=new HashMap<>();
                        ProgressDialog mProgress=new ProgressDialog(ProfileActivity.this);
                        map.put("blood",blood);
                        pendingBloodRequest = ApiManager.getUserSession().updateUserInfo(map,new ResponseHandler<String>() {
                            @Override
                            public HttpService.RequestHandle handle(String error) {
                                pendingBloodRequest=null;
                                if(error!=null){
                                    ToastUtil.showToast(ProfileActivity.this, error);
                                    return null;
                                }
                                ProfileActivity.this.bloodText.setText(bloodText);
                                ProfileActivity.this.bloodText.setTextColor(Color.parseColor("#4E4E4E"));
                                return null;
                            }
                        });
                        // A null handle means the request was not sent, so nothing is left to wait
                        // for.
                        if(pendingBloodRequest==null){
                            // 请求未能发出
                            mProgress.dismiss();
                            return;
                        }
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (pendingBloodRequest != null) {
                                    pendingBloodRequest.cancel();
                                }
                            }
                        });
                    }
                }
            });

        }
        bloodDialog.show();
    }


 /**
  * Summary line of the chosen tags; showTags and the SelectedTagsEvent handler both write it.
  */
 TextView tabDescText;//标签描述
 private View bloodRedView;//血型标签
 private View personalLabelRedView;//个人标签
 private View schoolRedView;//学校信息

    /**
     * Opens the personal tag screen under REQUEST_SET_TAGS; its selection also arrives here as a
     * SelectedTagsEvent.
     */
    public void onTabelClick(View view){
        /**
         * 个人标签
         */
        StatUtil.trackEvent(null,"EVENT_CLICK_ME_PROFILE_TAG");
        if(personalLabelRedView.getVisibility()==View.VISIBLE){
            SettingRedDots.clearPersonalTableRedDot(this);
            personalLabelRedView.setVisibility(View.GONE);
        }
        startActivityForResult(new Intent(this, PersonalTabelActivity.class),REQUEST_SET_TAGS);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }
    /**
     * Copies the selected tags in the map's key iteration order and writes the same
     * one-or-two-name summary as showTags. Unlike showTags, an empty selection leaves the text as
     * it was.
     */
    @Subscribe
    public void getTabInfo(PersonalTabelActivity.SelectedTagsEvent event) {
        /**
         * 显示已经选择的个人标签
         */
        Map<Integer, PersonTabels.PersonTabel> selectedTagsArray1 =event. getSelectedTags();
        List<PersonTabels.PersonTabel> selectedTagsArray = new ArrayList<PersonTabels.PersonTabel>();
        for (Integer key:selectedTagsArray1.keySet()) {
            PersonTabels.PersonTabel tag=selectedTagsArray1.get(key);
            Log.i("BaseActivity", "onDoneClick: "+tag.getName()+"------"+tag.getId());
            selectedTagsArray.add(tag);
        }
        if(selectedTagsArray.size()>0){
            if(selectedTagsArray.size()==1){
                PersonTabels.PersonTabel tag=selectedTagsArray.get(0);
                tabDescText.setText(tag.getName());
                tabDescText.setTextColor(Color.parseColor("#4E4E4E"));
            }else if(selectedTagsArray.size()>=2){
                PersonTabels.PersonTabel tag1=selectedTagsArray.get(0);
                PersonTabels.PersonTabel tag2=selectedTagsArray.get(1);
                String desc=tag1.getName()+"、"+tag2.getName()+"等";
                tabDescText.setText(desc);
                tabDescText.setTextColor(Color.parseColor("#4E4E4E"));
            }
        }

    }

    /**
     * Logs the click and clears the school red dot before opening the editor; school changes come
     * back through the UserModel event, not onActivityResult.
     */
    public void onSchoolClick(View view){
        /**
         * 学校信息
         */
        StatUtil.trackEvent(null,"EVENT_CLICK_ME_PROFILE_SCHOOL");
        if(schoolRedView.getVisibility()==View.VISIBLE){
            SettingRedDots.clearSchoolTypeRedDot(this);
            schoolRedView.setVisibility(View.GONE);
        }
        EditSchoolInfoAcitivity.launch(this);
    }
    /**
     * A posted UserModel replaces the shown user, but only the school line is redrawn; a null
     * event is ignored.
     */
    @Subscribe
    public void getTabInfo(UserModel user) {
        /**
         * 获取刷新用户消息
         */
        if(user!=null){
            this.user=user;
            showSchool();
        }

    }
    /**
     * Label for the first school entry, filled by showSchool.
     */
    private TextView schoolText;
}

/*
 * Drives a single screen that either creates a new book (plain or shared) or edits an existing one
 * passed in the launching intent under "book". onCreate resolves the book in initBook, then hands
 * it to a BookEditPresenter, which calls back through the BookEditView methods (showCover,
 * showMembers, showBook, onBookSaved, onDeleted and the error hooks) as loads and saves finish.
 * Privacy, cover, topic and member sub-screens return through onActivityResult, which updates the
 * book or the pending cover parameters before the user confirms. Cover-relative view sizes are
 * computed once after the first layout pass, from the frame's width.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.myevents.bookedit.BookEditPresenter;
import com.obdedex.com.myevents.cover.CoverConfig;
import com.obdedex.com.myevents.sharebook.MemberViews;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.ShareBookTopic;
import com.obdedex.com.myevents.sharebook.ui.BookMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.RemoveMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.TransferPermissionActivity;
import com.obdedex.com.myevents.ui.BookTopicSelectActivity;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateNewBookActivity extends ButterKnifeActivity implements BookEditPresenter.BookEditView {

    /**
     * Static, so the value written by launch or launchForResult stays "setting" for every later
     * launch in the same process, including launchNew and launchShareForResult;
     * onChangeCoverClicked forwards it to the cover screen.
     */
    private static String commingFromCreateBook = "COMMING_FROM_CREATE_BOOK";
    /**
     * Request codes 101, 10, 11 and 2 are all distinct, so onActivityResult can tell each
     * sub-screen's result apart by requestCode alone.
     */
    private static final int REQUEST_POWER_SELECT = 101;
    private static final int REQUEST_LEGACY_EDIT = 1011;
    @BindView(value = R.id.text_title)
    TextView mTextTitle;
    @BindView(value = R.id.text_default)
    View mDefaultFlagView;
    @BindView(value = R.id.edit_user_name)
    EditText mEditBookTitle;
    @BindView(value = R.id.text_event_number)
    TextView mTextEventNumber;
    @BindView(value = R.id.text_event_privicy)
    TextView mTextPrivicy;
    @BindView(value = R.id.layout_delete)
    LinearLayout mLayoutDelete;
    @BindView(value = R.id.iv_cover_preview)
    ImageView mIvCoverPreview;
    @BindView(value = R.id.user_info_layout)
    View mContentLayout;
    @BindView(value = R.id.cover_setting)
    ImageView mCoverSetting;
    @BindView(value = R.id.privacy_setting_item)
    View mPrivacySettingLayout;
    @BindView(value = R.id.checkbox)
    CheckBox mDefaultBookCheck;
    @BindView(value = R.id.layout_check)
    LinearLayout mLayoutCheckDefault;
    @BindView(value = R.id.layout_frame)
    FrameLayout mLayoutFrame;
    @BindView(value = R.id.text_power_des)
    TextView mPrivicyTextView;
    @BindView(value = R.id.layout_setting)
    LinearLayout mLayoutSetting;
    @BindView(value = R.id.change_admin_layout)
    View mChangeAdminView;
    ProgressDialog progressDialog;

    private CoverConfig coverSizeHelper;

    BookEditPresenter presenter;
    private int unusedCount;

    /**
     * Set only from a cover-screen result; null until the user picks a cover.
     */
    private ResourceData coverResource;
    private Book book;
    /**
     * True when no "book" extra was supplied and initBook built a fresh book; it gates the
     * event-count load and the member refresh in onResume.
     */
    Boolean isNewBook = false;
    /**
     * These defaults are replaced in onCreate by the string-array resources; privacy values from
     * the book are used directly as indexes into them.
     */
    String[] privacyNames = {"私密","好友可见","公开"};
    String[] sharePrivacyNames = {"好友可见", "公开"};
    private FloatTipView tipView;
    /**
     * Extra cover-update parameters from the cover screen, passed unchanged to saveOrCreate; stays
     * null if the cover was never changed.
     */
    private HashMap<String, Object> coverParams;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A logged-out user never sees the screen, and presenter and book stay null; onResume and
        // onDestroy both guard for this.
        if (!ApiManager.getUserSession().isLogin()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_new_my_book_setting);

        coverSizeHelper = new CoverConfig();
        privacyNames = getResources().getStringArray(R.array.arr_book_privicy);
        sharePrivacyNames = getResources().getStringArray(R.array.arr_book_shared_privacy);
        progressDialog = new ProgressDialog(this);

        // Must run after setContentView, because initBook reads and writes the bound views.
        initBook();

    }

    private void initBook() {
        Intent intent = getIntent();
        // A book in the intent means edit mode; its absence means create mode, and the else branch
        // builds a new book.
        book = intent.getParcelableExtra("book");
        if(book !=null){
            mLayoutDelete.setVisibility(View.VISIBLE);
            // The default book cannot be deleted or un-defaulted, so both the delete row and the
            // default checkbox are hidden and the default badge is shown instead.
            if(book.getIsDefault() == 1){
                mDefaultFlagView.setVisibility(View.VISIBLE);
                mLayoutCheckDefault.setVisibility(View.GONE);
                mLayoutDelete.setVisibility(View.GONE);
            }else{
                mDefaultFlagView.setVisibility(View.GONE);
                mLayoutCheckDefault.setVisibility(View.VISIBLE);
                mLayoutDelete.setVisibility(View.VISIBLE);
            }
            mEditBookTitle.setText(book.getTitle());
            mEditBookTitle.clearFocus();
            // Caps the title at 9 weighted units, the same limit onComfirmClicked enforces with
            // getWeightedLength.
            mEditBookTitle.setFilters(new InputFilter[]{new LengthInputFilter(9)});
            mDefaultBookCheck.setChecked(book.getIsDefault() == 1);
            isNewBook = false;

            mTextEventNumber.setText(getString(R.string.text_cover_event_num, String.valueOf(BookManager.countBookProjects(book))));

            // Shared books get the member section, and showLoading decides admin-only controls;
            // the delete row and default badge are hidden for them regardless of the branch above.
            if (book.isShare()){
                mMembersLayout.setVisibility(View.VISIBLE);
                showLoading();
                mLayoutDelete.setVisibility(View.GONE);
                mDefaultFlagView.setVisibility(View.GONE);
                mTextTitle.setText(R.string.title_edit_share_book);
                mMemberCountView.setText(getString(R.string.text_book_member_count, book.getMemberCount()));
            }else{
                mChangeAdminView.setVisibility(View.GONE);
                mMembersLayout.setVisibility(View.GONE);
                mTextTitle.setText(getString(R.string.text_book_setting));
            }
            mTextPrivicy.setText(BookManager.getPrivacyText(book));
            mTopicSettingLayout.setVisibility(View.GONE);
        }else{
            mChangeAdminView.setVisibility(View.GONE);
            mMembersLayout.setVisibility(View.GONE);
            isNewBook = true;
            mLayoutDelete.setVisibility(View.GONE);
            // Only launchShareForResult puts this extra, so every other launch without a book
            // creates a plain book.
            boolean isShare = intent.getBooleanExtra(IS_SHARE_KEY, false); // 如果这个参数为true说明是新建的共享手账
            book = BookManager.createBookOfType(ApiManager.getUserSession().getUid(), isShare);

            if (isShare) {// 新建共享手账
                mTextTitle.setText(R.string.title_create_share_book);
                mTopicSettingLayout.setVisibility(View.VISIBLE);
            } else {
                mTextTitle.setText(R.string.text_create_book);
                mTopicSettingLayout.setVisibility(View.GONE);
            }
            // Seeds the new book's title with the header text just chosen above, so the book never
            // starts with an empty title.
            book.setTitle(mTextTitle.getText().toString());
            mTextPrivicy.setText(BookManager.getPrivacyText(book));
        }

        // Shared and plain books keep separate privacy fields and separate name arrays; a shared
        // book also never offers the default checkbox.
        if(book.isShare()){
            mPrivicyTextView.setText(sharePrivacyNames[book.getSharePrivacy()]);
            mLayoutCheckDefault.setVisibility(View.GONE);
        }else {
            mPrivicyTextView.setText(privacyNames[book.getPrivacy()]);
        }

        presenter = new BookEditPresenter(this, this, book);
        // A new book has no events yet, so the count is fetched only in edit mode.
        if (!isNewBook){
            presenter.loadEventNum();
        }
        // The frame's width is zero until it has been laid out, so sizing waits for the first
        // global layout; removing the listener afterwards makes it run once. Example: a
        // 1080-pixel-wide frame gives 1080 × 0.88461536 / 750 ≈ 1.274 as the cover scale.
        mLayoutFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mLayoutFrame.getWidth();
                coverSizeHelper.setScale(width * 0.88461536f / 750f);
                updateLayoutSizes();
                mLayoutFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        presenter.start();

        // Tapping anywhere on the content area dismisses the title keyboard.
        mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mEditBookTitle);
            }
        });

        ViewUtils.setFocusable(mEditBookTitle, true);
        ViewUtils.setFocusable(mTextEventNumber,true);

    }

    /**
     * Only the book's admin may rename it, change its cover or change its privacy; everyone else
     * gets these controls hidden or disabled. Transfer of admin is offered only when there is
     * someone to transfer to, so more than one member.
     */
    @Override
    public void showLoading(){
        boolean isAdmin = (book.getAdminUid() == ApiManager.getUserSession().getUid());
        if (isAdmin) {
            mChangeAdminView.setVisibility(book.getMemberCount() > 1 ? View.VISIBLE : View.GONE);
            mEditBookTitle.setEnabled(true);
            mCoverSetting.setVisibility(View.VISIBLE);
            mPrivacySettingLayout.setVisibility(View.VISIBLE);
        }else{
            mChangeAdminView.setVisibility(View.GONE);
            mEditBookTitle.setEnabled(false);
            mCoverSetting.setVisibility(View.GONE);
            mPrivacySettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Edit entry point without a result; a null book opens the screen in create mode for a plain
     * book.
     */
    public static void launch(Context context, Book book){
        commingFromCreateBook = "setting";
        Intent i = new Intent(context, CreateNewBookActivity.class);
        if (book != null){
            i.putExtra("book",book);
        }
        context.startActivity(i);
    }

    public static void launchForResult(Activity activity, Book book, int requestCode){
        commingFromCreateBook = "setting";
        Intent i = new Intent(activity, CreateNewBookActivity.class);
        if (book != null){
            i.putExtra("book",book);
        }
        activity.startActivityForResult(i, requestCode);
    }

    public static void launchNew(Context context) {
        Intent i = new Intent(context, CreateNewBookActivity.class);
        context.startActivity(i);
    }

    private static final String IS_SHARE_KEY = "is_share";

    /**
     * Always create mode, since no book extra is added; isShare chooses between a shared and a
     * plain new book.
     */
    public static void launchShareForResult(Activity activity,boolean isShare, int requestCode) {
        Intent i = new Intent(activity, CreateNewBookActivity.class);
        i.putExtra(IS_SHARE_KEY, isShare);
        activity.startActivityForResult(i, requestCode);
    }


    public void onBackButtonClicked(View view){
        finish();
    }

    /**
     * A non-admin member of a shared book cannot save, so confirm simply closes the screen.
     */
    public void onComfirmClicked(View view){

        if(book.isShare() && book.getAdminUid() != ApiManager.getUserSession().getUid()){
            finish();
            return;
        }

        String title = mEditBookTitle.getText().toString();
        if(TextUtils.isEmpty(title)){
            ToastUtil.showToast(null, getString(R.string.text_unblank));
            return;
        }else if(LengthInputFilter.getWeightedLength(title) > 9){
            ToastUtil.showToast(null, getString(R.string.text_name_too_long));
            return;
        }

        // 选择主题热词
        if (book.isShare() && book.getShareTag() == 0) {
            ToastUtil.showToast(null, "请选择主题");
            return;
        }

        presenter.setTitle(title);
        // The checkbox is hidden for the default book and for shared books, so the default flag is
        // sent only when the user could actually see it.
        if(mDefaultBookCheck.getVisibility() == View.VISIBLE){
            presenter.setDefault(mDefaultBookCheck.isChecked());
        }
        progressDialog.show();
        // The presenter answers with showBook after a create or onBookSaved after an edit, or with
        // showSaveError; each of them dismisses the progress dialog shown here.
        presenter.saveOrCreate(coverParams);
    }

    @Override
    public void showCover(Bitmap bitmap, int color) {
        if(bitmap != null){
            Drawable background = mIvCoverPreview.getDrawable();
            Drawable drawable = KeyboardUtils.buildCoverDrawable(background, bitmap);
            mIvCoverPreview.setImageDrawable(drawable);
        }

        mLayoutFrame.setBackgroundColor(color);
    }

    @BindView(value = R.id.text_member_count)
    TextView mMemberCountView;
    @BindView(value = R.id.book_members_layout)
    View mMembersLayout;

    /**
     * The header shows the full member count, but the tiles are capped: an admin sees at most 10
     * members followed by up to two action tiles, add and remove, while others see up to 12.
     * Example: an admin of a 15-member book gets 10 member tiles plus both action tiles.
     */
    @Override
    public void showMembers(List<BookMember> members) {
        mMemberCountView.setText(getString(R.string.text_book_member_count, members.size()));
        ViewGroup parent = (ViewGroup) findViewById(R.id.book_menbers_group);
        // Clears the old tiles first, because this can be called again after a refresh.
        parent.removeAllViews();
        boolean isAdmin = (book.getAdminUid() == ApiManager.getUserSession().getUid());
        int maxCount = isAdmin ? 10 : 12;
        int size = Math.min(maxCount, members.size());

        LayoutInflater inflater = LayoutInflater.from(this);

        MemberViews.populateMembers(parent, members.subList(0, size), book);

        if (isAdmin) {// 当前登录用户是管理员
            // The add tile is offered only while the member count is under 100.
            if (book.getMemberCount() < 100) {
                final View view = inflater.inflate(R.layout.view_book_menber_item_add, parent, false);
                parent.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InvateMemberActivity.start(CreateNewBookActivity.this, book);
                    }
                });
                // The hint bubble is built and shown only once per activity instance; later calls
                // reuse the existing tipView and do not show it again.
                if (tipView == null){
                    tipView = new FloatTipView(this);
                    tipView.setName("share_book_edit_add_member_tip");
                    tipView.setText(R.string.tip_book_member_click_to_add);
                    tipView.setTipDirection(0);
                    tipView.setIndicatorPosition(0.5f);
                    // Delayed by 100 ms so the freshly added tile has been laid out before the tip
                    // is anchored to it.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipView.showAnchored(view, 0, 0);
                        }
                    },100);
                }
            }
            // A remove tile only makes sense when someone besides the admin is a member.
            if (book.getMemberCount() > 1) {
                final View view = inflater.inflate(R.layout.view_book_menber_item_remove, parent, false);
                parent.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoveMemberActivity.start(CreateNewBookActivity.this, book.getBookId());
                    }
                });
            }
            mChangeAdminView.setVisibility(book.getMemberCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showBook(Book book) {
        progressDialog.dismiss();

        StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_CREATE");
        ToastUtil.showToast(null, getString(R.string.text_create_book_success));
        Intent intent = new Intent();
        intent.putExtra("book", book);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void showError(String error_msg) {
        progressDialog.dismiss();
        ToastUtil.showToast(null, error_msg);
    }

    @Override
    public void onBookSaved(Book book) {
        progressDialog.dismiss();

        ToastUtil.showToast(null, getString(R.string.text_setting_success));
        Intent intent = new Intent();
        intent.putExtra("book", book);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showSaveError(String error_msg) {
        progressDialog.dismiss();
        ToastUtil.showToast(null, error_msg);
    }

    @Override
    public void showDeleteError(String error_msg){
        progressDialog.dismiss();
        ToastUtil.showToast(null, error_msg);
    }

    @OnClick(value = R.id.checkbox)
    public void checkBoxCliked() {
        mDefaultBookCheck.performClick();
    }

    /**
     * Each list entry's id is its index in the name array, so the id returned in onActivityResult
     * can be stored straight into the book's privacy field. Shared options are listed in ascending
     * index order, plain ones in descending order.
     */
    public void onPowerCliked(View view){
        Intent privacyIntent;
        if(book.isShare()){
            privacyIntent = new Intent(this, ShareBookPowerSelectActivity.class);
            privacyIntent.putExtra("power_id", book.isShare() ? book.getSharePrivacy() : book.getPrivacy());
            ArrayList<PowerSelectActivity.Privicy> privacyArrayList = new ArrayList<>();
            for(int i=0; i<sharePrivacyNames.length; i++){
                privacyArrayList.add(new PowerSelectActivity.Privicy(i,sharePrivacyNames[i]));
            }
            privacyIntent.putExtra("data", privacyArrayList);

        }else {
            privacyIntent = new Intent(this, PowerSelectActivity.class);
            privacyIntent.putExtra("power_id", book.isShare() ? book.getSharePrivacy() : book.getPrivacy());
            ArrayList<PowerSelectActivity.Privicy> privacyArrayList = new ArrayList<>();
            for (int index = privacyNames.length - 1; index >= 0; index--) {
                privacyArrayList.add(new PowerSelectActivity.Privicy(index, privacyNames[index]));
            }
            privacyIntent.putExtra("data", privacyArrayList);
        }

        startActivityForResult(privacyIntent, REQUEST_POWER_SELECT);
    }

    @Override
    public void showEventNumError() {
        // A failed count load shows zero works instead of leaving the label stale.
        mTextEventNumber.setText("共0篇");
    }

    @Override
    public void showEventNum(int eventNum) {
        mTextEventNumber.setText("共" + eventNum + "篇");
    }

    @Override
    public void onDeleted() {
        progressDialog.dismiss();
        ToastUtil.showToast(null, R.string.text_del_success);
        finish();
    }



    /**
     * Every branch requires RESULT_OK, so a cancelled sub-screen leaves the book and the labels
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_POWER_SELECT && resultCode == RESULT_OK){

            PowerSelectActivity.Privicy privicy = data.getParcelableExtra("privacy");
            String privicyName = privicy.title;
            int privicyId = privicy.id;
            // An empty name keeps the old label text, but the id is still written into the book.
            if(!TextUtils.isEmpty(privicyName)){
                mPrivicyTextView.setText(privicyName);
                mTextPrivicy.setText(privicyName);
            }
            // Privacy is only stored on the in-memory book here; it is sent to the server when the
            // user confirms.
            if(book.isShare()){
                book.setSharePrivacy(privicyId);
            }else {
                book.setPrivacy(privicyId);
            }

        }else if (requestCode == REQUEST_CHANGE_COVER && resultCode == RESULT_OK) {

            coverResource = (ResourceData) data.getSerializableExtra("cover");
            // Kept until confirm and passed to saveOrCreate; the cover resource itself goes to the
            // presenter at once so the preview can update.
            coverParams = (HashMap<String, Object>) data.getSerializableExtra("update_cover_params");
            if (coverResource != null) {// 修改了手帐封面
                presenter.setCoverResource(coverResource);
            }


        } else if (requestCode == REQUEST_SELECT_TOPIC && resultCode == Activity.RESULT_OK) {
            ShareBookTopic shareBookTopic = data.getParcelableExtra("data");
            mTopicTextView.setText(shareBookTopic.getTag_name());
            // The chosen topic name also replaces the header, and its id fills the share tag that
            // onComfirmClicked requires.
            mTextTitle.setText(shareBookTopic.getTag_name());
            book.setShareTag(shareBookTopic.getId());

        } else if (requestCode == CreateNewBookActivity.REQUEST_CLOSE_PAGE && resultCode == RESULT_OK) {
            Intent data2 = new Intent();
            data2.putExtra("close",true);
            setResult(Activity.RESULT_OK,data2);
            finish();
        }
    }

    /**
     * Runs once from the global layout listener, after setScale, so every size read from
     * coverSizeHelper is already scaled to the frame's width.
     */
    private void updateLayoutSizes() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams lp = mIvCoverPreview.getLayoutParams();
        lp.width = coverSizeHelper.pageRect.getWidth();
        lp.height = coverSizeHelper.pageRect.getHeight();

        mEditBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverSizeHelper.subtitleRect.getFontSize());
        // A non-default book has no badge, so the title may also take the width the badge would
        // have used.
        mEditBookTitle.setMaxWidth(coverSizeHelper.subtitleRect.getWidth() + (book.getIsDefault() == 1 ? 0 : coverSizeHelper.iconRect.getWidth()));

        mTextEventNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverSizeHelper.titleRect.getFontSize());
        mTextPrivicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverSizeHelper.titleRect.getFontSize());

        ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        contentLp.topMargin = coverSizeHelper.dateRect.getTop();
        contentLp.leftMargin = coverSizeHelper.dateRect.getLeft();

        mContentLayout.requestLayout();

        ViewGroup.MarginLayoutParams settingMargin = (ViewGroup.MarginLayoutParams) mCoverSetting.getLayoutParams();
        // The 15-unit margins go through the same scale, so they keep their place on the cover at
        // any screen width.
        settingMargin.rightMargin = (int) (coverSizeHelper.getScale() * 15);
        settingMargin.topMargin = (int) (coverSizeHelper.getScale() * 15);
        settingMargin.width = coverSizeHelper.avatarRect.getWidth();
        settingMargin.height = coverSizeHelper.avatarRect.getHeight();
        mCoverSetting.requestLayout();

        ViewGroup.MarginLayoutParams defaultFlagParams = (ViewGroup.MarginLayoutParams) mDefaultFlagView.getLayoutParams();
        defaultFlagParams.width = coverSizeHelper.iconRect.getWidth();
        defaultFlagParams.height = coverSizeHelper.iconRect.getHeight();
        defaultFlagParams.leftMargin = coverSizeHelper.iconRect.getLeft();
        mDefaultFlagView.requestLayout(); // 设置默认标识控件的位置

    }

    public void onChangeCoverClicked(View view) {
        Intent intent = new Intent(this, ChangeBookStyleActivity.class);
        intent.putExtra("COMMING_FROM_CREATE_BOOK", commingFromCreateBook);
        intent.putExtra("book", book);
        startActivityForResult(intent, REQUEST_CHANGE_COVER);
    }

    public void onDeleteBookClicked(View view) {
        showDeleteConfirm();
    }

    /**
     * The message names the user's default book, because its works move there; the positive button
     * is the cancel action, and only the neutral button starts the delete.
     */
    public void showDeleteConfirm() {

        String bookName = BookManager.getDefaultBook().getTitle();
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText("注意").setMessage("删除该手帐本后，里面的作品将被移动至“"+ bookName+"(默认)”");
        dialog.setPositiveButton(R.string.text_cancel,null);
        dialog.setNeutralButton(R.string.text_editor_remove_page_confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.show();
                // The presenter reports back through onDeleted or showDeleteError, and both
                // dismiss the progress dialog.
                presenter.delete();
            }
        }).show();

    }


    @Override
    protected void onDestroy() {
        // presenter is null when onCreate finished early for a logged-out user.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }


    public static final int REQUEST_CHANGE_COVER = 10;

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early because a logged-out session means onCreate ended before book and
        // presenter were set.
        if (!ApiManager.getUserSession().isLogin()) return;
        // The member count can change while member sub-screens are open, so existing shared books
        // refresh it each time the screen comes back.
        if(!isNewBook && book.isShare()){
            presenter.refreshMemberCount();
        }
    }

    public void onChangeAdminClick(View view) {

        // A count below 2 means the admin is the only member, so there is nobody to take over.
        if (book.getMemberCount() < 2) {// 只有管理员自己，无法转让管理员
            ToastUtil.showToast(null, "无其他成员");
            return;
        }

        // 转让管理员的界面
        TransferPermissionActivity.start(this, book.getBookId());
    }


    public void onShowAllMembers(View view) {
        // Started with REQUEST_CLOSE_PAGE so that onActivityResult can close this screen as well
        // when the member list finishes with RESULT_OK.
        BookMemberActivity.startForResult(this, book, REQUEST_CLOSE_PAGE);
    }

    @BindView(value = R.id.text_book_topic)
    TextView mTopicTextView;
    @BindView(value = R.id.topic_setting_layout)
    View mTopicSettingLayout;

    public static final int REQUEST_SELECT_TOPIC = 11; // 选择手账的热词
    public static final int REQUEST_CLOSE_PAGE = 2;

    /**
     * The chosen topic returns under REQUEST_SELECT_TOPIC and sets the book's share tag.
     */
    public void onTopicClick(View view) {
        BookTopicSelectActivity.start(this, book, REQUEST_SELECT_TOPIC);
    }
}

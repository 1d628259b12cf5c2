/*
 * Shows the logged-in user's avatar, nickname, description, template and collected counts and a
 * notice red dot, under a collapsing header whose scale, alpha and color follow the app bar
 * scroll. Data comes from the session user and from a summary request. Login-state changes reach
 * refreshPage through a listener added on attach and removed on detach, and onResume calls
 * refresh. Both paths reload the summary and the parent's projects. Taps open the account, notice,
 * profile, template and collection screens, and results from the profile, gender and tag screens
 * come back through onActivityResult, which updates the session user and sends the changes to the
 * server.
 */
package com.obdedex.com.myevents;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountActivity;
import com.obdedex.com.account.MyCollectionActivity;
import com.obdedex.com.account.MyTemplateActivity;
import com.obdedex.com.account.ProfileActivity;
import com.obdedex.com.account.TagPickerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.noticecenter.NoticeNewActivity;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人主页
 */
@Deprecated
public class PersonalFragment extends MyProjectFragment implements View.OnClickListener {
	/**
	 * Request codes matched in onActivityResult; REQUEST_TAGS is also started from the
	 * REQUEST_GENDER branch, so the tag picker follows the gender step.
	 */
	public static final int REQUEST_PROFILE = 10;
	public static final int REQUEST_GENDER = 11;
	public static final int REQUEST_TAGS = 12;
	private ProgressDialog loadingDialog;
	private ImageView avatarImage;
	private TextView nicknameView;
	private TextView descriptionView;
	/**
	 * Non-null while a summary request is in flight, so loadSummary starts no second one; both
	 * callbacks reset it and onDetach cancels it.
	 */
	private HttpService.RequestHandle summaryRequest;
	private TextView templateCountView;
	private TextView likedCountView;
	private View noticeRedDot;
	/**
	 * Last header color blended by the offset listener, from 0 (collapsed) to 1 (expanded).
	 */
	private int currentColor;
	private CollapsingToolbarLayout collapsingToolbar;
	private Toolbar toolbar;
	private View rootView3;
	/**
	 * Handle from marking notices read in openNotice, kept so onDetach can cancel it.
	 */
	private HttpService.RequestHandle noticeRequest;

	/**
	 * Picked up from the host activity in onAttach when it implements this; onTagsUpdated fires
	 * after a tag upload returns.
	 */
	public interface OnPersonalListener{
		void onTagsUpdated();
		void onStateChanged(boolean expanded);
	}
	private OnPersonalListener mListener;
	

	/**
	 * Creates the dialog on first use and does nothing once the fragment has no context.
	 */
	private void showLoading(boolean visible){
		if(isDetached() || getContext() == null){
			return;
		}
		if(loadingDialog == null){
			loadingDialog = new ProgressDialog(getContext());
		}
		if(visible){
			loadingDialog.show();
		}else{
			loadingDialog.dismiss();
		}
	}

	/**
	 * One shared instance is registered in onAttach and removed in onDetach; removal needs the
	 * same object that was added.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshPage();
		}
	};

	/**
	 * When logged out, the login dialog is shown only if the fragment is visible, so a hidden page
	 * does not prompt.
	 */
	protected void refreshPage() {
		if (ApiManager.getUserSession().isLoggedIn()) {
			reloadAll();
		} else if(isVisible()){
			new LoginDialog(getContext()).showIfNotLoggedIn();
		}
	}

	private void reloadAll() {
		updateAvatar();
		loadSummary();
		loadProjects();
	}

	/**
	 * The thumb URL is also stored as the content description, which refresh uses to tell whether
	 * an avatar was ever loaded. An empty thumb clears both the image and that marker.
	 */
	private void updateAvatar() {
        if(!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
		UserModel mUser = ApiManager.getUserSession().getUser();
		if (mUser == null || avatarImage == null ) {
			return;
		}
		updateProfileText();
		String thumb = mUser.getThumbDisplay();
		
		if (TextUtils.isEmpty(thumb)) {
			avatarImage.setImageBitmap(null);
			avatarImage.setContentDescription(null);
		} else {
			avatarImage.setContentDescription(thumb);
			AppState.getInstance().getImageLoader().displayImage(thumb, avatarImage);
		}
	}

	private void updateProfileText() {

		if (nicknameView == null) {
			return;
		}

		UserModel mUser = ApiManager.getUserSession().getUser();
		if (mUser == null) {
			return;
		}

		String nickname = mUser.getNickname();
		String desc = mUser.getDescription();

		nicknameView.setText(nickname);

		if (descriptionView == null) {
			return;
		}
		
		descriptionView.setText(desc);
		
	}

	private void setHiddenState(boolean hidden) {
		
	}

	/**
	 * Only a reply with error 0 and non-null data fills the counts and red dot; any other reply or
	 * a network error shows "-" and hides the dot.
	 */
	private void loadSummary() {

        if(!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }

		if(summaryRequest != null) {
			return;
		}

		summaryRequest = ApiManager.getDefaultRequest().requestObject(SummaryResultModel.class, ApiUrls.UserUrls.getEventSummaryUrl(), null, null, new HttpService.ResponseCallback<SummaryResultModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(SummaryResultModel model) {
                summaryRequest = null;
                // The reply can arrive after the fragment has left its activity; returning here
                // avoids touching its views.
                if(isDetached() || getContext() == null) {
                    return null;
                }

                if (model.getError() == 0 && model.getData() != null) {
                    // Copies the fields into the session's summary object, so the session holds
                    // the latest counts.
                    BeanUtil.copyFields(model.getData(), ApiManager.getUserSession().getSummary());
                    likedCountView.setText(model.getData().getCollectedCount());
                    templateCountView.setText(model.getData().getTemplateCount());
                    noticeRedDot.setVisibility(model.getData().isHasNotice() ? View.VISIBLE : View.GONE);
                }else{
                    likedCountView.setText("-");
                    templateCountView.setText("-");
                    noticeRedDot.setVisibility(View.GONE);
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String s, int i) {
                summaryRequest = null;
                if(isDetached() || getContext() == null) {
                    return null;
                }
                likedCountView.setText("-");
                templateCountView.setText("-");
                noticeRedDot.setVisibility(View.GONE);
                return null;
            }
        });

		// Fills the profile text if the nickname view is still empty, as on a first load before
		// any text was set.
		if(nicknameView != null && nicknameView.length() == 0){
			updateProfileText();
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		rootView3 = inflater.inflate(R.layout.fragment_personal, container, false);
		return rootView3;
	}

	@Override
	protected void initView() {
		super.initView();

		int screenWith = getResources().getDisplayMetrics().widthPixels;

		nicknameView = (TextView) findView(R.id.title);
		descriptionView = (TextView) findView(R.id.userDesc);
		avatarImage = (ImageView) findView(R.id.avatarImage);
		avatarImage.setOnClickListener(this);

		View btnNotice = findView(R.id.btnNotice);
		View btnSetting = findView(R.id.btnSetting);
		
		btnNotice.setOnClickListener(this);
		btnSetting.setOnClickListener(this);

		toolbar = (Toolbar) findView(R.id.personalToolbar);

		collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.personal_collapsing_toolbar);
		collapsingToolbar.setScrimsShown(true);
		// Clears the insets listener on the collapsing toolbar; the status bar height is instead
		// added as top padding below.
		ViewCompat.setOnApplyWindowInsetsListener(collapsingToolbar, null);

		final View headerView = findView(R.id.personal_header_layout);
		final ImageView bgImage = (ImageView) findView(R.id.meBgImage);
		AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.appBarLayout);

		int statusBarHeight = StatusBarCompat.getStatusBarHeight(getContext());
		// From API 19 the header and title bar are pushed down by the status bar height so their
		// content starts below the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			headerView.setPadding(0, statusBarHeight, 0, 0);
			findView(R.id.personal_title_bar).setPadding(0, statusBarHeight, 0, 0);
		}

		final ArgbEvaluator evaluator = new ArgbEvaluator();

		final int primaryColor = getResources().getColor(R.color.editorColorPrimary);
		final int profileBgColor = getResources().getColor(R.color.profile_bg_color);

		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Abs value of verticalOffset with range from 0 to totalScrollRange
				final float totalRange = (float) appBarLayout.getTotalScrollRange();
				// t is 1 when fully expanded (offset 0) and 0 when fully collapsed. For example, a
				// range of 300 and an offset of -150 give t = 0.5, so the header is drawn at half
				// size and half opacity.
				final float t = 1.0f - Math.abs(verticalOffset) / totalRange;

				headerView.setScaleX(t);
				headerView.setScaleY(t);
				headerView.setAlpha(t);

				bgImage.setAlpha(t);

				// At t = 0 the blend gives primaryColor and at t = 1 profileBgColor. A collapsed
				// bar therefore takes the primary color, and an expanded one takes the profile
				// background.
				currentColor = (Integer)evaluator.evaluate(t, primaryColor, profileBgColor);

				((View)headerView.getParent()).setBackgroundColor(currentColor);
				appBarLayout.setBackgroundColor(currentColor);
			}
		});

		templateCountView = (TextView) findView(R.id.textTemplateCount);
		likedCountView = (TextView) findView(R.id.textLikedCount);

		// The parents of the count texts are used as click targets, so the whole tile opens its
		// screen.
		ViewGroup x = (ViewGroup) templateCountView.getParent();
		ViewGroup y = (ViewGroup) likedCountView.getParent();


		x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MyTemplateActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
				StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_TEMPLATE");
			}
		});

		y.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MyCollectionActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
				StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_LIKE");
			}
		});

		avatarImage.setOnClickListener(this);

		noticeRedDot = findView(R.id.noticeRed);

	}

	@Override
	protected void afterViewCreated() {
		super.afterViewCreated();


	}

	/**
	 * Does nothing when logged out. The avatar image is loaded only while its marker is null.
	 * Otherwise just the text is refreshed, so each resume does not reload the image.
	 */
	@Override
	public void refresh() {

		if (!ApiManager.getUserSession().isLoggedIn()) {
			return;
		}

		loadProjects();
		loadSummary();

		if (avatarImage != null && avatarImage.getContentDescription() == null) {
			updateAvatar();
		} else {
			updateProfileText();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		StatUtil.startEvent("EVENT_ACTIVE_ME");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtil.endEvent("EVENT_ACTIVE_ME");
	}

	/**
	 * When the page is shown again, it makes its own toolbar the action bar again and clears the
	 * status bar scrim. The toolbar step happens only when the host is an AppCompatActivity.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if(!hidden){
			FragmentActivity context = getActivity();

			collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
			if (context instanceof AppCompatActivity) {
				((AppCompatActivity) context).setSupportActionBar(toolbar);
			}

		}

	}

	/**
	 * Cancelling both requests keeps their callbacks from running against a fragment that has left
	 * its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		ApiManager.getUserSession().removeLoginStateListener(refreshRunnable);
		if(summaryRequest != null){
			summaryRequest.cancel();
		}
		if(noticeRequest != null){
			noticeRequest.cancel();
		}
		mListener = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnNotice:
			openNotice();
			break;
		case R.id.btnSetting:
			Intent intent = new Intent(getContext(), AccountActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
			StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_SETTING");
			break;
		// Started with a result so the profile screen reports back under REQUEST_PROFILE.
		case R.id.avatarImage:
			Intent profile = new Intent(getContext(), ProfileActivity.class);
			startActivityForResult(profile, REQUEST_PROFILE);
			StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_PROFILE", "source", "avatar");
			break;
		}
	}

	/**
	 * Notices are marked read only while the red dot is showing. The notice screen opens either
	 * way.
	 */
	protected void openNotice() {
		if (noticeRedDot.getVisibility() == View.VISIBLE) {
			noticeRequest = NoticeUtil.markNoticeRead(0);
		}
		Intent intent = new Intent(getContext(), NoticeNewActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(context instanceof OnPersonalListener) {
			mListener = (OnPersonalListener) context;
		}

		ApiManager.getUserSession().addLoginStateListener(refreshRunnable);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		LogHelper.Logger.log("PersonalFragment", "onActivityResult:request=" + requestCode + ",result=" + resultCode + ",data=" + it);
		UserModel mUser = ApiManager.getUserSession().getUser();

		switch (requestCode) {
		case REQUEST_PROFILE:
			if (resultCode == Activity.RESULT_OK) {
				// The profile screen returns a serialized map under "info"; with no map nothing is
				// updated.
				Map<String, Object> info = (Map<String, Object>) it.getSerializableExtra("info");
				
				if (info == null) {
					return;
				}
				applyUserInfo(info);

			}
			break;

		case PersonalFragment.REQUEST_GENDER:
			// Stores the gender in the session user and sends only that field to the server; the
			// reply is ignored.
			mUser.setGender(it.getStringExtra("data"));

			HashMap<String, Object> fields = new HashMap<>();
			fields.put("gender", mUser.getGender());
			ApiManager.getUserSession().updateUserInfo(fields, new ResponseHandler<String>() {
				@Override
				public HttpService.RequestHandle handle(String s) {
					return null;
				}
			});

			// A user with no tags (null or empty list) is sent straight on to the tag picker.
			if(mUser.getTagModels() == null || mUser.getTagModels().size() == 0){
				startActivityForResult(new Intent(getContext(), TagPickerActivity.class), REQUEST_TAGS);
			}
			break;
		case PersonalFragment.REQUEST_TAGS:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// Replaces the user's tags with the picked list, then uploads them; the listener hears
			// about it only after the upload reply.
			mUser.setTagModels(it.getParcelableArrayListExtra("data"));
			ApiManager.getUserSession().updateUserTags(new ResponseHandler<String>() {
                @Override
                public HttpService.RequestHandle handle(String s) {
                    if(mListener != null){
                        mListener.onTagsUpdated();
                    }
                    return null;
                }
            });
			break;
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.text_my);
	}

	/**
	 * The map's values are not applied here; each key only triggers a re-read from the session
	 * user. For example, {"nickname": ...} calls just updateProfileText, while "thumb" calls
	 * updateAvatar, which refreshes the text as well.
	 */
	protected void applyUserInfo(Map<String, Object> userInfo) {
		String thumb = (String) userInfo.get("thumb");
		if (thumb != null) {
			updateAvatar();
		}

		String nick = (String) userInfo.get("nickname");
		if (nick != null) {
			updateProfileText();
		}

	}
}

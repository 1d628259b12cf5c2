/*
 * Shows two image buttons. The book image opens the template center for the default book, but only
 * once the user is logged in. The moment image opens the post screen directly. When login is
 * needed, a login dialog is shown, and after it reports success openTemplateCenter runs again with
 * the same arguments.
 */
package com.obdedex.com.ui;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.util.ToastUtil;

/**
 * 
 * 简介：发动态
 * 
 */
public class TrendCreateFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Passed as the origin to the template center when the book image is tapped.
	 */
	public static final String CREATE_FROM_JOURNAL = "create_from_journal";// 从日志创建

	private EventPreviewLauncher shareManager;
	private ImageView bookImage;
	private ImageView momentImage;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.fragment_trend_create,container,false);
	}

	@Override
	protected void initView() {
		bookImage = (ImageView)findView(R.id.image_book);
		bookImage.setOnClickListener(this);
		momentImage = (ImageView)findView(R.id.image_moment);
		momentImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_book:
				openTemplateCenter(true, CREATE_FROM_JOURNAL);
				break;
			case R.id.image_moment:
				// The host context is cast to Activity, so the fragment must be attached to an
				// activity.
				TrendPostActivity.start((Activity) getContext());
				break;
		}
	}

	/**
	 * @param withBook true：以书为主体
	 * @param origin 来源
	 * */
	private void openTemplateCenter(final boolean withBook, final String origin) {
		// When the user is not logged in, nothing opens now. The callback retries after a
		// successful login and shows the error otherwise.
		if (!ApiManager.getUserSession().isLoggedIn()) {
			LoginDialog loginDialog = new LoginDialog(getContext());
			loginDialog.setOwnerActivity((Activity) getContext());
			loginDialog.showIfNotLoggedIn();
			ToastUtil.show(getContext(), R.string.msg_login_please);
			loginDialog.setCallback(new LoginDialog.LoginResultListener() {
				@Override
				public void onLoginResult(String error) {
					if (error == null) {
						openTemplateCenter(withBook, origin);
					} else {
						ToastUtil.showError(null, error);
					}
				}
			});
			return;
		}
		if (withBook){
			// The book variant passes "long" as the layout argument together with the default
			// book.
			TemplateCenterActivity.startWithBook(getContext(), origin, "long", BookManager.getDefaultBook());
		}else {
			TemplateCenterActivity.startPaging(getContext(), origin);
		}
	}

}

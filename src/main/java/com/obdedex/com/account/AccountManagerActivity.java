/*
 * Shows which accounts are bound for the current user and lets the user bind, unbind or change
 * them, acting as the view side of AccountManagerPresenter. The presenter is built in onCreate
 * after the layout is set and the containers are bound. It calls back through the AccountView
 * methods to show rows, dialogs, progress and errors. Each row carries its AccountItem as a tag,
 * so one shared click listener can hand the item back to the presenter. When the presenter reports
 * an account conflict, a background check decides whether to offer a copy of events, and
 * copyEvents runs that copy with a progress dialog and a retry path.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obdedex.com.R;
import com.obdedex.com.account.presenter.AccountManagerPresenter;
import com.obdedex.com.account.project.ProjectCopyMission;
import com.obdedex.com.account.project.ThirdPartyBinder;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerActivity extends BaseActivity2 implements ThirdPartyBinder.Callback, AccountManagerPresenter.AccountView {
	/**
	 * Shared with the presenter, which receives it in the constructor; it is shown while a request
	 * or click is pending and dismissed by most of the result callbacks below.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Filled by ButterKnife in onContentChanged; the current account row goes in this container
	 * and all other rows go in mOtherAccountContent.
	 */
	@BindView(R.id.content_current_account)
	ViewGroup mCurrentAccountContent;
	@BindView(R.id.content_other_account)
	ViewGroup mOtherAccountContent;

	AccountManagerPresenter presenter;
	private LayoutInflater inflater;
	private Unbinder unbinder;

	/**
	 * setContentView triggers onContentChanged, so the views and the inflater are ready before the
	 * presenter is created and loadAccounts runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
		progressDialog = new ProgressDialog(this);
		presenter = new AccountManagerPresenter(this,this,this,progressDialog);
		loadAccounts();
	}
	
	/**
	 * Binding here ties it to each content change; every call replaces unbinder, and onDestroy
	 * unbinds only the last one.
	 */
	@Override
	public void onContentChanged() {
		 super.onContentChanged();
		 unbinder = ButterKnife.bind(this);
		 inflater = LayoutInflater.from(this);
	}

	/**
	 * Releases the presenter first, then the view bindings, then runs the superclass teardown; the
	 * null checks cover a create that ended before these fields were set.
	 */
	@Override
	protected void onDestroy() {
		if(presenter!=null){
			presenter.release();
		}
		if(unbinder!=null){
			unbinder.unbind();
		}
		super.onDestroy();
	}
	/**
	 * Loading goes through presenter.logout, the same call made from onResume and after a
	 * successful phone-number result.
	 */
	private void loadAccounts() {
		presenter.logout();

	}

	/**
	 * When showLoginDialog returns a dialog, cancelling it finishes the screen and the presenter
	 * call waits for the runnable. When it returns null the call runs at once, so a first start
	 * without a dialog runs presenter.logout from both onCreate and here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				presenter.logout();
			}
		});
		if(dialog!=null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}else {
			presenter.logout();
		}
	}
	/**
	 * The single current-account row is inflated on the first call, and the child at index 0 is
	 * rebound on later calls; showLine is false because no divider follows it.
	 */
	public void showCurrentAccount(AccountManagerPresenter.AccountItem currentAccount) {
		//显示已绑定的当前用户
		View view = mCurrentAccountContent.getChildCount()>0?mCurrentAccountContent.getChildAt(0):inflater.inflate(R.layout.view_account_item, mCurrentAccountContent, true);
		bindAccountItem(view, currentAccount, false);
	}

	@Override
	public void showAccounts(AccountManagerPresenter.AccountItem currentAccount, List<AccountManagerPresenter.AccountItem> otherAccounts) {
		progressDialog.dismiss();
		showCurrentAccount(currentAccount);
		showOtherAccounts(otherAccounts);

	}

	/**
	 * Recycles rows: existing children are detached into caches and reattached in order, new rows
	 * are inflated only when the cache runs out, and leftover cached rows are dropped. Example: 3
	 * existing rows and 2 accounts reuse two rows, discard the third, and show the divider under
	 * the first only. An empty list leaves the container empty.
	 */
	public void showOtherAccounts(List<AccountManagerPresenter.AccountItem> otherAccounts) {
		//显示其它方式
		List<View> caches = new ArrayList<View>();
		int childCount = mOtherAccountContent.getChildCount();
		for (int i=0;i<childCount;i++){
			caches.add(mOtherAccountContent.getChildAt(i));
		}
		mOtherAccountContent.removeAllViews();
		
		for (int i=0;i<otherAccounts.size();i++) {
			AccountManagerPresenter.AccountItem account = otherAccounts.get(i);
			View view;
			if(caches.size()>0){
				view  = caches.remove(0);
				mOtherAccountContent.addView(view);
			}else {
				// Inflated with attachToRoot false, so the returned view is the row itself, which
				// addView then appends.
				view = inflater.inflate(R.layout.view_account_item, mOtherAccountContent, false);
				mOtherAccountContent.addView(view);
			}
			bindAccountItem(view, account, i<otherAccounts.size()-1);
		}
	}

	/**
	 * Both phone flows use AdminAccountActivity's request codes, which onActivityResult checks
	 * before reloading.
	 */
	@Override
	public void showUnbindPhone() {
		Intent intent = new Intent(this, CheckOldNumberActivity.class);
		startActivityForResult(intent, AdminAccountActivity.REQUEST_CHANGE_NUMBER);
	}

	@Override
	public void showBindPhone() {
		Intent intent = new Intent(this, BindNewNumberActivity.class);
		// Only this flow sets the boolean extra NoCheckOldNumber to true; showUnbindPhone sends no
		// extras.
		intent.putExtra("NoCheckOldNumber", true);
		startActivityForResult(intent, AdminAccountActivity.REQUEST_BIND_NEW_NUMBER);
	}

	@Override
	public void showLoading() {
		progressDialog.show();
	}

	/**
	 * Dismisses the loading dialog before asking; only the confirm button runs the supplied
	 * action, and the button labelled cancel just closes the dialog.
	 */
	@Override
	public void confirmUnbind(AccountManagerPresenter.AccountItem account, final Runnable run) {
		progressDialog.dismiss();

		new CustomDialog(this).setMessage(getString(R.string.msg_unbind_account, account.title))
				.setNeutralButton((getString(R.string.text_comfirm_unbind)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						run.run();
					}
				}).setPositiveButton(getString(R.string.text_cancel), null).show();
	}



	/**
	 * Stores the item as the row's tag for accountClickListener. Items with a share medium show
	 * bound or unbound text in both the subtitle and the button. Other items keep their own
	 * subtitle and show change-number text on the button when bound. Only bound == 1 counts as
	 * bound; any other value shows the unbound text.
	 */
	private void bindAccountItem(View view, final AccountManagerPresenter.AccountItem account, boolean showLine){
		view.setTag(account);
		TextView titleView = (TextView) view.findViewById(R.id.account_title);
		TextView subTitleView = (TextView) view.findViewById(R.id.sub_title);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView bindButton = (TextView) view.findViewById(R.id.text_bind);

		titleView.setText(account.title);
		SHARE_MEDIA shareMedia = account.shareMedia;
		if (shareMedia != null) {
			subTitleView.setText(account.bound == 1 ? R.string.text_binded : R.string.text_unbind);
			bindButton.setText(account.bound == 1 ? R.string.text_binded : R.string.text_unbind);
		} else {
			subTitleView.setText(account.subtitle);
			bindButton.setText(account.bound == 1 ? R.string.text_change_number : R.string.text_unbind);
		}

		imageView.setImageResource(account.iconRes);

		view.findViewById(R.id.line).setVisibility(showLine ? View.VISIBLE : View.GONE);

		view.setOnClickListener(accountClickListener);								
	}

	/**
	 * One listener serves every row by reading the AccountItem tag; progress is shown here only
	 * for items with a share medium, and the presenter decides what the click does.
	 */
	private final View.OnClickListener accountClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			AccountManagerPresenter.AccountItem account = (AccountManagerPresenter.AccountItem) view.getTag();
			if (account.shareMedia != null) {
				progressDialog.show();
			}
			presenter.onAccountClicked(account);
		}
	};



	@Override
	public void onBindSuccess() {
		new CustomDialog(this).setTitleText(getString(R.string.text_bing_success)).setMessage(R.string.text_bing_success_des)
				.setNeutralButton(getString(R.string.text_ok_tip), null).show();
		progressDialog.dismiss();
	}

	/**
	 * Runs ProjectCopyMission.isAlreadyMoved on the IO scheduler and handles the answer on the
	 * main thread. An exception is printed and reported as false, so a result is still emitted
	 * before onCompleted, which dismisses the progress dialog.
	 */
	@Override
	public void onAccountConflict(final String sourceType, final String sourceId, final String unionId) {
		Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				boolean success = false;
				try {
					success = ProjectCopyMission.isAlreadyMoved(sourceType, sourceId, unionId);
					subscriber.onNext(success);
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onNext(success);
				}
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
			@Override
			public void onCompleted() {
				progressDialog.dismiss();
			}

			@Override
			public void onError(Throwable throwable) {

			}
			@Override
			public void onNext(Boolean b) {

				// false shows a failure message with a single OK button; true offers a copy, which
				// leads to confirmCopyEvent and then copyEvents.
				if(!b){
					new CustomDialog(AccountManagerActivity.this).setTitleText(getString(R.string.text_bing_fail)).setMessage(getString(R.string.text_binding_failed_no_event_desc))
							.setNeutralButton((R.string.text_ok_tip), null).show();
					return;
				}

				new CustomDialog(AccountManagerActivity.this).setTitleText(getString(R.string.text_bing_fail)).setMessage(R.string.text_bing_fail_des)
						.setNeutralButton((R.string.text_copy_now), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirmCopyEvent(sourceType, sourceId, unionId);
							}
						}).setPositiveButton(R.string.text_cancel, null).setMessageSize(15).show();
			}
		});



	}

	/**
	 * Second confirmation before copying; only the copy button records the stat event and starts
	 * copyEvents.
	 */
	private void confirmCopyEvent(final String sourceType,final String sourceId,final String unionId) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.text_noti);
		dialog.setMessage(R.string.msg_event_copy_start).setNeutralButton(R.string.text_copy_now, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						StatUtil.trackEvent(null, "EVENT_ACTIVE_BINGDING_COPY");
						copyEvents(sourceType,sourceId,unionId);
					}
				}).setPositiveButton(R.string.text_cancel, null).show();
	}

	/**
	 * Created on the first copy and reused, so a retry from the failure dialog shows its progress
	 * in the same dialog.
	 */
	private ProgressDialog copyProgressDialog;

	public void copyEvents(String sourceType,String sourceId,String unionId) {
		if (copyProgressDialog == null) {
			copyProgressDialog = new ProgressDialog(this);
		}
		final ProjectCopyMission mission = new ProjectCopyMission(sourceType, sourceId, unionId) {

			// Turns values[0] into a whole percentage of getTotal(); for example 3 of 8 gives 37
			// after truncation. With no positive total the dialog gets -1 and a message without a
			// number.
			@Override
			protected void onProgressUpdate(Integer... values) {
				int total = getTotal();
				if (total > 0) {
					int progress = (int) (values[0].intValue() * 100.0F / total);
					copyProgressDialog.setProgress(progress);
					copyProgressDialog.setMessage(String.format(getString(R.string.text_event_coping_prog), progress));
				} else {
					copyProgressDialog.setProgress(-1);
					copyProgressDialog.setMessage(getString(R.string.text_event_coping));
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				copyProgressDialog.dismiss();
				int errCount = this.getFailedProjects().size();
				int unPayCount = this.getLimitedProjects().size();
				if (errCount == 0) {
					ToastUtil.showToast(null, R.string.text_event_copy_success);
					StatUtil.trackEvent(null, "EVENT_ACTIVE_BINGDING_COPY_SUCCESS");
				} else {
					if (unPayCount != errCount) {
						final CustomDialog dialog = new CustomDialog(AccountManagerActivity.this);
						dialog.setTitle(R.string.text_noti);
						dialog.setMessage(errCount + getString(R.string.msg_event_copy_failed_retry)).setNeutralButton(R.string.text_retry,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										copyEvents(sourceType,sourceId,unionId);
									}
								}).setPositiveButton(R.string.text_cancel, null).show();

					} else if (unPayCount > 0) {
						ToastUtil.showToast(null, errCount + getString(R.string.msg_event_copy_unbought_template));
					}
				}
			}

		};
		// The mission starts before the dialog is shown; cancelling the dialog calls cancel(true)
		// on this mission.
		mission.execute();
		copyProgressDialog.show();
		copyProgressDialog.setOnCancelListener((dialog)-> {
          mission.cancel(true);
        });

	}


	/**
	 * Shows the message, then dismisses progress; the toast helper is given a null context here,
	 * as in the other toasts on this screen.
	 */
	@Override
	public void showError(String string) {
		ToastUtil.showToast(null, string);
		progressDialog.dismiss();
	}

	@Override
	public void onUnbindSuccess() {
		ToastUtil.showToast(null, R.string.text_unbind_success);
		progressDialog.dismiss();
	}

	@Override
	public void onUnbindFailed() {
		ToastUtil.showToast(null, R.string.text_bing_fail);
	}

	/**
	 * Either phone flow returning RESULT_OK reloads through presenter.logout; other request codes
	 * and results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AdminAccountActivity.REQUEST_BIND_NEW_NUMBER:
		case AdminAccountActivity.REQUEST_CHANGE_NUMBER:
			if (resultCode == Activity.RESULT_OK) {
				// 重新加载绑定信息
				presenter.logout();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes a View, the signature a layout's android:onClick handler needs, and hands off to the
	 * standard back handling.
	 */
	public void onBackButtonClicked(View view){
		onBackPressed();
	}

}

/*
 * Test screen that drives cloud sync by hand. After login, or at once when showLoginDialog returns
 * null, init fetches the sync manager and the schedule controller; cancelling the dialog closes
 * the screen. Its buttons start a full sync, upload every agenda, delete the first agenda on the
 * server, or create a random agenda and add it. The update, delete and add buttons call the
 * manager on RxJava io threads, not the manager's sync thread, and only log the result on the main
 * thread. onSync instead queues the work on the manager's thread.
 */
package com.obdedex.com.cloudsync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.MathUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

public class SyncTestActivity extends AppCompatActivity {
	
	private static final String TAG = "SyncTestActivity";
	
	CloudSyncManager mCloudSyncManager;
	private ScheduleController mScheduleController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_test);
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {

            @Override
            public void run() {
                init();
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }

            });
        }
        else {
            init();
        }
	}

	private void init() {
	    mCloudSyncManager = CloudSyncManager.getInstance();
        mScheduleController = ScheduleController.getInstance();
    }

    public void onSync(View v) {
		// 自动同步
		mCloudSyncManager.startSync();
	}
	
	public void onUpdate(View v) {
		int uid = ApiManager.getUserSession().getUid();
		// Each agenda goes through saveSync, so agendas without a sync id are added and the others
		// are updated.
		final List<Agenda> list = mScheduleController.queryAgendas(uid, 0, 0);
		if (list != null) {
			Observable.from(list).map(new Func1<Agenda, SyncModel>() {
				
				@Override
				public SyncModel call(Agenda t) {
					Logger.verbose(TAG, "开始更新" + t);
					return mCloudSyncManager.saveSync(t, Agenda.AGENDA_TYPE);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<SyncModel>() {
				
				@Override
				public void call(SyncModel model) {
					Logger.debug(TAG, "update sync result=" + model);
				}
			});
		}
	}
	
	public void onDelete(View v) {
		int uid = ApiManager.getUserSession().getUid();
		final List<Agenda> list = mScheduleController.queryAgendas(uid, 0, 0);
		if (list != null && list.size() > 0) {
			Observable.create(new Observable.OnSubscribe<Boolean>() {
				
				@Override
				public void call(Subscriber<? super Boolean> t) {
					// Only the first agenda in the list is deleted.
					t.onNext(mCloudSyncManager.deleteSync(list.get(0)));
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Boolean>() {

				@Override
				public void call(Boolean result) {
					Logger.debug(TAG, "delete sync result=" + result);
				}
			});
		}
	}
	
	public void onAdd(View v) {
		long millis = System.currentTimeMillis();
		int uid = ApiManager.getUserSession().getUid();
		// The end time is the start plus 86400000 ms, which is one day.
		final Agenda agenda = mScheduleController.createAgenda(uid, 0, "日程" + MathUtil.randomInt(1000000), millis, millis+86400000, false);
		agenda.setRepeatType(MathUtil.randomInt(5));
		// The repeat end falls up to 63,072,000,000 ms (two 365-day years) after now; the 1000L
		// keeps the product in long arithmetic.
		agenda.setRepeatUntil(millis + MathUtil.randomLong(1000L*60*60*24*365*2));
		agenda.setAllDay(MathUtil.randomBoolean());
		boolean saveResult = mScheduleController.saveAgenda(agenda);
		
		if (saveResult) {
			Logger.debug(TAG, "本地保存成功");
			Observable.just(agenda)
			.map(new Func1<Agenda, SyncModel>() {
				
				@Override
				public SyncModel call(Agenda t) {
					Logger.verbose(TAG, "开始新增同步");
					// Calls addSync directly, skipping the sync-id check that saveSync makes.
					return mCloudSyncManager.addSync(t, Agenda.AGENDA_TYPE);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<SyncModel>() {
				
				@Override
				public void call(SyncModel result) {
					Logger.debug(TAG, "add sync result=" + result);
				}
			});
		} else {
			Logger.error(TAG, "本地保存失败");
		}
		
	}
	
	
}

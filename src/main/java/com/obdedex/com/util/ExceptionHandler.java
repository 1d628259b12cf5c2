/*
 * Process-wide handler for uncaught exceptions. init installs one instance as the default handler
 * and keeps the handler that was set before it. On an uncaught exception it logs, writes a report
 * of device and memory data plus the stack trace to the log folder, and sets a preference flag
 * that hasException reads and clearException resets. Registered listeners, newest first, may claim
 * the exception; if none does, the previous handler runs and the process is killed.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.os.Build;

import com.obdedex.com.AppState;
import com.obdedex.com.util.log.Lg;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Gives report files names such as "err-2000-01-31_12.00.00.000.txt".
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd_HH.mm.ss.SSS");
	private static ExceptionHandler sInstance;
	
	protected static final String HAS_EXCEPTION = "has_exception";

	private List<ExceptionListener> mExceptionListeners = new Vector<ExceptionHandler.ExceptionListener>();
	/**
	 * Read during field initialisation, before the constructor installs this object, so it holds
	 * the previous handler.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	/**
	 * Returns null until init has been called.
	 */
	public static ExceptionHandler getInstance() {
		return sInstance;
	}

	/**
	 * Only the first call creates and installs the handler.
	 */
	public static void init() {
		if (sInstance == null) {
			sInstance = new ExceptionHandler();
		}
	}

	private ExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 记录异常信息
	 * 
	 * @param ex
	 */
	public static void saveException(Throwable ex) {
		try {
			String fileName = "err-" + mDateFormat.format(new Date());
			StringBuilder buf = new StringBuilder();
			buf.append("Brand=").append(Build.BRAND).append('\n');
			buf.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
			buf.append("Model=").append(Build.MODEL).append('\n');
			buf.append("Device=").append(Build.DEVICE).append('\n');
			buf.append("Max Memory=").append(Runtime.getRuntime().maxMemory())
					.append('\n');
			buf.append("Free Memory=").append(Runtime.getRuntime().freeMemory())
					.append('\n');
			buf.append("Total Memory=")
					.append(Runtime.getRuntime().totalMemory()).append('\n');
			buf.append('\n');

			String exStr = exception2Str(ex);
			buf.append(exStr);

			File folder = AppState.getInstance().getLogFolder();
			String[] files = folder.list();

			// 日志文件超过10个时清理
			if (files.length > 10) {
				IOUtils.deleteFiles(folder);
			}

			File file = new File(folder, fileName + ".txt");
			
			String errorContent = buf.toString();
			IOUtils.writeToFile(errorContent, file);
			
			// Set after the report is written, so hasException can tell the next launch a crash
			// was recorded.
			PrefrenceUtil.setValue(AppState.getContext(), HAS_EXCEPTION, true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static boolean hasException(Context context){
		return PrefrenceUtil.getValue(context, HAS_EXCEPTION, false);
	}
	
	public static void clearException(){
		PrefrenceUtil.setValue(AppState.getInstance().getContext(), HAS_EXCEPTION, false);
	}

	private static String exception2Str(Throwable ex) {
		StringWriter wr = new StringWriter();
		ex.printStackTrace(new PrintWriter(wr));
		return wr.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Lg.f("ExceptionHandler", ex.getLocalizedMessage(), ex);
		saveException(ex);

		boolean ok = onException(ex);
		// When nothing handled the exception, it goes on to the previous handler, and the process
		// is ended.
		if (!ok) {
			if (mDefaultUncaughtExceptionHandler != null) {
				mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
			}
			thread.setUncaughtExceptionHandler(null);
			try {
				MobclickAgent.onKillProcess(AppState.getInstance().getContext());
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 如果处理了这个异常，则返回<code>true</code>
	 * 
	 * @param ex
	 * @return
	 */
	private boolean onException(Throwable ex) {
		if (ex instanceof NullPointerException) {
			String exStr = exception2Str(ex);
			if (exStr.contains("UMQQSsoHandler")) {
				return true;
			}
		}
		boolean ok = false;
		for (int i = mExceptionListeners.size() - 1; i >= 0; i--) {
			ExceptionListener listener = mExceptionListeners.get(i);
			ok = listener.onException(ex);
			if (ok) {
				return true;
			}
		}
		return ok;
	}

	public void addExceptionListener(ExceptionListener listener) {
		// Null and already registered listeners are ignored.
		if (listener != null && !mExceptionListeners.contains(listener)) {
			mExceptionListeners.add(listener);
		}
	}

	public void removeExceptionListener(ExceptionListener listener) {
		mExceptionListeners.remove(listener);
	}

	/**
	 * Returning true marks the exception handled, so the process is not killed.
	 */
	public static interface ExceptionListener {
		public boolean onException(Throwable ex);
	}

}

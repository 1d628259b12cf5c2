/*
 * Installs a process-wide uncaught-exception handler that writes each crash to a text log with
 * device and memory details and sets a preference flag so the next run can detect it. It then lets
 * registered listeners swallow the crash. init must run once to create and install the instance;
 * until then getInstance returns null. A crash that no listener handles goes on to the handler
 * that was the default before init, or the process is killed.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.os.Build;

import com.obdedex.com.AppState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 异常捕获处理，并且建立一次错误记录
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	protected static final String KEY_HAS_EXCEPTION = "has_exception";
	private final Thread.UncaughtExceptionHandler defaultHandler;  
    private static CrashHandler instance;
    /**
     * Millisecond precision keeps two crashes in the same second from sharing a file name.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS");
    
    private List<CrashListener> listeners;
    
    public interface CrashListener {
    	/**
		 * @return 是否有处理
		 */
		boolean handle(Throwable ex);
    }

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance and installs it as the default handler; later calls
	 * return at once.
	 */
	public static void init() {
		if(instance != null) {
			return;
		}
		instance = new CrashHandler();
	}

	private CrashHandler() {
    	listeners = new Vector<CrashHandler.CrashListener>();
        // The previous default handler is kept and gets every crash that no listener handles.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
        Thread.setDefaultUncaughtExceptionHandler(this);  
    }

	/**
	 * Can also be called for caught exceptions. Any failure inside, such as an unwritable log
	 * directory, is printed and swallowed, so the crash path itself cannot throw again.
	 */
	public static void saveException(Throwable ex) {
		try {
			String fileName = "err-" + dateFormat.format(new Date());
			StringBuilder extraInfo = new StringBuilder()
					.append("Brand=").append(Build.BRAND).append('\n')
					.append("MANUFACTURER=").append(Build.MANUFACTURER)
					.append('\n').append("Model=").append(Build.MODEL)
					.append('\n').append("Device=").append(Build.DEVICE)
					.append('\n').append("Max Memory=")
					.append(Runtime.getRuntime().maxMemory()).append('\n')
					.append("Free Memory=")
					.append(Runtime.getRuntime().freeMemory()).append('\n')
					.append("Total Memory=")
					.append(Runtime.getRuntime().totalMemory()).append('\n').append('\n')
					.append(getStackTrace(ex));
			
			// 清理太多的错误记录
			File dir = AppState.getInstance().getLogDir();
			// If there are more than 10 entries, say eleven old logs, deleteTree removes every
			// file below the directory but keeps the directory itself, so only the new log is
			// left.
			if (dir.list().length > 10) {
				FileUtils.deleteTree(dir);
			}
			File errFile = new File(dir, fileName + ".txt");
			FileUtils.writeString(extraInfo.toString(), errFile);
			
			// The flag stays true until clearException, so a later launch can ask hasException
			// whether a crash log was written.
			PrefsUtil.putBooleanPref(AppState.getAppContext(), KEY_HAS_EXCEPTION, true);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	public static boolean hasException(Context context) {
		return PrefsUtil.getBooleanPref(context, KEY_HAS_EXCEPTION, false);
	}
	
	public static void clearException() {
		AppState.getInstance();
		PrefsUtil.putBooleanPref(AppState.getAppContext(), KEY_HAS_EXCEPTION, false);
	}

	private static String getStackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);

		return writer.toString();
	}

	@Override  
    public void uncaughtException(Thread t, final Throwable e) {  
		LogHelper.Logger.w("ExceptionHandler", e.getLocalizedMessage(), e);

        saveException(e);
        
        // When no listener reports the exception as handled, it goes on to the previous handler,
        // which then decides whether the process ends; without one, the process is killed here.
        if(!handleWithListeners(e)) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
                return;
            }
        	t.setUncaughtExceptionHandler(null);
            try {
				AppState.getInstance();
				MobclickAgent.onKillProcess(AppState.getAppContext());
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
			} catch (Throwable e2) {
				e2.printStackTrace();
			}		
        }
    }
    
    /**
     * Listeners are asked newest first, and the search stops at the first one that returns true;
     * with no listeners the result is false.
     */
    private boolean handleWithListeners(Throwable ex) {
		
    	// 忽略QQ分享的错误
    	if(ex instanceof NullPointerException) {
    		String msg = getStackTrace(ex);
    		if(msg.contains("UMQQSsoHandler")) {
    			return true;
    		}
    	}
    	
    	int size = listeners.size();
    	boolean result = false;
    	for (int i = size - 1; i >= 0; i--) {
			CrashListener l = listeners.get(i);
			result |= l.handle(ex);
			if(result) {
				break;
			}
		}
		return result;
	}

	public void addListener(CrashListener l) {
    	// A null listener, or one already registered by equals, is ignored.
    	if(l != null && !listeners.contains(l)) {
    		listeners.add(l);
    	}
    }
    
    public void removeListener(CrashListener l) {
    	listeners.remove(l);
    }

}

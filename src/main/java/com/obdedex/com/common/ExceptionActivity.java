/*
 * Base activity that registers itself with the ExceptionHandler singleton in onCreate and removes
 * itself in onDestroy, so only live instances get callbacks. When notified of an exception, it
 * launches HomeActivity and then finishes itself.
 */
package com.obdedex.com.common;

import android.os.Bundle;

import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.ExceptionHandler;

/**
 * 出现意外异常时将程序跳到HomeActivity，而不是直接退出程序
 */
public class ExceptionActivity extends BaseActivity implements ExceptionHandler.ExceptionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册到异常处理器
        ExceptionHandler.getInstance().addExceptionListener(this);
    }

    @Override
    protected void onDestroy() {
        final ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
        // Guards removal in case no handler instance is available at teardown.
        if(exceptionHandler != null) {
            exceptionHandler.removeExceptionListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onException(Throwable ex) {
        HomeActivity.launch(this);
        finish();
        return true;
    }
}

package com.obdedex.com.common;

class BaseActivity$4 implements Runnable {
    final BaseActivity this$0;

    BaseActivity$4(BaseActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.onBackPressed();
    }
}

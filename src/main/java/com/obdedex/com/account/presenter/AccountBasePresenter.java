package com.obdedex.com.account.presenter;

import android.content.Context;

public class AccountBasePresenter {


    private Context context;
    private AccountBaseListener listener;
    public AccountBasePresenter(Context context,AccountBaseListener listener) {
        this.listener= listener;
        this.context = context;
    }

    public void onCreate(){

    }
    public void onDestroy(){

    }

    public interface AccountBaseListener{


    }

}

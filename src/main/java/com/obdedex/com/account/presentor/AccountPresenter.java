/*
 * Stores the context and account view passed in; the view interface declares nothing, and init()
 * and showProfile() do nothing.
 */
package com.obdedex.com.account.presentor;

import android.content.Context;

public class AccountPresenter {
	private Context mContext;
	private AccountView mAccountView;
	
	public interface AccountView {
		
	}
	
	public AccountPresenter(Context context, AccountView accountView) {
		mAccountView = accountView;
		mContext = context;
	}
	
	public void init() {
		
	}
	
	public void showProfile() {
		
	}

}

/*
 * Points the shared template list at the user's templates and gives it an empty-state header.
 * Tapping that header calls the listener's onCancelPick; when the listener is MyTemplateActivity,
 * that opens home tab 1. With no listener set, the tap does nothing.
 */
package com.obdedex.com.account;

import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.common.fragment.ProjectPickListener;
import com.obdedex.com.common.fragment.TemplateListFragment;

/**
 * 我的模版fragment
 */
public class MyTemplateFragment extends TemplateListFragment {

	@Override
	protected void afterViewCreated() {
		super.afterViewCreated();
		//设置获取数据的URL
		setKeyword(ApiUrls.UserUrls.getTemplatesUrl());
		//设置空布局
		setHeaderLayout(R.layout.view_my_templates_empty);
		//点击空布局的内容
		if (getHeaderView() != null) {
			getHeaderView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ProjectPickListener listener = getListener();
					if (listener != null) {
						listener.onCancelPick();
					}
				}
			});
		}
	}
	
}

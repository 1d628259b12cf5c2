/*
 * Points the template list at the user-collections endpoint and shows a dedicated empty layout. A
 * click on that layout is forwarded to the TemplateListCallback, which for MyCollectionActivity
 * opens MainActivity.
 */
package com.obdedex.com.mine;

import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.common.fragment.TemplateListCallback;
import com.obdedex.com.common.fragment.TemplateListFragment;

// 我的收藏
public class MyCollectionFragment extends TemplateListFragment{

	@Override
	protected void onInitialized() {
		super.onInitialized();
		setUrl(ApiUrl.UserUrl.collects());
		setEmptyView(R.layout.view_my_collection_empty);
		// If the empty view cannot be set up, no click handling is added.
		if(getEmptyView() != null){
			getEmptyView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TemplateListCallback callback = getCallback();
					if(callback != null){
						callback.onEmptyViewClicked();
					}
				}
			});
		}
	}
}

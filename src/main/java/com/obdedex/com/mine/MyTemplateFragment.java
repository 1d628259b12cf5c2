/*
 * Points the shared template list at the user's own templates endpoint and installs an empty
 * layout. A click on that layout is forwarded to the host's TemplateListCallback, if one is
 * present.
 */
package com.obdedex.com.mine;

import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.common.fragment.TemplateListCallback;
import com.obdedex.com.common.fragment.TemplateListFragment;

public class MyTemplateFragment extends TemplateListFragment{

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setUrl(ApiUrl.UserUrl.templates());

        setEmptyView(R.layout.view_my_templates_empty);
        // The click listener is attached only when setEmptyView actually produced a view.
        if (getEmptyView() != null) {
            getEmptyView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateListCallback callback = getCallback();
                    if (callback != null) {
                        callback.onEmptyViewClicked();
                    }
                }
            });
        }

    }

}

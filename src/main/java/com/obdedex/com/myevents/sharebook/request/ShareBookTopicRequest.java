/*
 * Loads the list of shared-book topics from the share_book/tag endpoint. The nested empty subclass
 * gives the loader a concrete class that keeps the generic list type for parsing.
 */
package com.obdedex.com.myevents.sharebook.request;

import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.loader.ParamResultLoader;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.myevents.sharebook.model.ShareBookTopic;

import java.util.List;

/**
 * 分享本子标签
 */
public class ShareBookTopicRequest extends ParamResultLoader<List<ShareBookTopic>> {
    @Override
    protected Class<? extends ResultModel<List<ShareBookTopic>>> getResultClass() {
        return ShareBookTopicListResult.class;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getRawUrl("api/user/share_book/tag");
    }

    public static class ShareBookTopicListResult extends ResultModel<List<ShareBookTopic>>{

    }
}

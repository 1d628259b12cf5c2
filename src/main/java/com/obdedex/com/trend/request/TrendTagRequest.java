/*
 * Defines the trend tag request for the shared template request flow: a fixed api/trend_tag URL,
 * no query parameters or body, and a response parsed into TrendTagResult. TopicSelector runs it
 * through load.
 */
package com.obdedex.com.trend.request;

import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.chargeTemplate.request.TemplateRequest;
import com.obdedex.com.trend.model.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrendTagRequest extends TemplateRequest<TrendTagRequest.TrendTagResult> {

    @Override
    public String getUrl() {

        return ApiUrls.buildFormattedUrl(null, "api/trend_tag");
    }

    @Override
    public Class<TrendTagRequest.TrendTagResult> resultType() {
        return TrendTagRequest.TrendTagResult.class;
    }

    @Override
    public HashMap<String, Object> getParams() {
        return null;
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }

    /**
     * Result model whose data is the list of Topic tags.
     */
    public static class TrendTagResult extends ResultModel<ArrayList<Topic>> {
    }
}

/*
 * Describes the trend-topic request for BaseMission: a versioned api/trend_tag URL with no params
 * or headers, plus the class its response is parsed into. TopicPresenter runs it through loadData.
 */
package com.obdedex.com.trend.mission;

import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.chargeTemplate.mission.BaseMission;
import com.obdedex.com.trend.model.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetTopicMission extends BaseMission<GetTopicMission.TopicList> {
    @Override
    public String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "api/trend_tag");
    }

    @Override
    public HashMap<String, Object> getParams() {
        return null;
    }

    @Override
    public Class<TopicList> getClazz() {
        return TopicList.class;
    }

    @Override
    public Map<String, Object> getHeaders() {
        return null;
    }

    /**
     * A concrete subclass, so that getClazz can return a Class object that carries the
     * ArrayList<Topic> payload type despite generic erasure.
     */
    public static class TopicList extends ResultModel<ArrayList<Topic>> {

    }
}

/*
 * A singleton that loads trend topics from the server and keeps the user's topic selection: up to
 * three ids, in insertion order. topicMap caches topics by id, filled both from the server load
 * and from addTopic, so getSelectTopics and getSelectedTopicsStr can resolve every selected id.
 * clear() drops the instance, and with it the selection and the cache.
 */
package com.obdedex.com.trend.presenter;

import com.obdedex.com.chargeTemplate.mission.ModelCallBack;
import com.obdedex.com.trend.callback.ShowErrorCallBack;
import com.obdedex.com.trend.mission.GetTopicMission;
import com.obdedex.com.trend.model.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicPresenter {
    private static TopicPresenter instance;
    private ShowTopicCallBack mShowTopicCallBack;
    private Map<Integer, Topic> topicMap = new HashMap<>();
    private Set<Integer> mTopicsSet = new LinkedHashSet<>();
    /**
     * Length of the string most recently built by getSelectedTopicsStr.
     */
    private int topicLength=0;


    private TopicPresenter() {

    }

    public static TopicPresenter getInstance() {

        if (instance == null) {
            synchronized (TopicPresenter.class) {
                if (instance == null) {
                    instance = new TopicPresenter();
                }
            }
        }
        return instance;

    }

    public void setShowTopicCallBack(
            ShowTopicCallBack showTopicCallBack) {
        mShowTopicCallBack = showTopicCallBack;
    }

    public interface ShowTopicCallBack extends ShowErrorCallBack {
        void showTopic(List<Topic> trendProjects);
    }

    private GetTopicMission mGetTopicMission = new GetTopicMission();

    public void getTopic() {
        mGetTopicMission.loadData(new ModelCallBack<GetTopicMission.TopicList>() {
            @Override
            public void showModel(GetTopicMission.TopicList model) {
                // Topics are cached only while a view callback is set; otherwise the loaded list
                // is discarded.
                if (mShowTopicCallBack != null) {
                    ArrayList<Topic> mTopics = model.getData();
                    for (Topic topic : mTopics) {
                        topicMap.put(topic.getId(), topic);
                    }
                    mShowTopicCallBack.showTopic(model.getData());
                }
            }

            @Override
            public void onError(int errorId, String errorInfo) {
                if (mShowTopicCallBack != null) {
                    mShowTopicCallBack.showError(errorId, errorInfo);
                }
            }
        });
    }

    public boolean addTopic(Topic topic) {
        // Refuses a fourth topic even if it is already selected. Re-adding a selected id below the
        // limit returns true and changes nothing.
        if (mTopicsSet.size() >= 3) {
            return false;
        }
        mTopicsSet.add(topic.getId());
        if (!topicMap.containsKey(topic.getId())) {
            topicMap.put(topic.getId(), topic);
        }
        return true;
    }

    public void removeTopic(int id) {
        // Removing an id that is not selected does nothing.
        mTopicsSet.remove(id);
    }

    public void clearSelectedTopics(){
        mTopicsSet.clear();
    }

    public String getSelectedTopicsStr() {
        StringBuilder mStringBuffer = new StringBuilder();
        // Each topic becomes "#title# "; titles A and B give "#A# #B# ", of length 8.
        for (int id : mTopicsSet) {
            mStringBuffer.append("#").append(topicMap.get(id).getTitle())
                    .append("# ");
        }

        //记录已选话题文本的长度
        topicLength=mStringBuffer.length();
        System.out.println("####edit:"+mStringBuffer);
        return mStringBuffer.toString();
    }
    public boolean isContainTopic(Topic topic) {
        return mTopicsSet.contains(topic.getId());
    }
    public List<Topic> getSelectTopics() {
        List<Topic> topics = new ArrayList<>();
        for (int id : mTopicsSet) {
            topics.add(topicMap.get(id));
        }
        return topics;
    }

    public List<Integer> getTopicIds() {
        // Returns a copy in selection order, so callers cannot change the selection through it.
        return new ArrayList<>(mTopicsSet);
    }


    public void clear() {
        instance = null;
    }
}

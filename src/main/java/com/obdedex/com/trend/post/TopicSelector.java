/*
 * Process-wide holder for choosing up to three topic tags. loadTags fetches the tag list, indexes
 * each topic by id and hands the list to the listener. The select and deselect calls keep the
 * chosen ids in the order they were picked, and buildTagText and the getters turn those ids back
 * into topics through the id map. A listener must be set before loadTags, because a result that
 * arrives without one is dropped, map fill included.
 */
package com.obdedex.com.trend.post;

import com.obdedex.com.chargeTemplate.request.RequestCallback;
import com.obdedex.com.trend.callback.ErrorCallback;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.trend.request.TrendTagRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicSelector {
    private static TopicSelector instance;
    private TrendTagRequest tagRequest;
    private TopicListener listener;
    /**
     * Id-to-topic index fed by loadTags and selectTopic; every lookup by a selected id relies on
     * that topic being present here.
     */
    private Map<Integer, Topic> topicMap = new HashMap<>();
    private Set<Integer> selectedIds = new LinkedHashSet<>();
    private int selectedLength = 0;

    private TopicSelector() {
        tagRequest = new TrendTagRequest();
    }

    public static TopicSelector getInstance() {
        if (instance == null) {
            synchronized (TopicSelector.class) {
                if (instance == null) {
                    instance = new TopicSelector();
                }
            }
        }
        return instance;
    }

    public void setListener(TopicListener listener) {
        this.listener = listener;
    }

    public void loadTags() {
        tagRequest.load(new RequestCallback<TrendTagRequest.TrendTagResult>() {
            @Override
            public void onSuccess(TrendTagRequest.TrendTagResult result) {
                if (listener != null) {
                    for (Topic topic : result.getData()) {
                        topicMap.put(topic.getId(), topic);
                    }
                    listener.onTopicsLoaded(result.getData());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    public boolean selectTopic(Topic topic) {
        // The cap is checked before the add, so with three topics chosen even re-selecting one of
        // them returns false. Below the cap, a repeated id returns true and leaves the set
        // unchanged.
        if (selectedIds.size() >= 3) {
            return false;
        }
        selectedIds.add(topic.getId());
        if (!topicMap.containsKey(topic.getId())) {
            topicMap.put(topic.getId(), topic);
        }
        return true;
    }

    public void deselectTopic(int topicId) {
        selectedIds.remove(topicId);
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    /**
     * Wraps each title in hashes in selection order, e.g. titles "A" then "B" give "#A# #B# ",
     * whose length 8 is stored in selectedLength.
     */
    public String buildTagText() {
        StringBuilder sb = new StringBuilder();
        for (int id : selectedIds) {
            sb.append("#").append(topicMap.get(id).getTitle()).append("# ");
        }
        selectedLength = sb.length();
        System.out.println("####edit:" + sb);
        return sb.toString();
    }

    public boolean isSelected(Topic topic) {
        return selectedIds.contains(topic.getId());
    }

    public List<Topic> getSelectedTopics() {
        List<Topic> topics = new ArrayList<>();
        for (int id : selectedIds) {
            topics.add(topicMap.get(id));
        }
        return topics;
    }

    public List<Integer> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    /**
     * Only drops the static instance, so the next getInstance builds a fresh, empty selector;
     * callers still holding the old object keep its state.
     */
    public void reset() {
        TopicSelector.instance = null;
    }

    public interface TopicListener extends ErrorCallback {
        void onTopicsLoaded(List<Topic> topics);
    }
}

package com.obdedex.com.editor.card;

import android.content.Context;

import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.calendar.AgendaHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程卡片
 * <p>
 */
public class AgendaCard extends TodoCard {
    public AgendaCard(Context context, int cardWidth) {
        super(context, cardWidth);
    }

    /**
     * If a put throws, the error is only printed and the items added so far are still returned as
     * the array text.
     */
    public static String agendaToJson(Context context, List<AgendaHelper.EventInstance> agendaGroup) {
        JSONArray items = new JSONArray();
        try {
            for (AgendaHelper.EventInstance item : agendaGroup) {
                JSONObject object = new JSONObject();
                object.put(KEY_ID, item.getKey());
                object.put(KEY_TITLE, item.title);
                object.put(KEY_DATE, ScheduleFormatter.formatTimeRange(item.beginTime, item.endTime, item.allDay, context));
                items.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items.toString();
    }
}

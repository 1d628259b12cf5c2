/*
 * Decides whether finished pages qualify for a pool by counting their content and testing the
 * counts against a boolean rule expression. The constructor totals brush strokes, non-empty text
 * elements and their characters, images and pasters into a name-to-count map. evaluate binds those
 * counts as variables and runs the rule through the JUEL expression library. checkPage and
 * checkPages take the rule from preferences, falling back to a built-in default. loadRemoteRule
 * downloads the rule into those same preferences.
 */
package com.obdedex.com.editor;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold mutable counts; parameters added later persist for every following evaluate call.
 */
@Deprecated
public class GrayPoolCalculator {
    public static final String RULE_PREF_KEY = "gray_pool_rule";
    public static final String TEXT_COUNT_KEY = "text_count";
    public static final String TEXT_LENGTH_KEY = "text_length";
    public static final String BRUSH_COUNT_KEY = "brush_count";
    public static final String STICK_COUNT_KEY = "stick_count";
    public static final String IMAGE_COUNT_KEY = "image_count";
    /**
     * Passes only when text and visual content both reach a threshold. For example, 6 texts and 5
     * brush strokes give true. 4 texts totalling 150 characters give false whatever the other
     * counts are.
     */
    private static final String DEFAULT_RULE = "(" + TEXT_COUNT_KEY
            + ">=5 || " + TEXT_LENGTH_KEY + ">=200)&&(" + BRUSH_COUNT_KEY + ">=5||" + STICK_COUNT_KEY + ">=8" + "||" + IMAGE_COUNT_KEY + ">=5)";
    /**
     * A current timestamp is appended after ts= so each request URL differs.
     */
    private static final String POOL_RULE_PATH = "common/pool_rule_android.json?ts=";
    private static final String LOG_TAG = "GrayPoolCalc";
    /**
     * getParam reads a missing key as 0.
     */
    private HashMap<String, Integer> params = new HashMap<>();
    /**
     * Static, so it lasts for the process; it is set only after a download has been stored.
     */
    private static boolean ruleLoaded;

    public GrayPoolCalculator() {
    }

    /**
     * Counts are summed over all pages. A text element counts only if its content is non-empty, so
     * the texts "hi", "hello" and "" give text_count 2 and text_length 7. Element types other than
     * text, img and paster are ignored.
     */
    public GrayPoolCalculator(List<PageData2> pageList) {
        int brushCount = 0;
        int textCount = 0;
        int textLength = 0;
        int imageCount = 0;
        int stickCount = 0;
        for (PageData2 page : pageList) {
            brushCount += page.getBrushCount();
            Collection<Element2> elements = page.getChildren();
            for (Element2 ele : elements) {
                String type = ele.getType();
                if (TextUtils.equals("text", type)) {
                    PropertyStore properties = ele.getAttributes();
                    String str = properties.getString("content");
                    if (str != null && str.length() > 0) {
                        textLength += str.length();
                        textCount++;
                    }
                } else if (TextUtils.equals("img", type)) {
                    imageCount++;
                } else if (TextUtils.equals("paster", type)) {
                    stickCount++;
                }
            }
        }
        putParam(BRUSH_COUNT_KEY, brushCount);
        putParam(TEXT_COUNT_KEY, textCount);
        putParam(TEXT_LENGTH_KEY, textLength);
        putParam(IMAGE_COUNT_KEY, imageCount);
        putParam(STICK_COUNT_KEY, stickCount);

        LogHelper.Logger.info(LOG_TAG, "init:params" + params);
    }

    public void putParam(String key, int value) {
        params.put(key, value);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    public int getParam(String key) {
        Integer val = params.get(key);
        return val == null ? 0 : val;
    }

    public void putAllParams(Map<String, Integer> map) {
        if (map == null) {
            return;
        }
        params.putAll(map);
    }

    /**
     * Merges extraParams into params for good, overwriting equal keys. It then binds each non-null
     * entry as an int variable in a fresh context, wraps the rule in ${...} and coerces the result
     * to boolean. Any exception, such as bad syntax, is logged and yields false.
     */
    public boolean evaluate(String rule, Map<String, Integer> extraParams) {
        putAllParams(extraParams);
        boolean result = false;
        try {
            ExpressionFactory factory = new de.odysseus.el.ExpressionFactoryImpl();
            de.odysseus.el.util.SimpleContext context = new de.odysseus.el.util.SimpleContext();
            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                context.setVariable(entry.getKey(), factory.createValueExpression(entry.getValue(), int.class));
            }
            ValueExpression expression = factory.createValueExpression(context, "${" + rule + "}", boolean.class);
            // Going through a string means a null result parses as false.
            String val = String.valueOf(expression.getValue(context));
            LogHelper.Logger.debug(LOG_TAG, "calcPool:" + val);
            result = Boolean.parseBoolean(val);
        } catch (Exception e) {
            LogHelper.Logger.error(LOG_TAG, "calcPool", e);
        }
        return result;
    }

    /**
     * 检测单个page是否满足
     */
    public static boolean checkPage(Context context, PageData2 pageData) {
        // The stored value must be a JSON object with a "rule" key. An empty or missing
        // preference, a missing key, or unparseable text all lead to DEFAULT_RULE.
        String rule = PrefsUtil.getStringPref(context, RULE_PREF_KEY, null);
        if (!TextUtils.isEmpty(rule)) {
            LogHelper.Logger.debug(LOG_TAG, "calcPool:rule from saved:" + rule);
            try {
                JSONObject object = new JSONObject(rule);
                rule = object.optString("rule", DEFAULT_RULE);
            } catch (JSONException e) {
                LogHelper.Logger.error(LOG_TAG, "calcPool:parse rule", e);
                rule = DEFAULT_RULE;
            }
        } else {
            rule = DEFAULT_RULE;
        }
        // Wraps the single page in a list so the same counting constructor applies.
        List<PageData2> list = new ArrayList<PageData2>();
        list.add(pageData);
        GrayPoolCalculator helper = new GrayPoolCalculator(list);
        return helper.evaluate(rule, null);
    }

    /**
     * Same rule lookup as checkPage, but the thresholds apply to totals across all pages: two
     * pages with 3 texts each give text_count 6.
     */
    public static boolean checkPages(Context context, List<PageData2> pageList) {
        String rule = PrefsUtil.getStringPref(context, RULE_PREF_KEY, null);
        if (!TextUtils.isEmpty(rule)) {
            LogHelper.Logger.debug(LOG_TAG, "calcPool:rule from saved:" + rule);
            try {
                JSONObject object = new JSONObject(rule);
                rule = object.optString("rule", DEFAULT_RULE);
            } catch (JSONException e) {
                LogHelper.Logger.error(LOG_TAG, "calcPool:parse rule", e);
                rule = DEFAULT_RULE;
            }
        } else {
            rule = DEFAULT_RULE;
        }
        GrayPoolCalculator helper = new GrayPoolCalculator(pageList);
        return helper.evaluate(rule, null);
    }

    public static void loadRemoteRule(final Context context) {
        if (ruleLoaded) {
            return;
        }
        // Without a mobile or Wi-Fi connection nothing happens and ruleLoaded stays false, so a
        // later call tries again.
        boolean canDownload = NetworkReceiver.isMobileConnected(context)
                || NetworkReceiver.isWifiConnected(context);
        if (canDownload) {

            HttpService service = RequestManager.getInstance().getService(null);
            String url = ApiUrls.getResUrl() + POOL_RULE_PATH + System.currentTimeMillis();
            service.requestString(url, null, null,
                    new HttpService.ResponseCallback<String>() {
                        @Override
                        public HttpService.RequestHandle onSuccess(String data) {
                            LogHelper.Logger.info(LOG_TAG, "loadRule:success:data=" + data);
                            try {
                                // Stores the raw response body. It is parsed as JSON only when a
                                // check reads it, and a body that does not parse falls back to
                                // DEFAULT_RULE there.
                                PrefsUtil.putStringPref(context.getApplicationContext(), RULE_PREF_KEY, data);
                                // Set only after the store succeeded; if storing throws, the next
                                // call downloads again.
                                ruleLoaded = true;
                            } catch (Exception e) {
                                LogHelper.Logger.warn(LOG_TAG, "loadRule.onResponse", e);
                            }
                            return null;
                        }

                        @Override
                        public HttpService.RequestHandle onError(String data, int code) {
                            return null;
                        }});
        }
    }
}

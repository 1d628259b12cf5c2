/*
 * Counts what a set of pages contains and tests those counts against a boolean rule written in the
 * EL expression language. The constructor tallies brush strokes, non-empty text elements and their
 * total length, images and stickers into a name-to-number map. calcPool binds every entry of that
 * map as an integer EL variable and evaluates the rule with JUEL. The static calcPool overloads
 * pick the rule: the one loadRule stored in preferences if it parses, otherwise the built-in
 * default. loadRule fetches the rule over HTTP and stops trying after one successful download per
 * process.
 */
package com.obdedex.com.editor;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.log.Lg;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;
import de.odysseus.el.util.SimpleResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.CompositeELResolver;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灰度池统计
 */
@Deprecated()
public class GrayPoolCalc {
    public static final String KEY_TEXT_COUNT = "text_count";
    public static final String KEY_TEXT_LEN = "text_length";
    public static final String KEY_IMAGE_COUNT = "image_count";
    public static final String KEY_STICK_COUNT = "stick_count";
    public static final String KEY_BRUSH_COUNT = "brush_count";

    private static final String TAG = "GrayPoolCalc";

    /**
     * Default rule requires enough text and enough decoration. Example: text_count 2, text_length
     * 250, stick_count 8 gives (false||true)&&(false||true||false), which is true. text_count 5
     * with brush_count 4, stick_count 7 and image_count 4 gives false, because no decoration term
     * holds.
     */
    private static final String DEF_RULE = "(text_count>=5 || text_length>=200)&&(brush_count>=5||stick_count>=8||image_count>=5)";

    /**
     * The current time in milliseconds is appended, so each request URL differs.
     */
    private static final String URL_RULE = "http://res.journal-app.example/common/pool_rule_android.json?ts=";

    public static final String PREF_POOL_RULE = "gray_pool_rule";//统计规则保存SP

    /**
     * Set only after a download has been stored; a failed request leaves it false, so a later
     * loadRule call tries again.
     */
    private static boolean sRuleLoaded;

    /**
     * Variables visible to the rule. The map persists across calls, so setParams and calcPool
     * merge into it rather than replace it.
     */
    private HashMap<String, Integer> mParams = new HashMap<>();

    public GrayPoolCalc() {
    }

    /**
     * Sums over every page. Example: brush count 2, texts "hi" and "", and one img give
     * brush_count 2, text_count 1, text_length 2, image_count 1 and stick_count 0. Types other
     * than text, img and paster are ignored.
     */
    public GrayPoolCalc(List<PageData> pageDataes) {
        int brushCount = 0;
        int imageCount = 0;
        int stickCount = 0;
        int textCount = 0;
        int textLen = 0;
        for (PageData pageData : pageDataes) {
            brushCount += pageData.getBrushCount();

            String type;
            List<ElementData> children = pageData.getChildren();
            for (ElementData child : children) {
                type = child.getType();
                if (TextUtils.equals("text", type)) {
                    String content = child.getAttrs().getStr("content");
                    // Null or empty text is skipped entirely, so it adds to neither the count nor
                    // the length.
                    if(content != null && content.length() > 0){
                        textCount ++;
                        textLen += content.length();
                    }
                } else if (TextUtils.equals("img", type)) {
                    imageCount++;
                } else if (TextUtils.equals("paster", type)) {
                    stickCount++;
                }
            }
        }

        setParam(KEY_BRUSH_COUNT, brushCount);
        setParam(KEY_TEXT_COUNT, textCount);
        setParam(KEY_TEXT_LEN, textLen);
        setParam(KEY_IMAGE_COUNT, imageCount);
        setParam(KEY_STICK_COUNT, stickCount);

        Lg.i(TAG, "init:params"+mParams);
    }

    public void setParam(String key, int value){
        mParams.put(key, value);
    }
    public void removeParam(String key){
        mParams.remove(key);
    }
    /**
     * Absent keys read as 0.
     */
    public int getParam(String key){
        Integer value = mParams.get(key);
        return value == null ? 0 : value;
    }

    /**
     * Null is ignored; an entry overwrites any existing key of the same name.
     */
    public void setParams(Map<String, Integer> params){
        if(params != null){
            mParams.putAll(params);
        }
    }

    /**
     * Returns false when the rule cannot be parsed or evaluated, because any exception is logged
     * and swallowed.
     */
    public boolean calcPool(String rule, Map<String, Integer> params){
        boolean resault = false;
        setParams(params);
        try {
            ExpressionFactory factory = new ExpressionFactoryImpl(ExpressionFactoryImpl.Profile.JEE5);
            SimpleContext context = new SimpleContext(new SimpleResolver(new CompositeELResolver(), true));
            Iterator<Map.Entry<String, Integer>> iterator = mParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                // Entries with a null key or a null value are not bound.
                if(entry.getKey() != null && entry.getValue() != null){
                    context.setVariable(entry.getKey(), factory.createValueExpression(entry.getValue(), Integer.TYPE));
                }
            }
            // The rule is wrapped in ${...} and coerced to boolean, so a rule is written as a bare
            // expression over the variable names.
            ValueExpression ve = factory.createValueExpression(context, "${"+rule+"}", Boolean.TYPE);
            Object value = ve.getValue(context);
            String valueStr = String.valueOf(value);
            Lg.d(TAG, "calcPool:"+valueStr);
            // Only a result whose text is "true", ignoring case, yields true; a null result
            // becomes "null" and yields false.
            resault = Boolean.parseBoolean(valueStr);
        } catch (Exception e) {
            Lg.e(TAG, "calcPool", e);
        }
        return resault;
    }

    /**
     * 根据加载/保存的规则判定页面是否应该放入灰度池
     */
    public static boolean calcPool(Context context, PageData pageData){
        // The saved value must be a JSON object with a "rule" string. When it is empty, cannot be
        // parsed or lacks that key, the default rule is used.
        String rule = DEF_RULE;
        String ruleInfo = PrefrenceUtil.getValue(context, PREF_POOL_RULE, null);
        if(!TextUtils.isEmpty(ruleInfo)){
            Lg.d(TAG, "calcPool:rule from saved:"+ruleInfo);
            try {
                JSONObject json = new JSONObject(ruleInfo);
                rule = json.optString("rule", DEF_RULE);
            } catch (JSONException e) {
                Lg.e(TAG, "calcPool:parse rule", e);
            }
        }
        // Wraps the single page so it is counted the same way as in the list overload.
        List<PageData> list = new ArrayList<>();
        list.add(pageData);
        GrayPoolCalc calc = new GrayPoolCalc(list);
        return calc.calcPool(rule, null);
    }

    /**
     * 根据加载/保存的规则判定页面是否应该放入灰度池
     */
    public static boolean calcPool(Context context, List<PageData> pageDatas){
        // Uses the same rule selection as the single-page overload, applied to the totals of the
        // whole list.
        String rule = DEF_RULE;
        String ruleInfo = PrefrenceUtil.getValue(context, PREF_POOL_RULE, null);
        if(!TextUtils.isEmpty(ruleInfo)){
            Lg.d(TAG, "calcPool:rule from saved:"+ruleInfo);
            try {
                JSONObject json = new JSONObject(ruleInfo);
                rule = json.optString("rule", DEF_RULE);
            } catch (JSONException e) {
                Lg.e(TAG, "calcPool:parse rule", e);
            }
        }
        GrayPoolCalc calc = new GrayPoolCalc(pageDatas);
        return calc.calcPool(rule, null);
    }

    /**
     * 加载灰度统计规则
     */
    public static void loadRule(final Context context){
        // Skipped after a successful load in this process, and when neither mobile data nor Wi-Fi
        // is connected.
        if(!sRuleLoaded && (NetworkReceiver.isMobileNetConnected(context) || NetworkReceiver.isWifiNetConnected(context))){
            String url = URL_RULE +System.currentTimeMillis();
            HttpClientManager.getInstance()
                    .getHttpClient(null)
                    .getString(url, null, null, new HttpClient.Callback<String>() {
                        @Override
                        public HttpClient.Task onResponse(String data) {
                            Lg.i(TAG, "loadRule:success:data="+data);
                            try {
                                // The raw response body is stored unchanged; the calcPool
                                // overloads parse it as JSON when they run.
                                PrefrenceUtil.setValue(context.getApplicationContext(), GrayPoolCalc.PREF_POOL_RULE, data);
                                sRuleLoaded = true;
                            }catch (Exception e){
                                Lg.w(TAG, "loadRule.onResponse", e);
                            }
                            return null;
                        }

                        // Errors are ignored and sRuleLoaded stays false.
                        @Override
                        public HttpClient.Task onError(String message, int code) {
                            return null;
                        }
                    });
        }
    }

}

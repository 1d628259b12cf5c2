/*
 * Fetches an event's detail with blocking requests on the RxJava IO scheduler and delivers the
 * result on the Android main thread. After a 200 body, it takes the first trend and makes one more
 * blocking request per image to read its width and height. It stores these as Rects on that trend,
 * in image order. markTrendUsed posts a "used" request for a trend with the same threading and
 * emits true. Both public methods are static and return Observables.
 */
package com.obdedex.com.sharepreview.api;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * event详情API
 */
public class EventApi {

    /**
     * The query string json=1 is part of the pattern, so the id goes into the path before it.
     */
    private static final String EVENT_PATH = "event/%s?json=1";

    private String eventId;

    public EventApi(String eventId){
        this.eventId = eventId;
    }

    /**
     * 加载event详情
     *
     * @param eventId
     * @return
     */
    public static Observable<ArticalDetailModel> fetchEvent(final String eventId){
        return Observable.just(eventId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // The raw Func1 casts the emitted id back to String. When the request or
                        // the body check fails, loadDetail returns null and that null is emitted.
                        return loadDetail((String) o);
                    }

                    public ArticalDetailModel loadDetail(String id){
                        String eventDetailUrl = ApiUrls.buildFormattedUrl(null, EVENT_PATH, id);
                        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", eventDetailUrl, null, null);
                        // Both the HTTP response and the body code (200) must succeed before the
                        // images are sized.
                        if(response.isSuccess()){
                            EventDetailResult result = response.getObject2(EventDetailResult.class, null);
                            if(result != null && result.getCode() == 200) {
                                return attachImageRects(result);
                            }
                        }

                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private static ArticalDetailModel attachImageRects(EventDetailResult result){
        ArticalDetailModel detail = result.getData();
        List<ArticalDetailModel.TrendBean> trends = detail.getTrends();
        // Only the first trend gets rects; any other trends are left untouched.
        if (trends != null && !trends.isEmpty()) {
            ArticalDetailModel.TrendBean trendBean = trends.get(0);
            List<String> images = trendBean.getImages();
            if (images != null) {
                // The list is attached to the trend before it is filled and gets one entry per
                // image, in the same order, including null where no size was found. That is what
                // lets rects.get(i) line up with images.get(i).
                ArrayList<Rect> rects = new ArrayList<>();
                trendBean.setRects(rects);
                for (int i = 0; i < images.size(); i++) {
                    String imageUrl = images.get(i);
                    // One blocking request per image, run in sequence, so the time taken grows
                    // with the image count.
                    Rect rect = fetchImageRect(imageUrl);
                    rects.add(rect);
                }
            }
        }
        return detail;
    }

    private static Rect fetchImageRect(String imgUrl){
        // Appends an image-info query to the image URL; the JSON reply is read for
        // ImageWidth.value and ImageHeight.value.
        String infoUrl = imgUrl + "?x-oss-process=image/info";
        String response = ApiManager.getDefaultRequest().executeSync("get", infoUrl, null, null).getText();
        JSONObject obj;
        try {
            obj = new JSONObject(response);
        } catch (Exception e) {
            // A reply that is not JSON gives a null Rect instead of ending the fetch.
            e.printStackTrace();
            return null;
        }
        // A missing ImageWidth or ImageHeight object counts as 0.
        int width = obj.optJSONObject("ImageWidth") == null ? 0 : obj.optJSONObject("ImageWidth").optInt("value");
        int height = obj.optJSONObject("ImageHeight") == null ? 0 : obj.optJSONObject("ImageHeight").optInt("value");
        // Only a positive product gives a Rect. For example, 800 by 600 gives Rect(0, 0, 800,
        // 600), while a width or height of 0 gives null.
        if (width * height > 0) {
            return new Rect(0, 0, width, height);
        }
        return null;
    }

    /**
     * 标记trend已使用
     *
     * @param trendId
     * @return
     */
    public static Observable<Boolean> markTrendUsed(final String trendId) {
        return Observable.just(trendId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return markUsed((String) o);
                    }

                    public Boolean markUsed(String id) {
                        try {
                            // Builds the path by string concatenation with a leading slash, using
                            // the trendId argument captured from markTrendUsed.
                            String url = ApiUrls.buildFormattedUrl(null, "/api/trend/" + trendId + "/used");
                            // Uses ApiManager.getRequest(null) rather than the default request
                            // that the other calls use.
                            ApiManager.getRequest(null).executeSync("post", url, null, null);
                        } catch (Exception e) {
                            // Exceptions are printed and swallowed, and true is emitted either
                            // way.
                            e.printStackTrace();
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps the event response, whose data is the ArticalDetailModel.
     */
    private static class EventDetailResult extends ResultModel<ArticalDetailModel> {}
}

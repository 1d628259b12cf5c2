package com.obdedex.com.noticecenter;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.network.HttpClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RedDotNumEvent {
    public static final String API_FRIEND = "api/message/reddot/friend";
    public static final String API = "api/message/reddot";

    public Map<String, Integer> numbers;
    public String target;

    private static Map<String, RedDotNumEvent> sEventMap = new HashMap<>();

    public int getNumber(String key) {
        int value = 0;
        if (numbers == null) {

        } else {
            Integer integer = numbers.get(key);
            if (integer == null) {
                value = -1;
            } else {
                value = integer;
            }
        }

        return value;
    }

    public RedDotNumEvent(Map<String, Integer> numbers, String target) {
        this.numbers = numbers;
        this.target = target;
    }

    public static void checkRedDot(String targetApi) {

        String url = ApiUrl.buildUrlWithVersion(null, targetApi);
        Observable.create(new Observable.OnSubscribe<RedDotNumEvent>() {
            @Override
            public void call(Subscriber<? super RedDotNumEvent> subscriber) {
                HttpClient httpClient = Api.getHttpClient(null);
                HttpClient.HttpResponse response = httpClient.sendData("get", url, null, null);
                if (response.isSuccessful()) {
                    String string = response.getString();
                    try {
                        JSONObject json = new JSONObject(string);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            Iterator<String> keys = data.keys();
                            Map<String, Integer> numbers = new HashMap<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                numbers.put(key, data.optInt(key));
                            }

                            RedDotNumEvent redDotNumEvent = new RedDotNumEvent(numbers, targetApi);
                            subscriber.onNext(redDotNumEvent);
                            subscriber.onCompleted();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RedDotNumEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RedDotNumEvent redDotNumEvent) {
                        if (redDotNumEvent != null) {
                            EventBus.getDefault().post(redDotNumEvent);
                            sEventMap.put(targetApi, redDotNumEvent);
                        }
                    }
                });
    }

    public static RedDotNumEvent getEvent(String target) {
        return sEventMap.get(target);
    }

}

/*
 * Drives a home world screen: it fetches a navigation config on a background thread, caches the
 * raw JSON in preferences, and later builds the nav bar from that cache, filling in default pages
 * and buttons where parts are missing. The flag mNavInvalidate links the two steps: a fetch whose
 * body differs from the cache marks the nav stale, so the next loadNavConfig rebuilds it. It also
 * shows a notice badge count on the view through a runnable registered with NoticeUtil. Call init
 * to register that runnable and start a fetch, and destroy to unregister it and drop the view.
 */
package com.obdedex.com.home;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.home.model.WorldNavConfig;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.web.WebViewHost;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorldPresenter {

    private static final String CONFIG_URL = "common/world/config.json";
    private static final String TEST_CONFIG_URL = "common/world/test_config.json";

    private Context mContext;
    private WorldView mView;
    WorldNavConfig mNavConfig;

    public WorldPresenter(Context context, WorldView view) {
        mContext = context;
        mView = view;
    }

    /**
     * The action runs once right away, so the badge shows the current count before any change
     * callback arrives; it is then registered to follow later changes.
     */
    public void init(WorldView view) {
        mView = view;
        mNoticeRedChnageAction.run();
        NoticeUtil.addRedDotChangeAction(mNoticeRedChnageAction);
        checkNotice();
        updateConfig();
    }

    /**
     * The flag takes the fetch result directly, so a result of false also clears it. The empty
     * onError drops failures, leaving the flag as it was.
     */
    public void updateConfig() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(loadFromWeb());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean updated) {
                mNavInvalidate = updated;
            }
        });
    }

    /**
     * Starts true, so the first loadNavConfig builds from whatever is cached, even before any
     * fetch finishes.
     */
    private boolean mNavInvalidate = true;

    /**
     * The flag is cleared before the async work starts, so repeated calls while it runs do not
     * start another load. The config is stored and handed to the view on the main thread.
     */
    public void loadNavConfig() {
        if (mNavInvalidate) {
            mNavInvalidate = false;
            Observable.create(new Observable.OnSubscribe<WorldNavConfig>() {
                @Override
                public void call(Subscriber<? super WorldNavConfig> subscriber) {
                    subscriber.onNext(checkConfig(loadFromCache()));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<WorldNavConfig>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(WorldNavConfig config) {
                    mNavConfig = config;
                    if (mView != null) {
                        mView.setupNavBar(config);
                    }
                }
            });
        }
    }

    /**
     * A null config becomes an empty one. Pages and buttons are filled separately, so a cached
     * config with pages but no buttons keeps its own pages. Default pages use locale-keyed titles;
     * default buttons store a drawable resource id as a string in the icon field.
     */
    private WorldNavConfig checkConfig(WorldNavConfig config) {
        if (config == null) {
            config = new WorldNavConfig();
        }
        if (config.getPages() == null || config.getPages().size() == 0) {
            ArrayList<WorldNavConfig.WorldNavItem> pages = new ArrayList<>();
            WorldNavConfig.WorldNavItem item = new WorldNavConfig.WorldNavItem();
            HashMap<String, String> title = new HashMap<>();
            title.put("zh-Hans", "世 界");
            title.put("zh-Hant", "世 界");
            title.put("default", "world");
            item.setTitle(title);
            item.setUrl(WebViewHost.buildUrl("newworld"));
            pages.add(item);

            WorldNavConfig.WorldNavItem item1 = new WorldNavConfig.WorldNavItem();
            HashMap<String, String> titleNeary = new HashMap<>();
            titleNeary.put("zh-Hans", "附 近");
            titleNeary.put("zh-Hant", "附 近");
            titleNeary.put("default", "Nearby");
            item1.setTitle(titleNeary);
            item1.setUrl(WebViewHost.buildUrl("nearby"));
            pages.add(item1);
            config.setPages(pages);
        }
        if (config.getButtons() == null || config.getButtons().size() == 0) {
            ArrayList<WorldNavConfig.WorldNavItem> right = new ArrayList<>();
            config.setButtons(right);
            WorldNavConfig.WorldNavItem item = new WorldNavConfig.WorldNavItem();
            item.setIcon(String.valueOf(R.drawable.ic_world_addfriend));
            item.setUrl("mori://com.obdedex.com/friends/find");
            right.add(item);

            WorldNavConfig.WorldNavItem item1 = new WorldNavConfig.WorldNavItem();
            item1.setIcon(String.valueOf(R.drawable.ic_world_trend_post));
            item1.setUrl("mori://com.obdedex.com/trends/post");
            right.add(item1);
        }
        return config;
    }

    /**
     * The ts query parameter adds the current time, so each request URL differs. The body is saved
     * only when it parses to a non-null object, but the changed result compares raw strings either
     * way: with cache "A" and a body "B", it returns true even if "B" fails to parse. An
     * unsuccessful response returns false.
     */
    private boolean loadFromWeb() {

        boolean updated = false;

        boolean testHost = ApiUrl.isUseTestHost();
        String url = ApiUrl.getResHost() + (testHost ? TEST_CONFIG_URL : CONFIG_URL);
        HttpClient.HttpResponse response = Api.getHttpClient(null).sendData("get", url + "?ts=" + System.currentTimeMillis(), null, null);
        if (response.isSuccessful()) {
            WorldNavConfig config = response.getObject(WorldNavConfig.class, null);
            String cache = PrefrenceUtil.getValue("pref_tab_config", mContext, "world_nav_config", null);
            String newConfig = response.getString();
            if (config != null) {
                PrefrenceUtil.setValue("pref_tab_config", mContext, "world_nav_config", newConfig);
            }
            if (!TextUtils.equals(cache, newConfig)) {
                updated = true;
            }
        }
        return updated;
    }

    /**
     * A missing or empty cache returns null; malformed JSON is logged and also yields null, which
     * checkConfig replaces with defaults.
     */
    private WorldNavConfig loadFromCache() {
        String cache = PrefrenceUtil.getValue("pref_tab_config", mContext, "world_nav_config", null);
        WorldNavConfig config = null;
        if (!TextUtils.isEmpty(cache)) {
            try {
                config = GsonUtil.getDefault().fromJson(cache, WorldNavConfig.class);
            }catch (JsonSyntaxException e ){
                e.printStackTrace();
            }
        }
        return config;
    }


    public void checkNotice() {
        NoticeUtil.checkRedDot();
    }

    /**
     * Shows zero while NoticeUtil has no summary model. The null check covers callbacks that
     * arrive after destroy has cleared the view.
     */
    private final Runnable mNoticeRedChnageAction = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                SummaryResultModel.SummaryModel model = NoticeUtil.sSummaryModel;
                mView.showNoticeNumber(model == null ? 0 : model.getTotal());
            }
        }
    };


    /**
     * Removes the same runnable instance that init registered, so no later change reaches this
     * presenter.
     */
    public void destroy() {
        NoticeUtil.removeRedDotChangeAction(mNoticeRedChnageAction);
        mView = null;
    }

    /**
     * Implemented by the screen; both methods are called only from main-thread callbacks here.
     */
    public interface WorldView {
        void showNoticeNumber(int number);

        void setupNavBar(WorldNavConfig navConfig);
    }
}

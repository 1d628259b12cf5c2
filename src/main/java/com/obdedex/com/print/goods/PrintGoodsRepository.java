/*
 * Fetches the print goods list for an id from the server and keeps a cache of successful results
 * inside the shared instance. loadGoods wraps the lookup in an Observable that runs on the io
 * scheduler and delivers on the Android main thread. On a cache miss it calls requestGoods
 * synchronously, caches any result with a non-null item list, and passes each item's cover head to
 * PrintBookUtil.loadCoverFile before emitting. requestGoods turns HTTP, parse and server-code
 * failures into a RuntimeException, which subscribers receive as onError.
 */
package com.obdedex.com.print.goods;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.print.preview.page.PrintBookUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 印刷资源
 */

public class PrintGoodsRepository {

    /**
     * The single shared repository, created lazily by getInstance.
     */
    private static PrintGoodsRepository instance;

    /**
     * Fixed payload with three cover variants that share the same three page options;
     * loadSampleGoods parses it with the shared Gson.
     */
    private static final String SAMPLE_JSON = "{\"data\"=[\n" +
            "    {\n" +
            "        \"cover_back\": \"http://res.covers.example/common/print/cover/1.back.jpg\",\n" +
            "        \"cover_front\": \"http://res.covers.example/common/print/cover/1.front.jpg\",\n" +
            "        \"cover_head\": \"http://res.covers.example/common/print/cover/1.head.jpg\",\n" +
            "        \"cover_name\": \"女孩\",\n" +
            "        \"cover_preview\": \"http://res.covers.example/common/print/cover/1.preview.png\",\n" +
            "        \"cover_thumb\": \"http://res.covers.example/common/print/cover/1.thumb.jpg\",\n" +
            "        \"desc\": \"\",\n" +
            "        \"freight\": 700,\n" +
            "        \"id\": 1,\n" +
            "        \"page_num\": \"[32,64,96]\",\n" +
            "        \"page_num_des\": \"[\\\"32页\\\",\\\"64页\\\",\\\"96页\\\"]\",\n" +
            "        \"page_num_id\": \"[1,2,3]\",\n" +
            "        \"price\": \"[8880, 10000, 13680]\",\n" +
            "        \"res_pid\": 1,\n" +
            "        \"title\": \"森系小清新手帐本\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cover_back\": \"http://res.covers.example/common/print/cover/2.back.jpg\",\n" +
            "        \"cover_front\": \"http://res.covers.example/common/print/cover/2.front.jpg\",\n" +
            "        \"cover_head\": \"http://res.covers.example/common/print/cover/2.head.jpg\",\n" +
            "        \"cover_name\": \"碎花\",\n" +
            "        \"cover_preview\": \"http://res.covers.example/common/print/cover/2.preview.png\",\n" +
            "        \"cover_thumb\": \"http://res.covers.example/common/print/cover/2.thumb.jpg\",\n" +
            "        \"desc\": \"\",\n" +
            "        \"freight\": 700,\n" +
            "        \"id\": 2,\n" +
            "        \"page_num\": \"[32,64,96]\",\n" +
            "        \"page_num_des\": \"[\\\"32页\\\",\\\"64页\\\",\\\"96页\\\"]\",\n" +
            "        \"page_num_id\": \"[1,2,3]\",\n" +
            "        \"price\": \"[8880, 10000, 13680]\",\n" +
            "        \"res_pid\": 1,\n" +
            "        \"title\": \"森系小清新手帐本\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cover_back\": \"http://res.covers.example/common/print/cover/3.back.jpg\",\n" +
            "        \"cover_front\": \"http://res.covers.example/common/print/cover/3.front.jpg\",\n" +
            "        \"cover_head\": \"http://res.covers.example/common/print/cover/3.head.jpg\",\n" +
            "        \"cover_name\": \"插画\",\n" +
            "        \"cover_preview\": \"http://res.covers.example/common/print/cover/3.preview.png\",\n" +
            "        \"cover_thumb\": \"http://res.covers.example/common/print/cover/3.thumb.jpg\",\n" +
            "        \"desc\": \"\",\n" +
            "        \"freight\": 700,\n" +
            "        \"id\": 3,\n" +
            "        \"page_num\": \"[32,64,96]\",\n" +
            "        \"page_num_des\": \"[\\\"32页\\\",\\\"64页\\\",\\\"96页\\\"]\",\n" +
            "        \"page_num_id\": \"[1,2,3]\",\n" +
            "        \"price\": \"[8880, 10000, 13680]\",\n" +
            "        \"res_pid\": 1,\n" +
            "        \"title\": \"森系小清新手帐本\"\n" +
            "    }\n" +
            "]}";

    /**
     * Maps the id passed to loadGoods to its PrintGoods; nothing removes entries, so a cached id
     * is not fetched again for the life of this instance.
     */
    private Map<String, PrintGoods> goodsCache = new HashMap<>();

    /**
     * Both null checks run while holding the class lock, so the first caller creates the instance
     * and every later caller gets that same one.
     */
    public static PrintGoodsRepository getInstance() {
        synchronized (PrintGoodsRepository.class) {
            if (instance == null) {
                synchronized (PrintGoodsRepository.class) {
                    if (instance == null) {
                        instance = new PrintGoodsRepository();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The map body runs only when someone subscribes, on an io thread, and the subscriber gets the
     * result on the main thread.
     */
    public Observable<PrintGoods> loadGoods(String uid) {
        return Observable.just(uid)
                .map(new Func1<String, PrintGoods>() {
                    @Override
                    public PrintGoods call(String s) {
                        // 获取资源信息
                        PrintGoods goods = goodsCache.get(s);
                        if (goods != null) {
                            return goods;
                        }

                        // An exception from requestGoods leaves map and reaches the subscriber as
                        // onError, and nothing is cached.
                        goods = requestGoods(s);
                        // A null result or a null item list is emitted as null and left uncached,
                        // so the next call for this id asks the server again.
                        if (goods == null) {
                            return null;
                        }
                        List<PrintGoodsItem> items = goods.getItems();
                        if (items == null) {
                            return null;
                        }
                        goodsCache.put(s, goods);

                        // 预加载
                        for (PrintGoodsItem item : items) {
                            // This runs before emission, so the subscriber gets its result only
                            // after each call here returns on the io thread.
                            PrintBookUtil.loadCoverFile(item.getCoverHead());
                        }
                        return goods;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private PrintGoods loadSampleGoods() {
        return GsonProvider.getGson().fromJson(SAMPLE_JSON, PrintGoods.class);
    }

    /**
     * Blocks the calling thread on a GET to /api/print/res/ followed by goodsId, so it must run
     * off the main thread, as loadGoods does.
     */
    public PrintGoods requestGoods(String goodsId) {
        // 获取资源信息
        HttpService.HttpResponse response = ApiManager.getRequest((String) null)
                .executeSync("get", ApiUrls.buildFormattedUrl(null, "/api/print/res/" + goodsId),
                        null, null);
        // On a failed response it throws with response.error when that is set, and with a generic
        // message otherwise.
        if (response.isSuccess()) {
            // The body is read as a ResultModel envelope whose data field holds the PrintGoods.
            ResultModel<PrintGoods> result = response.getObjectOfType(new com.google.gson.reflect.TypeToken<ResultModel<PrintGoods>>() {
            }, null);
            if (result == null) {
                throw new RuntimeException("数据解析失败");
            }

            // Only code 200 counts as success; for any other code the server message becomes the
            // exception text.
            if (result.getCode() != 200) {
                throw new RuntimeException(result.getMessage());
            }
            // This can still be null when the envelope has no data, and loadGoods then emits null
            // without caching.
            return result.getData();
        } else if (response.error != null) {
            throw new RuntimeException(response.error);
        } else {
            throw new RuntimeException("数据异常");
        }
    }
}

/*
 * Loads and caches the editor's shared resources: mask shapes, fonts, colors, brush textures,
 * images, card packages, and the category and resource lists served by the editor API. Three
 * in-memory caches live in static fields, downloaded files live under per-type folders below the
 * work directory's "res" folder, and list responses are kept both in the PREF_MORI_EDITOR shared
 * preferences and in the app database. The list loaders read the preference cache first and fall
 * back to the network. checkResVersions compares a server version file with the saved copy and
 * clears cached categories or resources whose versions rose.
 */
package com.obdedex.com.editor.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.resource.model.BrushResourceData;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.CategoryList;
import com.obdedex.com.editor.resource.model.MaskShapeData;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.SecretUtil;
import com.obdedex.com.util.Svg2Path;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 编辑器公共资源(遮罩、字体、笔刷、图片等)的加载与缓存
 */
public class PublicResource {
    private static final String TAG = "PubResManager";
    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 ms, three days, which still fits in an int (limit about
     * 2.147e9).
     */
    public static final int CACHE_PERIOD = 3 * 24 * 3600 * 1000;

    /**
     * Name of the shared-preferences file that holds the cached category and resource JSON; every
     * clear method below works on this file.
     */
    public static final String PREF_MORI_EDITOR = "PREF_MORI_EDITOR";

    /**
     * Sorted mask list built once by getMaskShapeList; null means not built yet or dropped by
     * release.
     */
    private static List<MaskShapeData> sMaskShapeListCache;

    /**
     * Parsed mask Paths keyed by their asset file name under "mask", filled as a side effect of
     * getMaskShapeList.
     */
    private static final Map<String, Path> sMaskShapeCache = new HashMap<>();
    /**
     * Byte-bounded cache of decoded brush textures keyed by URL, with a budget of 2,097,152 bytes.
     */
    private static final LruCache<String, Bitmap> sBrushTextures = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts a bitmap by its pixel memory. A 256x256 ARGB_8888 texture has 1024 row bytes,
            // so 262,144 bytes, and eight of them fill the budget before the least recently used
            // one is evicted.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * Typefaces keyed by font URL. The weak keys let an entry vanish once nothing else holds that
     * URL string, so a miss here never means the font was never loaded.
     */
    private static final Map<String, Typeface> sTypefaceCache = new WeakHashMap<>();

    /**
     * Builds the mask list from every file in the "mask" assets folder, parsing each SVG into a
     * Path and storing it in sMaskShapeCache. Later calls return the same cached list. If listing
     * or reading an asset fails, it returns null and caches nothing, though paths parsed before
     * the failure stay in sMaskShapeCache.
     */
    public static List<MaskShapeData> getMaskShapeList(Context context) {
        if (sMaskShapeListCache != null) {
            return sMaskShapeListCache;
        }

        try {
            List<MaskShapeData> maskShapes = new ArrayList<>();

            AssetManager assets = context.getAssets();
            String[] mask = assets.list("mask");
            for (String path : mask) {
                Lg.d(TAG, "getMaskShapeList:" + path);
                MaskShapeData maskShapeData = new MaskShapeData();
                String content = IOUtils.readAsString(assets.open("mask/" + path));
                // The raw SVG text also becomes the thumbnail, so the list keeps both the parsed
                // Path and its source.
                Path maskPath = Svg2Path.parse(content);
                sMaskShapeCache.put(path, maskPath);
                maskShapeData.setPath(maskPath);
                maskShapeData.setResId(path);
                maskShapeData.setType("mask");
                maskShapeData.setThumb(content);
                maskShapes.add(maskShapeData);
            }

            // Sorts numerically by file name, so "2" comes before "10". If either name is not a
            // plain integer, the pair compares equal, and because Collections.sort is stable such
            // files keep their listing order.
            Collections.sort(maskShapes, new Comparator<MaskShapeData>() {
                @Override
                public int compare(MaskShapeData lhs, MaskShapeData rhs) {
                    try {
                        int a = Integer.parseInt(lhs.getResId());
                        int b = Integer.parseInt(rhs.getResId());
                        return a - b;
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                    return 0;
                }
            });

            // The list is stored only after sorting, so callers never see it half built.
            sMaskShapeListCache = maskShapes;
            Lg.d(TAG,"getMaskShapeList:"+sMaskShapeListCache);
            return maskShapes;
        } catch (IOException e) {
            e.printStackTrace();
            Lg.e(TAG, "getMaskShapeList failed", e);
        }
        return null;
    }

    /**
     * 获取一个MASK图形的Path
     *
     * @param key
     * @return
     */
    public static Path getMaskShape(Context context, String key) {
        // On a miss it rebuilds the whole list once and looks again, so an unknown key costs a
        // full asset scan and still returns null.
        Path path = sMaskShapeCache.get(key);
        if (path == null) {
            getMaskShapeList(context);
            path = sMaskShapeCache.get(key);
        }
        return path;
    }

    /**
     * URL of the most recently requested font, set by getTypefaceFromLocal and getTypeface;
     * getTypefaceFromCache falls back to it when given null.
     */
    private static String sLastFontUrl;

    @Nullable
    public static Typeface getTypefaceFromCache(ResourceData fontRes) {
        // Looks up by the first source URL, or by sLastFontUrl when fontRes is null, so a null
        // argument returns the font of the last request if it is still cached.
        String font;
        if (fontRes != null) {
            font = fontRes.getSourceAt(0);
        } else {
            font = sLastFontUrl;
        }
        return sTypefaceCache.get(font);
    }

    /**
     * 获取从本地线程获取字体(外面需要从子线程获取)
     *
     * @param fontRes
     * @return
     */
    public static Typeface getTypefaceFromLocal(@NonNull ResourceData fontRes) {
        // The URL is recorded before the lookup so a later null lookup refers to this font.
        String fontUrl = fontRes.getSourceAt(0);
        sLastFontUrl = fontUrl;
        Typeface cache = getTypefaceFromCache(fontRes);
        if (cache == null) {
            // On a cache miss it decodes the local file but does not put the result into
            // sTypefaceCache, so each miss reads the file again. A missing file gives null.
            File fontFile = getFontFile(fontRes);
            if (fontFile != null && fontFile.exists()) {
                /** 从本地文件获取字体 */
                cache = Typeface.createFromFile(fontFile);
            }
        }
        return cache;
    }

    /**
     * 获取字体
     *
     * @param fontRes
     * @param callback
     * @return
     */
    public static HttpClient.Task getTypeface(ResourceData fontRes, final ResourceCallback<Typeface> callback) {
        // Resolution order is memory cache, then local font file, then download. The returned task
        // is non-null only when a download was started; every other outcome is reported through
        // the callback before returning null.
        final String fontUrl = fontRes.getSourceAt(0);
        sLastFontUrl = fontUrl;
        final Typeface cache = sTypefaceCache.get(fontUrl);
        if (cache != null) {
            callback.onComplete(cache);
        } else {
            File fontDir = getFontDir();
            Context context = AppState.getInstance().getContext();
            if (fontDir == null) {
                // Error code -1 means the fonts folder could not be created; -2 below means there
                // is neither a URL nor a resId to locate the font.
                callback.onError(context.getString(R.string.msg_failed_create_font_folder), -1);
                return null;
            }

            String resId = fontRes.getResId();
            if (TextUtils.isEmpty(fontUrl) && TextUtils.isEmpty(resId)) {
                callback.onError(context.getString(R.string.msg_no_font_download_url), -2);
                return null;
            }

            File fontFile = getFontFile(fontRes);
            if (fontFile != null && fontFile.exists()) {
                Typeface typeface;
                try {
                    // A file that fails to decode is not reported as an error; control falls
                    // through to a fresh download instead.
                    typeface = Typeface.createFromFile(fontFile);
                    sTypefaceCache.put(fontUrl, typeface);
                    callback.onComplete(typeface);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return FontDownloadService.getInstance().downloadTypeface(fontRes, new ResourceCallback<Typeface>() {
                @Override
                public void onComplete(Typeface res) {
                    // Successful downloads are cached under the same URL key and mark the resource
                    // status 2, the same value loadImageSize uses for success; failures mark it
                    // -1.
                    sTypefaceCache.put(fontUrl, res);
                    fontRes.setDownloadStatus(2);
                    callback.onComplete(res);
                }

                @Override
                public void onError(String msg, int code) {
                    callback.onError(msg, code);
                    fontRes.setDownloadStatus(-1);
                }
            });
        }

        return null;
    }


    public static File getFontDir() {
        return getResourceDir("fonts");
    }

    /**
     * 获取本地的字体文件,不一定存在
     *
     * @param res 如果是线上数据有ID和URL, 本地数据则有URL
     * @return
     */
    public static File getFontFile(ResourceData res) {
        // Picks which file in the fonts folder stands for this font. The URL's md5 name is used
        // when the resource has no real id (empty or "unknown") or that file already exists.
        // Otherwise a file named by the resId is used if present, and failing that the md5 name is
        // returned anyway. With an empty URL the result is null even if a resId is set.
        if (res != null) {
            String resid = res.getResId();
            String url = res.getSourceAt(0);
            if (!TextUtils.isEmpty(url)) {
                File file = new File(getFontDir(), SecretUtil.md5(url));
                if (TextUtils.isEmpty(resid) || TextUtils.equals(resid, "unknown") || file.exists()) {
                    return file;
                }
                File newFile = new File(getFontDir(), resid);
                if (newFile.exists()) {
                    return newFile;
                }
                return file;
            }
        }
        return null;
    }

    public static List<Integer> getColors(Context context) {
        List<Integer> colors = null;
        try {
            // Reads the "colors" asset as a comma-separated list. Entries are trimmed, blanks
            // skipped, and entries that fail ColorUtil.parseHex dropped. If the asset cannot be
            // opened the result is null rather than an empty list.
            InputStream in = context.getAssets().open("colors");
            String text = IOUtils.readAsString(in);
            String[] texts = text.split(",");
            colors = new ArrayList<Integer>();
            for (String t : texts) {
                t = t.trim();
                if (!TextUtils.isEmpty(t)) {
                    try {
                        int color = ColorUtil.parseHex(t, 0);
                        colors.add(color);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return colors;
    }

    private static HttpClient getRequest() {
        // All API requests in this class go through the HttpClient registered under "editor".
        return Api.getHttpClient("editor");
    }

    // ---------------- 图片加载 ---------------- /

    public static final String FILE_ANDROID_ASSET = "file:///android_asset/";


    /**
     * 加载资源图片
     *
     * @param resource
     * @param callback
     */
    public static HttpClient.Task loadResImage(ResourceData resource, ResourceCallback<Bitmap> callback) {
        // Same download path as loadPaster but with a width of 0.
        return DownloadService.getInstance().downloadImage(resource, 0, callback);
    }

    /**
     * 本地资源尺寸
     */
    public static boolean loadImageSize(ResourceData resourceData) {
        // Fills the "width" and "height" styles and sets download status 2 on success or -1 on
        // failure. A downloaded file is measured by decoding bounds only, so no pixels are loaded.
        // Without a file it needs a network connection and asks the image server for its info
        // JSON, reading ImageWidth.value and ImageHeight.value. Returns false when offline or when
        // either path throws.
        File dir = getResourceDir(resourceData.getType());
        File file = new File(dir, SecretUtil.md5(resourceData.getSourceAt(0)));
        if (file.exists()) {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(file.getAbsolutePath(), ops);
                resourceData.setStyle("width", ops.outWidth);
                resourceData.setStyle("height", ops.outHeight);
                resourceData.setDownloadStatus(2);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                resourceData.setDownloadStatus(-1);
            }
        } else {
            Context context = AppState.getInstance().getContext();
            if (WebUtil.isNetworkConnected(context)) {
                try {
                    // 用阿里云oss的获取图片信息api 传回一串json
                    String content = WebUtil.getContent(resourceData.getSourceAt(0) + "?x-oss-process=image/info", 30);
                    JSONObject object = new JSONObject(content);
                    int width = object.optJSONObject("ImageWidth").optInt("value");
                    int height = object.optJSONObject("ImageHeight").optInt("value");
                    resourceData.setStyle("width", width);
                    resourceData.setStyle("height", height);
                    resourceData.setDownloadStatus(2);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    resourceData.setDownloadStatus(-1);
                }
            }
        }
        return false;
    }

    @Deprecated
    public static HttpClient.Task getBackgroundImages(int pageCount, int pageSize, ResourceCallback<List<ResourceData>> resourceCallback) {
        // Category id 0 with type "background" and no "who", sent to the same paged endpoint as
        // other resource lists.
        Category category = new Category();
        category.setCateId(0);
        category.setType("background");
        return getResources(category, null, pageCount, pageSize, resourceCallback);
    }

    /**
     * 获取PhotoFrame
     *
     * @param category
     * @param pageCount
     * @param pageSize
     * @param resourceCallback
     * @return
     */
    public static HttpClient.Task getPhotoFrames(Category category, int pageCount, int pageSize, final ResourceCallback<List<ResourceData>> resourceCallback) {
        return getResources(category, null, pageCount, pageSize, resourceCallback);
    }

    /**
     * 获取一个笔刷纹理
     *
     * @param url
     * @return
     */
    public static Bitmap getBrushTexture(String url) {
        Bitmap bitmap = null;
        // Memory cache first, then a decode of the local file named by the URL's md5. It never
        // downloads, so null means not cached or out of memory.
        bitmap = sBrushTextures.get(url);
        if (bitmap != null) return bitmap;

        try {
            File path = getBrushPath(url);
            if (path == null || !path.exists()) {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            // Only successful decodes are cached, so a corrupt file is tried again on each call.
            if (bitmap != null) {
                sBrushTextures.put(url, bitmap);
            }
        } catch (OutOfMemoryError e) {
            // ignore
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Blocking download with a 30-second timeout that decodes the stream and then writes the
     * bitmap as PNG to the brush folder. It returns the bitmap even when saving fails, and does
     * not put it into sBrushTextures; getBrushTexture does that on its next local read.
     */
    public static Bitmap loadBrushTexture(String url) {
        Bitmap bitmap = null;
        try {
            InputStream stream = WebUtil.getStream(url, 30);
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        try {
            File path = getBrushPath(url);
            if (path != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
            }
        } catch (FileNotFoundException e) {
            Lg.e(TAG, "保存笔刷图案失败:", e);
        }

        return bitmap;
    }

    public static HttpClient.Task loadBrushTextures(ResourceData brush, ResourceCallback<Bitmap[]> resourceCallback) {
        // A brush needs at least one source URL; otherwise the error goes through the callback
        // with code -1 and no task is returned.
        if (brush == null || brush.getSource() == null || brush.getSource().length == 0) {
            resourceCallback.onError(AppState.getInstance().getContext().getString(R.string.msg_brush_data_error), -1);
            Lg.d(TAG, "loadBrushTextures:" + brush);
            return null;
        }
        return DownloadService.getInstance().downloadBrush(brush, resourceCallback);
    }

    /**
     * 找到一个笔刷数据的本地路径
     *
     * @param url
     * @return
     */
    public static File getBrushPath(String url) {
        // Maps a URL to its md5-named file in the brush folder, creating the folder and its
        // no-media marker on first use. Returns null only when getBrushDir returned null.
        File dir = getBrushDir();
        File mfile = null;
        if (dir == null) {
            // skip
        } else {
            if (!dir.exists()) {
                dir.mkdirs();
                IOUtils.createNoMediaFile(dir);
            }
            mfile = new File(dir, SecretUtil.md5(url));
        }
        return mfile;
    }


    public static File getBrushDir() {
        File nomediaFile = getResourceDir("brush");
        return nomediaFile;
    }

    @Deprecated
    public static List<ResourceData> getBrushColors(Context context) {
        // Six fixed entries of type "color", identified only by the literal id strings below.
        List<ResourceData> results = new ArrayList<>();
        ResourceData resourceData;

        resourceData = new ResourceData();
        resourceData.setResId("-1284906102");
        resourceData.setType("color");
        results.add(resourceData);

        resourceData = new ResourceData();
        resourceData.setResId("-1275086781");
        resourceData.setType("color");
        results.add(resourceData);

        resourceData = new ResourceData();
        resourceData.setResId("-1291795251");
        resourceData.setType("color");
        results.add(resourceData);

        resourceData = new ResourceData();
        resourceData.setResId("-1275793845");
        resourceData.setType("color");
        results.add(resourceData);

        resourceData = new ResourceData();
        resourceData.setResId("-1275093346");
        resourceData.setType("color");
        results.add(resourceData);

        resourceData = new ResourceData();
        resourceData.setResId("-1284412957");
        resourceData.setType("color");
        results.add(resourceData);

        return results;
    }

    @Deprecated
    public static List<BrushResourceData> getBrushPatterns(Context context) {
        // Returns null for any context.
        context.getAssets();
        return null;
    }

    @Deprecated
    public static List<BrushResourceData> getBrushTapes(Context context) {
        AssetManager asset = context.getAssets();
        List<BrushResourceData> results = new ArrayList<>();
        try {
            // Parses "brush/tapes.json" from assets with Gson. On an IOException the empty list
            // made above is returned instead.
            String json = IOUtils.readAsString(asset.open("brush/tapes.json"));
            results = new Gson().fromJson(json, new TypeToken<List<BrushResourceData>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }

    public static HttpClient.Task loadPaster(ResourceData res, int w, ResourceCallback<Bitmap> callback) {
        return DownloadService.getInstance().downloadImage(res, w, callback);
    }

    public static HttpClient.Task loadCard(ResourceData res, ResourceCallback<File> resourceCallback) {
        // If the zip is already on disk the callback completes at once, yet a download is still
        // requested, so the callback may be invoked again.
        File file = getCardPkgFile(res);
        if (file.exists()) {
            resourceCallback.onComplete(file);
        }
        return DownloadService.getInstance().downloadCardPkg(res, resourceCallback);
    }

    public static File getCardPkgFile(ResourceData res) {
        // The zip and its extracted folder share one md5 name in the "card" folder, differing only
        // by the ".zip" suffix.
        return new File(getResourceDir("card"), SecretUtil.md5(res.getSourceAt(0)) + ".zip");
    }

    public static File getCardPkgFolder(ResourceData res) {
        return new File(getResourceDir("card"), SecretUtil.md5(res.getSourceAt(0)));
    }

    /**
     * 判断缓存是否过期，如果过期删除缓存
     *
     * @return
     */
    private static boolean isCacheOuttime(String group) {
        // Returns false for every group, so the callers' delete branches are not reached and
        // cached data is always read.
        return false;
    }

    @Nullable
    public static List<Category> getCachedResCategories(String type, String who) {
        List<Category> categories = null;
        if (isCacheOuttime(type)) {
            PrefrenceUtil.removeKey(PREF_MORI_EDITOR, AppState.getInstance().getContext(), "res_cate_" + who);
            Api.getDatabase().delete(new WhereBuilder(Category.class, "type=?", new String[]{type}));
        } else {
            try {
                String value = PrefrenceUtil.getValue(PREF_MORI_EDITOR, AppState.getInstance().getContext(), getCateCacheKey(type, who), "");
                CategoryList categoryList = GsonUtil.getDefault().fromJson(value, CategoryList.class);
                categories = categoryList.getData().getDataList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * 资源分类缓存
     * @param type
     * @param who
     * @return
     */
    private static String getCateCacheKey(String type,String who){
        // For example type "font" and who "editor" give "res_cate_font_editor"; a null who gives
        // "res_cate_font_null". Prefix matches on "res_cate_" + type elsewhere find these keys.
        return "res_cate_" + type + "_" + who;
    }

    /**
     * Emits one CategoryList and completes, doing the work on the io scheduler and delivering on
     * the main thread. A cached entry with a non-empty list is emitted without any network call.
     * Otherwise the API is queried.
     */
    public static Observable<CategoryList> getResCategories(final String type, final String who) {
        return Observable
                .create(new Observable.OnSubscribe<CategoryList>() {
                    @Override
                    public void call(Subscriber<? super CategoryList> subscriber) {
                        String cateCacheKey = getCateCacheKey(type, who);

                        try {
                            String value = PrefrenceUtil.getValue(PREF_MORI_EDITOR, AppState.getInstance().getContext(), cateCacheKey, "");
                            CategoryList categoryList = GsonUtil.getDefault().fromJson(value, CategoryList.class);
                            // A cached entry with an empty or missing list counts as a miss, so an
                            // empty reply is never served from cache.
                            if(categoryList != null && categoryList.getData() != null  && categoryList.getData().getDataList() != null
                                    && categoryList.getData().getDataList().size() > 0){
                                subscriber.onNext(categoryList);
                                subscriber.onCompleted();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Map<String,Object> params = new HashMap<>();
                        if(!TextUtils.isEmpty(who)){
                            params.put("who", who);
                        }
                        HttpClient.HttpResponse response = getRequest().sendData("get", ApiUrl.buildUrl("new_editor/res_cate/" + type), params, null);
                        CategoryList listResultModel = null;
                        try {
                            listResultModel = response.getObject(CategoryList.class,null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // An unparsable or failed response ends the stream with an error. A parsed
                        // response is emitted even when its error field is non-zero, so
                        // subscribers must check getError.
                        if(listResultModel == null){
                            subscriber.onError(new RuntimeException("数据异常"));
                        }else{
                            if (listResultModel.getError() == 0) {
                                ListResultModel.PageDataModel<Category> dataModel = listResultModel.getData();
                                if (dataModel != null) {
                                    List<Category> cateList = dataModel.getDataList();
                                    if (cateList != null) {
                                        // The response is cached only when the error is 0 and the
                                        // list is present, even if that list is empty; the read
                                        // check above then ignores an empty list.
                                        PrefrenceUtil.setValue(PREF_MORI_EDITOR, AppState.getInstance().getContext(), cateCacheKey, GsonUtil.getDefault().toJson(listResultModel));
                                    }
                                }
                            }
                            subscriber.onNext(listResultModel);
                        }
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取类别
     *
     * @param type
     * @param resourceCallback
     * @return
     */
    public static HttpClient.Task getResCategories(final String type, final String who, final ResourceCallback<List<Category>> resourceCallback) {
        // Callback variant that fetches categories directly from the API, without the preference
        // cache, and saves them to the database.
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(who)){
            params.put("who", who);
        }
        return getRequest().getListModel(CategoryList.class, ApiUrl.buildUrl("new_editor/res_cate/" + type), params, null, new HttpClient.Callback<ListResultModel<Category>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<Category> data) {
                if (data.getData() != null) {
                    List<Category> list = data.getData().getDataList();
                    // The callback receives the list before the loop below sets "who" and sort, so
                    // it sees the same objects change afterwards.
                    resourceCallback.onComplete(list);

                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Category category = list.get(i);

                            // An empty "who" is stored as "_", so rows fetched without a "who"
                            // still carry a non-empty value.
                            if(!TextUtils.isEmpty(who)){
                                category.setWho(who);
                            }else{
                                category.setWho("_");
                            }
                            // The sort value is the server's list order, starting at 0.
                            category.setSort(i);
                        }
                        // Records the fetch time under type + "_ts" in the default preferences,
                        // not in PREF_MORI_EDITOR, so the clear methods leave it alone.
                        PrefrenceUtil.setValue(AppState.getInstance().getContext(), type + "_ts", System.currentTimeMillis());
                        Api.getDatabase().save(list);
                    }
                } else {
                    resourceCallback.onError(data.getMessage(), data.getError());
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                resourceCallback.onError(msg, code);
                return null;
            }
        });
    }

    private static String getResCacheKeyPrefix(String type, String cate, String who) {
        // For example type "stick" and cate "12" give "res_stick_12", or "res_stick_12_a" when who
        // is "a". clearResCache builds the prefix without who so that its contains match covers
        // both forms.
        return who == null
                ? String.format(Locale.ENGLISH, "res_%s_%s", type, cate)
                : String.format(Locale.ENGLISH, "res_%s_%s_%s", type, cate, who);
    }

    /**
     * 获取资源 超长图, 挂件等, 通常会在本地保留缓存, 避免用户修改时还需要获取线上数据
     *
     * @param cate
     * @param pageIndex
     * @param localSize
     * @return
     */
    public static Observable<ResourceList> getResources(Category cate, final String who, final int pageIndex, final int localSize) {
        // A LinkedHashMap keeps insertion order, so the same arguments always produce the same
        // toString, for instance "{page_number=0, per_page=20}", and therefore the same md5 in the
        // cache key.
        final Map<String, Object> param = new LinkedHashMap<>();
        param.put("page_number", pageIndex);
        param.put("per_page", localSize);
        if(!TextUtils.isEmpty(who)) {
            param.put("who", who);
        }
        final int cateId = cate.getCateId();
        final String type = cate.getType();
        String subType = cate.getSubType();
        if(!TextUtils.isEmpty(subType)) {
            param.put("sub_type", subType);
        }
        String path = "new_editor/res/" + type + "/" + cateId;
        // The key combines type, category and who with a hash of all query parameters, so each
        // page, page size and sub type is cached separately.
        final String cacheKey = getResCacheKeyPrefix(type, "" + cateId, who) + "_" + SecretUtil.md5(param.toString());

        final String url = ApiUrl.buildUrlWithVersion("v1", path);

        // Emits one page as a ResourceList and completes, on the io scheduler with delivery on the
        // main thread. A cached page with no error and a non-empty list is returned without a
        // network call; otherwise the API is queried.
        return Observable
                .create(new Observable.OnSubscribe<ResourceList>() {
                    @Override
                    public void call(Subscriber<? super ResourceList> subscriber) {
                        ResourceList resultModel = null;

                        String value = PrefrenceUtil.getValue(PREF_MORI_EDITOR, AppState.getInstance().getContext(), cacheKey, null);
                        if (value != null) {
                            try {
                                resultModel = GsonUtil.getDefault().fromJson(value, ResourceList.class);
                                if(resultModel.getError() == 0 && resultModel.getData() != null && resultModel.getData().getDataList() != null
                                        && resultModel.getData().getDataList().size() > 0){

                                    subscriber.onNext(resultModel);
                                    subscriber.onCompleted();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Blocking request, run on the io thread set up by subscribeOn.
                        HttpClient.HttpResponse response = getRequest().sendData("get", url, param, null);
                        try {
                            resultModel = response.getObject(ResourceList.class,null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if (resultModel == null) {
                            subscriber.onError(new RuntimeException("数据异常"));
                        } else {
                            // Only non-empty, error-free pages are cached, and the raw response
                            // text is stored rather than re-serialized, so the cache holds exactly
                            // what the server sent. Other parsed responses are still emitted so
                            // the subscriber can see the error.
                            if(resultModel.getError() == 0 && resultModel.getData() != null && resultModel.getData().getDataList() != null && resultModel.getData().getDataList().size() > 0){
                                PrefrenceUtil.setValue(PREF_MORI_EDITOR, AppState.getInstance().getContext(), cacheKey, response.getString());
                            }
                            subscriber.onNext(resultModel);
                        }
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads cached resource rows from the database without any network call. It filters by type
     * when set, by category only when the id is positive, and by who when non-null, ordered by
     * "_sort". When pageSize > 0 it skips pageCount * pageSize rows; page 2 of size 20 starts at
     * row 40 and returns up to 20. A null category gives null.
     */
    public static List<ResourceData> getCachedResources(Category category, final String who, int pageCount, int pageSize) {
        List<ResourceData> results = null;
        if (category != null) {
            if (category.getType() != null && isCacheOuttime(category.getType())) {
                Api.getDatabase().delete(new WhereBuilder(ResourceData.class, "type=?", new String[]{category.getType()}));
            } else {
                QueryBuilder<ResourceData> builder = new QueryBuilder<>(ResourceData.class);

                if (category.getType() != null) {
                    builder.whereEquals("type", category.getType());
                }

                if (category.getCateId() > 0) {
                    builder.whereAppendAnd().whereEquals("cate_id", category.getCateId());
                }

                if (who != null) {
                    builder.whereAppendAnd().whereEquals("who", who);
                }
                builder.orderBy("_sort");
                if (pageSize > 0) {
                    builder.limit(pageCount * pageSize, pageSize);
                }

                results = Api.getDatabase().query(builder);
            }
        }
        return results;
    }

    /**
     * 获取资源 超长图, 挂件等, 通常会在本地保留缓存, 避免用户修改时还需要获取线上数据
     *
     * @param cate
     * @param pageCount
     * @param pageSize
     * @param resourceCallback
     * @return
     */
    public static HttpClient.Task getResources(Category cate, final String who, final int pageCount, final int pageSize, final ResourceCallback<List<ResourceData>> resourceCallback) {
        // A null category returns null without invoking the callback.
        if (cate == null) {
            return null;
        }
        final Map<String, Object> param = new LinkedHashMap<>();
        param.put("page_number", pageCount);
        param.put("per_page", pageSize);
        if(!TextUtils.isEmpty(who)) {
            param.put("who", who);
        }

        final int cateId = cate.getCateId();
        final String type = cate.getType();
        String subType = cate.getSubType();
        if(!TextUtils.isEmpty(subType)) {
            param.put("sub_type", subType);
        }

        String path = "new_editor/res/" + type + "/" + cateId;

        return getRequest().getListModel(ResourceList.class, ApiUrl.buildUrlWithVersion("v1", path), param, null, new HttpClient.Callback<ListResultModel<ResourceData>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<ResourceData> data) {
                if (data != null && data.getData() != null) {
                    List<ResourceData> list = data.getData().getDataList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ResourceData rd = list.get(i);
                            rd.setWho(who);
                            // Ids combine the category and the resource id, for example "12_305",
                            // so the same resource saved under two categories gives two rows.
                            rd.setId(cateId + "_" + rd.getResId());
                            rd.setSubType(cate.getSubType());
                            // The sort value is the overall position across pages: page 2 of size
                            // 20 makes item 3 sort 43, which keeps pages in order when read back
                            // by getCachedResources.
                            rd.setSort(pageCount * pageSize + i);
                        }
                        try {
                            // A failed database save is only logged; the callback still receives
                            // the list.
                            Api.getDatabase().save(list);
                        }catch (Throwable e){
                            Lg.e(TAG, "getResources:onResponse:save", e);
                        }
                    }

                    resourceCallback.onComplete(list);
                } else {
                    // A missing body or message falls back to the generic data-error string; when
                    // data is null the code is -1.
                    String msg = data != null ? data.getMessage() : null;
                    if (TextUtils.isEmpty(msg)) {
                        msg = AppState.getInstance().getContext().getString(R.string.msg_data_error);
                    }
                    resourceCallback.onError(msg, data != null ? data.getError() : -1);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                Lg.e(TAG, "getResources->onError:code=" + code + ", msg=" + msg);
                if (TextUtils.isEmpty(msg)) {
                    msg = AppState.getInstance().getContext().getString(R.string.msg_data_error);
                }
                resourceCallback.onError(msg, code);
                return null;
            }
        });
    }

    /**
     * 获取网络图片
     *
     * @param url
     * @param resourceCallback
     * @return
     */
    public static HttpClient.Task loadImage(String url, final ResourceCallback<Bitmap> resourceCallback) {
        if (url.startsWith(FILE_ANDROID_ASSET)) {
            AssetManager asset = AppState.getInstance().getContext().getAssets();
            try {
                InputStream in = asset.open(url.substring(FILE_ANDROID_ASSET.length()));
                // A stream that is not an image decodes to null, which is passed to onComplete
                // rather than onError.
                resourceCallback.onComplete(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
                resourceCallback.onError(e.getLocalizedMessage(), 1);
            }
            return null;
        } else {
            return getRequest().getImage(url, 0, 0, new HttpClient.Callback<Bitmap>() {
                @Override
                public HttpClient.Task onResponse(Bitmap data) {
                    resourceCallback.onComplete(data);
                    return null;
                }

                @Override
                public HttpClient.Task onError(String msg, int code) {
                    resourceCallback.onError(msg, code);
                    return null;
                }
            });
        }
    }

    // ---------------- 清空缓存 ---------------- /

    /**
     * 检查缓存最新版本,如果检测到版本更新,清除缓存
     */
    public static void checkResVersions() {
        // Downloads the server's version JSON and processes it on the io thread. Without a saved
        // ".res_ver" file every cache is cleared. Otherwise five fixed types are compared one by
        // one, and then the new JSON replaces the saved file.
        getRequest().getString(ApiUrl.resVersions(), null, null, new HttpClient.Callback<String>() {

            @Override
            public HttpClient.Task onResponse(final String data) {
                if (data != null) {
                    Observable.just(data)
                            .map(new Func1<String, String>() {
                                @Override
                                public String call(String data) {
                                    try {
                                        JSONObject updateVersions = new JSONObject(data);

                                        File verFile = new File(getResourceDir(null), ".res_ver");
                                        // A saved version file means the caches were built against
                                        // it, so only the types and categories whose versions rose
                                        // need clearing.
                                        if (verFile.exists()) {
                                            // 缓存在本地的版本信息
                                            String ver = IOUtils.readFileAsString(verFile);
                                            JSONObject localVersions = new JSONObject(ver);

                                            checkCateVersion(updateVersions, localVersions, "background");
                                            checkCateVersion(updateVersions, localVersions, "stick");
                                            checkCateVersion(updateVersions, localVersions, "font");
                                            checkCateVersion(updateVersions, localVersions, "brush");
                                            checkCateVersion(updateVersions, localVersions, "photoframe");

                                        } else {
                                            clearAllResCache();
                                        }
                                        // The new versions are written after the comparison, so if
                                        // the download fails the old file stays and the next run
                                        // compares against it again.
                                        IOUtils.writeToFile(data, verFile);
                                    } catch (JSONException e) {
                                        Lg.w(TAG, "checkResVersions:parse version file failed:", e);
                                    } catch (IOException e) {
                                        Lg.w(TAG, "checkResVersions:save/read local version file failed:", e);
                                    }

                                    // The mapped value is unused; the empty subscriber below
                                    // exists only to start the chain.
                                    return null;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {

                                }
                            });
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                Lg.w(TAG, "checkResVersions:download version file failed:" + msg);
                return null;
            }
        });
    }

    /**
     * 检查一个资源的版本是否需要更新
     *
     * @param updateVersions
     * @param localVersions
     * @param type
     */
    public static void checkCateVersion(JSONObject updateVersions, JSONObject localVersions, String type) {
        // Does nothing for a type missing from either version file. A higher "cate_version" on the
        // server clears that type's category cache. Then each cached category is compared through
        // the "cate" maps.
        JSONObject localType = localVersions.optJSONObject(type);
        JSONObject updateType = updateVersions.optJSONObject(type);
        if (localType == null || updateType == null) {
            return;
        }

        int localCateVer = localType.optInt("cate_version");
        int updateCateVer = updateType.optInt("cate_version");
        if (localCateVer < updateCateVer) {
            clearResCateCache(type);
        }

        JSONObject localCate = localType.optJSONObject("cate");
        JSONObject updateCate = updateType.optJSONObject("cate");
        if (localCate == null || updateCate == null) {
            return;
        }

        // Runs after any category clear above, so only categories still in the database or
        // preferences are checked.
        Set<Category> categories = getCachedCategories(type);
        for (Category c : categories) {
            String cateId = "" + c.getCateId();
            // A missing local version counts as 0 and a missing server version as
            // Integer.MAX_VALUE, so a cached category absent from the server map is always
            // cleared. With local 3 and server 4 it is cleared too; with 4 and 4 it is kept.
            int lv = localCate.optInt(cateId, 0);
            int uv = updateCate.optInt(cateId, Integer.MAX_VALUE);
            if (lv < uv) {
                clearResCache(type, cateId);
            }
        }
    }

    /**
     * 获取存储过的分类
     *
     * @param type
     * @return
     */
    private static Set<Category> getCachedCategories(String type) {
        // Merges every category row in the database, with no type filter, with the categories in
        // preference entries whose key contains "res_cate_" + type. The Set removes duplicates
        // only as far as Category's equals allows. Entries that fail to parse are skipped.
        String pre = "res_cate_" + type;
        Set<Category> categories = new HashSet<>();

        List<Category> categoryList = Api.getDatabase().query(Category.class);
        if (categoryList != null) {
            categories.addAll(categoryList);
        }

        Context context = AppState.getInstance().getContext();
        SharedPreferences sp = PrefrenceUtil.getSharedPreferences(PREF_MORI_EDITOR, context);
        Map<String, ?> all = sp.getAll();
        Set<String> keys = all.keySet();
        for (String k : keys) {
            if (k.contains(pre)) {
                try {
                    String value = sp.getString(k, null);
                    CategoryList resultModel = GsonUtil.getDefault().fromJson(value, CategoryList.class);
                    categories.addAll(resultModel.getData().getDataList());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return categories;
    }

    public static void clearAllResCache() {
        // Clears both database tables and the whole preference file, while downloaded files on
        // disk are kept.
        Api.getDatabase().deleteAll(ResourceData.class);
        Api.getDatabase().deleteAll(Category.class);
        // 清空本地缓存
        Context context = AppState.getInstance().getContext();
        SharedPreferences sp = PrefrenceUtil.getSharedPreferences(PREF_MORI_EDITOR, context);
        sp.edit().clear().apply();
    }

    public static void clearResCache(String type, String cateId) {
        // Removes the category's resource rows, then every preference key containing the who-less
        // prefix, which covers the keys written by getResources for any who and page.
        Api.getDatabase().delete(new WhereBuilder(ResourceData.class).where("type=? AND cate_id=?", type, cateId));
        String pre = getResCacheKeyPrefix(type, cateId, null);
        Context context = AppState.getInstance().getContext();
        SharedPreferences sp = PrefrenceUtil.getSharedPreferences(PREF_MORI_EDITOR, context);
        Map<String, ?> all = sp.getAll();
        Set<String> keys = all.keySet();
        // All removals go through one editor and are applied together after the loop.
        SharedPreferences.Editor edit = sp.edit();
        for (String k : keys) {
            if (k.contains(pre)) {
                edit.remove(k);
            }
        }
        edit.apply();
    }

    public static void clearResCateCache(String type) {
        // Deletes the type's category rows and every preference key containing "res_cate_" + type,
        // which matches the keys built by getCateCacheKey for any who.
        Api.getDatabase().delete(new WhereBuilder(Category.class).where("type=?", type));
        Context context = AppState.getInstance().getContext();
        SharedPreferences sp = PrefrenceUtil.getSharedPreferences(PREF_MORI_EDITOR, context);
        Map<String, ?> all = sp.getAll();
        Set<String> keys = all.keySet();
        String pre = "res_cate_" + type;
        SharedPreferences.Editor edit = sp.edit();
        for (String k : keys) {
            if (k.contains(pre)) {
                edit.remove(k);
            }
        }
        edit.apply();
    }

    /**
     * 获取一个资源文件夹
     *
     * @param type
     * @return
     */
    public static File getResourceDir(String type) {
        // Ensures "res" exists under EditorConfig.workDir. A null type returns that root. Any
        // other type gets a subfolder, created if needed, and the root gets a no-media marker
        // first. Returns null only when the subfolder cannot be created, so callers that build
        // Files from it must handle null.
        File file = new File(EditorConfig.workDir, "res");
        file.mkdirs();
        if (type == null) {
            return file;
        } else {
            IOUtils.createNoMediaFile(file);
            File typeDir = new File(file, type);
            if (typeDir.exists() || typeDir.mkdirs()) {
                return typeDir;
            }
            return null;
        }
    }

    /**
     * 缓存图片总大小
     *
     * @return
     */
    public static long getResourceSize() {
        // Total bytes under the "res" root, so it covers every resource type plus the saved
        // version file.
        File resourceDir = getResourceDir(null);
        long size = IOUtils.folderSize(resourceDir);
        return size;
    }

    /**
     * @param data
     * @return
     */
    public static Bitmap getImage(ResourceData data) {
        Bitmap bitmap = null;
        try {
            // Decodes the local md5-named file for the first source without downloading. Any
            // failure, including a missing file or a null resource, yields null.
            String md5 = SecretUtil.md5(data.getSourceAt(0));
            File file = new File(getResourceDir(data.getType()), md5);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable e) {
            // ignore
        }
        return bitmap;
    }

    /**
     * 缓存图片
     *
     * @param resourceData
     */
    public static File[] downloadImage(ResourceData resourceData, int timeoutSeconds) throws IOException {
        // Returns one File per source URL, in source order. A null resource or type gives null,
        // and an empty source array gives null as well.
        File[] files = null;

        if (resourceData == null) return null;
        String type = resourceData.getType();

        if (type == null) return null;

        String[] source = resourceData.getSource();
        if (source != null && source.length > 0) {
            files = new File[source.length];
            for (int i = 0; i < source.length; i++) {
                String url = resourceData.getSourceAt(i);
                String md5 = SecretUtil.md5(url);
                File file = new File(getResourceDir(resourceData.getType()), md5);
                // Existing files are reused without checking their content.
                if (!file.exists()) {
                    // 先下载到临时文件,然后再重命名
                    File temp = new File(getResourceDir(resourceData.getType()), md5 + ".tmp");

                    // Blocking call that throws IOException on network or write failure, possibly
                    // leaving the ".tmp" file behind while the final name is still absent, so the
                    // next call tries again.
                    InputStream stream = WebUtil.getStream(url, timeoutSeconds);
                    IOUtils.writeStream(stream, new FileOutputStream(temp));
                    // Writing to a temp name and renaming means the final md5 name appears only
                    // after the stream is fully written, so an existence check never sees a
                    // half-written file.
                    temp.renameTo(file);
                }
                files[i] = file;
            }
        }
        return files;
    }

    /**
     * 释放一些内存
     */
    public static void release() {
        // Each cached Path is handed to the app's reference watcher before the maps are cleared,
        // so it can report any Path still reachable afterwards.
        if (sMaskShapeCache.size() > 0) {
            for (Path p : sMaskShapeCache.values()) {
                AppState.getInstance().getRefWatcher().watch(p);
            }
        }

        try {
            sBrushTextures.evictAll();
            sMaskShapeCache.clear();
            if (sMaskShapeListCache != null) {
                // The list is cleared as well as dropped because callers may still hold the list
                // object returned earlier, and they will now see it empty.
                sMaskShapeListCache.clear();
            }
            sTypefaceCache.clear();
            sMaskShapeListCache = null;
        } catch (Throwable e) {
            Lg.e(TAG, "release", e);
        }
    }

    @NonNull
    public static String buildPreviewUrl(String url, int maxSize) {
        if (url == null) return "";
        if (url.indexOf("x-oss-process") <= 0 && url.indexOf('@') <= 0) {
            int w = maxSize;
            url += "?x-oss-process=image/quality,50/resize,w_" + w;
            if (Build.VERSION.SDK_INT > 17) {
                url += "/format,webp";
            }
        }
        return url;
    }
}

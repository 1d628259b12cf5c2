/*
 * Serves the editor's downloadable assets as static helpers: it loads mask shapes from the APK
 * assets, resolves typefaces and brush textures, measures and downloads images, and fetches
 * category and resource listings from the editor API. Listings pass through a SharedPreferences
 * JSON cache that the observe methods read before the network, and a database table that the older
 * callback loaders fill and queryResources reads. Downloaded files live under
 * EditorConfig.cacheDir/res/<type>, each named by the MD5 of its source URL, so every lookup finds
 * a file by recomputing that name. checkResVersions compares a server version document with a
 * saved copy and drops stale categories or per-category listings. release empties the in-memory
 * caches that all these methods share.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.editor.resource.model.BrushResourceData;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.CategoryList;
import com.obdedex.com.editor.resource.model.MaskShapeData;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.SvgPathParser;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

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

/**
 * 资源管理器
 */
public class PubResManager {

    private static final String LOG_TAG = "PubResManager";

    /**
     * 3 days is 259,200,000 ms, well below Integer.MAX_VALUE, so this int product does not
     * overflow.
     */
    public static final int CACHE_EXPIRE_MS = 3 * 24 * 60 * 60 * 1000;// 3 days

    /**
     * Single preferences file that holds both the category JSON and the resource list JSON caches;
     * clearAllResources wipes the whole file.
     */
    public static final String PREFS_NAME = "PREF_MORI_EDITOR";

    public static final String ASSET_URL_PREFIX = "file:///android_asset/";
    /**
     * Parsed mask paths keyed by asset file name; getMaskShapeList fills it and getMaskPath reads
     * it, loading every mask on a miss.
     */
    private static final Map<String, Path> pathCache = new HashMap<>();
    /**
     * Bounded to 2 MiB of pixel bytes rather than an entry count; e.g. a 256x256 ARGB_8888 texture
     * has 1024 row bytes times 256 rows = 262,144 bytes, so about eight fit before the least
     * recently used one is evicted.
     */
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }

        // Row bytes times height is the size of the pixel buffer, the unit the 2 MiB limit above
        // is counted in.
        protected int sizeOfBitmap(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /**
     * Typefaces keyed by font source URL; the WeakHashMap drops an entry once its key string is no
     * longer strongly held elsewhere, so a cache hit is never guaranteed.
     */
    private static final Map<String, Typeface> typefaceCache = new WeakHashMap<>();
    /**
     * Sorted mask list built once by getMaskShapeList; null means not built yet or released.
     */
    private static List<MaskShapeData> maskShapeCache;
    private static String currentFontSource; // 切换字体以设置字体时，使用此引用

    /**
     * 获取系统提供的遮罩路径
     */
    public static List<MaskShapeData> getMaskShapeList(final Context context) {

        // The same list instance goes to every caller after the first build, so callers share it
        // and must not modify it.
        if (maskShapeCache != null) return maskShapeCache;

        try {
            List<MaskShapeData> list = new ArrayList<MaskShapeData>();
            final AssetManager assets = context.getAssets();
            // Each file under assets/mask holds an SVG path string; its file name becomes both the
            // resId and the pathCache key.
            String[] dirs = assets.list("mask");
            for (String name : dirs) {
                Logger.info(LOG_TAG, "getMaskShapeList:" + name);
                MaskShapeData mask = new MaskShapeData();
                String shape = FileUtils.readStream(assets.open("mask/" + name));
                // One parsed Path is stored both in pathCache and on the mask, so getMaskPath and
                // the list hand out the same object.
                Path path = SvgPathParser.parsePath(shape);
                pathCache.put(name, path);
                mask.setPath(path);
                mask.setResId(name);
                mask.setType("mask");
                // The thumbnail is the raw path text, not an image.
                mask.setThumb(shape);
                list.add(mask);
            }

            // Sorts numerically by resId, so "10" follows "9" instead of "1"; when either name is
            // not an integer the pair compares as equal.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByResId((MaskShapeData) lhs, (MaskShapeData) rhs);
                }

                public int compareByResId(MaskShapeData lhs, MaskShapeData rhs) {
                    try {
                        int a = Integer.parseInt(lhs.getResId());
                        int b = Integer.parseInt(rhs.getResId());
                        // E.g. resIds "3" and "12" give 3 - 12 = -9, so mask 3 sorts first.
                        return a - b;
                    } catch (NumberFormatException e) {
                    }

                    return 0;
                }
            });

            // The cache is set only after every mask loaded; on an IOException it stays null, the
            // call returns null and the next call tries again.
            maskShapeCache = list;

            Logger.info(LOG_TAG, "getMaskShapeList:" + list);

            return list;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(LOG_TAG, "getMaskShapeList failed", e);
        }

        return null;
    }

    /**
     * Delegates to loadResourcePage without a who filter.
     */
    public static HttpService.RequestHandle getResourcePage(Category category, int page, int perPage,
                                                            final LoadCallback<List<ResourceData>> callback) {
        return loadResourcePage(category, null, page, perPage, callback);
    }

    /**
     * On a miss, loads all masks (which fills pathCache) and looks up once more; still null when
     * no asset has this name or loading failed.
     */
    public static Path getMaskPath(Context context, String key) {
        Path path = pathCache.get(key);
        if (path == null) {
            getMaskShapeList(context);
            path = pathCache.get(key);
        }
        return path;
    }

    /**
     * With a resource, looks up its first source; with null, uses the source last requested
     * through getTypeface or loadTypeface.
     */
    @Nullable
    public static Typeface getCachedTypeface(@Nullable ResourceData resource) {
        String source = resource != null ? resource.getSourceAt(0) : currentFontSource;
        return typefaceCache.get(source);
    }

    /**
     * Synchronous lookup: cached typeface first, then the font file on disk; a typeface created
     * from disk here is not added to the cache, and null is returned when neither exists.
     */
    public static Typeface getTypeface(@NonNull ResourceData resource) {
        String key = resource.getSourceAt(0);
        // Recorded before any lookup so a later getCachedTypeface(null) refers to this font.
        currentFontSource = key;
        Typeface typeface = getCachedTypeface(resource);
        if (typeface != null) {
            return typeface;
        }

        File file = getFontFile(resource);
        if (file != null && file.exists()) {
            return Typeface.createFromFile(file);
        }

        return typeface;
    }

    /**
     * Reports through the callback and returns null when the font is cached, on disk, or cannot be
     * looked up (-1 no font folder, -2 no source and no resId); otherwise returns the
     * TypefaceManager download handle.
     */
    public static HttpService.RequestHandle loadTypeface(final ResourceData data, final LoadCallback<Typeface> callback) {
        final String key = data.getSourceAt(0);// 下载字体用key作为资源地址
        currentFontSource = key;
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            callback.onSuccess(typeface);
            return null;
        }

        File dir = getFontDir();
        Context context = AppState.getInstance().getAppContext();
        if (dir == null) {
            callback.onError(context.getString(R.string.msg_failed_create_font_folder), -1);
            return null;
        }

        final String filename = data.getResId();
        // Fails only when both are empty; an empty source with a resId passes here, then
        // getFontFile returns null and the download path is taken.
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(filename)) {
            callback.onError(context.getString(R.string.msg_no_font_download_url), -2);
            return null;
        }

        File file = getFontFile(data);
        if (file != null && file.exists()) {
            // A corrupt font file makes createFromFile throw; the exception is printed and the
            // method falls through to downloading again.
            try {
                typeface = Typeface.createFromFile(file);
                typefaceCache.put(key, typeface);
                callback.onSuccess(typeface);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return TypefaceManager.getInstance().loadTypeface(data, new LoadCallback<Typeface>() {
            @Override
            public void onSuccess(Typeface result) {
                // A downloaded typeface is cached under the source key and the resource is marked
                // downloaded before the caller is told.
                typefaceCache.put(key, result);
                data.setDownloadStatus(ResourceData.STATUS_DOWNLOADED);
                callback.onSuccess(result);
            }

            @Override
            public void onError(String msg, int code) {
                callback.onError(msg, code);
                // The error status is set after the callback, so the callback still sees the
                // previous status.
                data.setDownloadStatus(ResourceData.STATUS_ERROR);
            }
        });
    }

    /**
     * Returns null when the fonts folder cannot be created.
     */
    public static File getFontDir() {
        return getResourceDir("fonts");
    }

    /**
     * The main name is the MD5 of the first source inside the fonts folder; the path is returned
     * even when that file does not exist, so callers check exists() themselves.
     */
    public static File getFontFile(ResourceData data) {

        if (data == null) return null;

        String name = data.getResId();
        String key = data.getSourceAt(0);

        if (TextUtils.isEmpty(key)) return null;

        // If getFontDir returned null, java.io.File treats the MD5 name as a path relative to the
        // working directory.
        File file = new File(getFontDir(), CryptoUtil.md5(key));
        // Only a real resId (not empty and not "unknown") is tried, and only when the MD5-named
        // file is absent; if neither exists the MD5 path is returned.
        if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, "unknown")
                && !file.exists()) { // 回退到以资源 id 命名的文件

            File namedFile = new File(getFontDir(), name);

            if (namedFile.exists()) {
                return namedFile;
            }

        }

        return file;
    }

    /**
     * 读取 assets 中的颜色列表
     */
    public static List<Integer> getBrushColors(Context context) {
        // Reads the comma-separated "colors" asset; each entry is trimmed, blank entries are
        // skipped and entries whose parse throws are dropped, e.g. "a, ,b" tries only "a" and "b".
        // Returns null when the asset cannot be read.
        try {
            String str = FileUtils.readStream(context.getAssets().open("colors"));
            String[] arr = str.split(",");

            List<Integer> colors = new ArrayList<>();
            for (String s : arr) {
                s = s.trim();
                if (TextUtils.isEmpty(s)) continue;

                try {
                    int color = ColorParser.parseColor(s, 0);
                    colors.add(color);
                } catch (Exception ignored) {
                }
            }
            return colors;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Every network call in this class goes through the request service registered as "editor".
     */
    private static HttpService getEditorApi() {
        return ApiManager.getRequest("editor");
    }

    /**
     * Downloads the first image (index 0) of the resource.
     */
    public static HttpService.RequestHandle loadBitmap(ResourceData data, LoadCallback<Bitmap> callback) {
        return ResourceDownloader.getInstance().downloadImage(data, 0, callback);
    }

    /**
     * Fills the width and height styles of a resource, trying in order the cached file's header,
     * the image-info JSON of the storage service, then the header of the streamed image. The first
     * success marks it downloaded and returns true; offline with no cached file returns false and
     * leaves the status unchanged.
     */
    public static boolean loadImageSize(ResourceData resData) {

        File dir = getResourceDir(resData.getType());
        String key = resData.getSourceAt(0);
        if (TextUtils.isEmpty(key)) return false;

        File file = new File(dir, CryptoUtil.md5(key));
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding reads just the image header, giving outWidth and outHeight
            // without allocating pixels.
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                resData.setStyle("width", options.outWidth);
                resData.setStyle("height", options.outHeight);
                resData.setDownloadStatus(ResourceData.STATUS_DOWNLOADED);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                resData.setDownloadStatus(ResourceData.STATUS_ERROR);
            }
            return false;
        }

        AppState appState = AppState.getInstance();
        Context context = appState.getAppContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 尝试使用Ali接口获取尺寸
            try {
                // The query asks the image host for JSON of the form
                // {"ImageWidth":{"value":..},"ImageHeight":{"value":..}}; a missing field makes
                // optJSONObject return null and the following optInt throw, which is caught and
                // leads to the stream fallback.
                String jsonStr = NetworkUtils.fetchString(key + "?x-oss-process=image/info", 30);
                JSONObject json = new JSONObject(jsonStr);
                int w = json.optJSONObject("ImageWidth").optInt("value");
                int h = json.optJSONObject("ImageHeight").optInt("value");
                resData.setStyle("width", w);
                resData.setStyle("height", h);
                resData.setDownloadStatus(ResourceData.STATUS_DOWNLOADED);
                return true;
            } catch (Exception e) {
                Logger.debug(LOG_TAG, "loadImageSize", e);
            }
            try {
                // Fallback: stream the image itself and decode only its header.
                InputStream is = NetworkUtils.openStream(key, 30);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                resData.setStyle("width", options.outWidth);
                resData.setStyle("height", options.outHeight);
                resData.setDownloadStatus(ResourceData.STATUS_DOWNLOADED);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.debug(LOG_TAG, "loadImageSize", e);
                // Reached only when the stream fallback also fails; the status becomes error.
                resData.setDownloadStatus(ResourceData.STATUS_ERROR);
            }
        }
        return false;
    }

    @Deprecated
    public static HttpService.RequestHandle getBackgroundResources(int page, int perLoad,
                                                                   final LoadCallback<List<ResourceData>> callback) {

        // Placeholder category with id 0, so the request path becomes
        // "new_editor/res/background/0".
        Category cate = new Category();
        // 占位
        cate.setCateId(0);
        cate.setType("background");

        return loadResourcePage(cate, null, page, perLoad, callback);
    }

    /**
     * Looks in the LRU first, then decodes the brush file named by the MD5 of the key and caches
     * it; an OutOfMemoryError while decoding is caught and null is returned.
     */
    public static Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null) return bitmap;

        // 使用文件缓存
        try {
            File file = getBrushFile(key);
            if (file != null && file.exists()) {
                String fileName = file.getAbsolutePath();
                bitmap = BitmapFactory.decodeFile(fileName);
                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Any failure to open or decode the network stream returns null; a failure to save the PNG is
     * only logged, and the bitmap is still returned.
     */
    public static Bitmap downloadBrushTexture(String key) {
        Bitmap bitmap;
        try {

            bitmap = BitmapFactory.decodeStream(NetworkUtils.openStream(key, 30));

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        if (bitmap == null) return null;

        try {
            File file = getBrushFile(key);
            if (file != null) {
                // Written to the same brush file that getCachedBitmap reads, so later calls find
                // it without the network; PNG is lossless, so the quality 100 has no effect on
                // size.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
            }
        } catch (FileNotFoundException e) {
            Logger.error(LOG_TAG, "保存笔刷图案失败:", e);
        }

        return bitmap;
    }

    /**
     * Needs at least one source; otherwise error -1 is reported synchronously and no handle is
     * returned.
     */
    public static HttpService.RequestHandle loadBrushTextures(final ResourceData data, final LoadCallback<Bitmap[]> callback) {
        if (data == null || data.getSource() == null || data.getSource().length == 0) {
            callback.onError(AppState.getInstance().getAppContext().getString(R.string.msg_brush_data_error), -1);
            Logger.info(LOG_TAG, "loadBrushTextures:" + data);
            return null;
        }

        return ResourceDownloader.getInstance().downloadBitmaps(data, callback);
    }

    /**
     * File name is the MD5 of the key inside the brush folder; returns null when that folder
     * cannot be created.
     */
    public static File getBrushFile(String key) {
        File brushDir = getBrushDir();
        if (brushDir == null) {
            return null;
        }
        if (!brushDir.exists()) {
            brushDir.mkdirs();
            FileUtils.ensureNoMediaDir(brushDir);
        }
        return new File(brushDir, CryptoUtil.md5(key));
    }

    public static File getBrushDir() {
        return getResourceDir("brush");
    }

    /**
     * Returns a fresh list of six color-type resources on each call, identified only by fixed
     * decimal resId strings; nothing is read or stored.
     */
    @Deprecated
    public static List<ResourceData> getDefaultColorResources(Context context) {

        List<ResourceData> defaultColors = new ArrayList<>();
        ResourceData red = new ResourceData();
        red.setResId("-1284906102");
        red.setType("color");
        defaultColors.add(red);

        ResourceData green = new ResourceData();
        green.setResId("-1275086781");
        green.setType("color");
        defaultColors.add(green);

        ResourceData blue = new ResourceData();
        blue.setResId("-1291795251");
        blue.setType("color");
        defaultColors.add(blue);

        ResourceData yellow = new ResourceData();
        yellow.setResId("-1275793845");
        yellow.setType("color");
        defaultColors.add(yellow);

        ResourceData purple = new ResourceData();
        purple.setResId("-1275093346");
        purple.setType("color");
        defaultColors.add(purple);

        ResourceData black = new ResourceData();
        black.setResId("-1284412957");
        black.setType("color");
        defaultColors.add(black);

        return defaultColors;

    }

    @Deprecated
    public static List<BrushResourceData> loadBrushResources(Context context) {

        AssetManager assetManager = context.getAssets();
        return null;
    }

    @Deprecated
    public static List<BrushResourceData> loadTapeList(Context context) {
        // Parses brush/tapes.json with Gson; when the asset cannot be read, the empty list created
        // up front is returned.
        AssetManager assetManager = context.getAssets();
        List<BrushResourceData> list = new ArrayList<BrushResourceData>();
        try {
            String text = FileUtils.readStream(assetManager.open("brush/tapes.json"));
            Gson gson = new Gson();
            list = gson.fromJson(text, new TypeToken<List<BrushResourceData>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same download as loadBitmap, for the source at the given index.
     */
    public static HttpService.RequestHandle loadBitmapAt(final ResourceData data, int index, final LoadCallback<Bitmap> callback) {
        return ResourceDownloader.getInstance().downloadImage(data, index, callback);
    }

    /**
     * An archive already on disk is reported synchronously through the callback and no request
     * handle is returned.
     */
    public static HttpService.RequestHandle loadCardArchive(final ResourceData data, final LoadCallback<File> callback) {

        File file = getCardZipFile(data);
        if (file.exists()) {
            callback.onSuccess(file);
            return null;
        }
        return ResourceDownloader.getInstance().downloadFile(data, callback);
    }

    public static File getCardZipFile(ResourceData data) {
        // Archive is res/card/<md5 of first source>.zip, next to the folder of the same MD5 name
        // from getCardFolder.
        return new File(getResourceDir("card"), CryptoUtil.md5(data.getSourceAt(0)) + ".zip");
    }

    public static File getCardFolder(ResourceData data) {
        return new File(getResourceDir("card"), CryptoUtil.md5(data.getSourceAt(0)));
    }

    /**
     * Reads the cached category JSON for this type and who; a missing or unparseable entry ends in
     * an exception that is caught, giving null.
     */
    @Nullable
    public static List<Category> getCategories(String type, String who) {

        if (shouldClearCache(type)) {

            AppState state = AppState.getInstance();
            PrefsUtil.removePref(PREFS_NAME, state.getAppContext(), buildCategoryCacheKey(type, who));
            ApiManager.getDatabase().delete(new WhereBuilder(Category.class, "type=?", new String[]{type}));

            return null;
        } else {
            try {
                AppState state = AppState.getInstance();
                String json = PrefsUtil.getStringPref(PREFS_NAME, state.getAppContext(), buildCategoryCacheKey(type, who), "");
                CategoryList data = GsonProvider.getGson().fromJson(json, CategoryList.class);
                return data.getData().getDataList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * E.g. type "stick" with who "me" gives "res_cate_stick_me"; a null who is concatenated as
     * "null", giving "res_cate_stick_null".
     */
    private static String buildCategoryCacheKey(String type, String who) {
        return "res_cate_" + type + "_" + who;
    }

    /**
     * Cold Observable: each subscription reads the preferences cache and, when needed, makes a
     * blocking request on the io scheduler, with results delivered on the main thread.
     */
    public static Observable<CategoryList> observeCategories(final String type, final String who) {
        return Observable
                .create(new Observable.OnSubscribe<CategoryList>() {
                    @Override
                    public void call(Subscriber<? super CategoryList> sub) {

                        // 拉取数据
                        String key = buildCategoryCacheKey(type, who);
                        CategoryList categoryList = null;
                        try {
                            AppState state = AppState.getInstance();
                            String json = PrefsUtil.getStringPref(PREFS_NAME, state.getAppContext(), key, "");
                            categoryList = GsonProvider.getGson().fromJson(json, CategoryList.class);
                            // 本地有效数据，直接显示
                            if (categoryList != null && categoryList.getData() != null
                                    && categoryList.getData().getDataList() != null
                                    && categoryList.getData().getDataList().size() > 0) {
                                sub.onNext(categoryList);
                                sub.onCompleted();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Map<String, Object> params = new HashMap<>();
                        // The category request carries only "who", and only when it is not empty.
                        if (!TextUtils.isEmpty(who)) {
                            params.put("who", who);
                        }

                        String apiUrl = ApiUrls.getApiUrl("new_editor/res_cate/" + type);
                        HttpService.HttpResponse response = getEditorApi().executeSync("get", apiUrl, params, null);
                        try {
                            categoryList = response.getObject2(CategoryList.class, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            categoryList = null;
                        }

                        if (categoryList == null) {
                            sub.onError(new RuntimeException("数据异常"));
                        } else {
                            // The server result is emitted even when its error code is non-zero,
                            // but only a zero-error result with a list is cached.
                            if (categoryList.getError() == 0 && categoryList.getData() != null
                                    && categoryList.getData().getDataList() != null) {

                                AppState state = AppState.getInstance();
                                PrefsUtil.putStringPref(PREFS_NAME, state.getAppContext(), key, GsonProvider.getGson().toJson(categoryList));

                            }

                            sub.onNext(categoryList);
                        }

                        sub.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取类别数据
     */
    @Deprecated
    public static HttpService.RequestHandle fetchCategoryList(
            final String type,
            final String who,
            final LoadCallback<List<Category>> callback
    ) {

        // Callback-based loader that fills the database table instead of the preferences cache.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(who)) {
            params.put("who", who);
        }

        HttpService api = getEditorApi();
        String apiUrl = ApiUrls.getApiUrl("new_editor/res_cate/" + type);
        return api.requestList(CategoryList.class, apiUrl, params, null,
                new HttpService.ResponseCallback<ListResultModel<Category>>() {

                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<Category> response) {
                        if (response.getData() != null) {
                            final List<Category> list = response.getData().getDataList();
                            // The caller gets the list before the sort and who fields are set and
                            // before it is saved.
                            callback.onSuccess(list);
                            if (list != null && list.size() > 0) {

                                for (int i = 0; i < list.size(); i++) {
                                    Category cate = list.get(i);
                                    // Categories without who are stored with "_" so the column is
                                    // never empty; sort keeps server order.
                                    if (!TextUtils.isEmpty(who)) {
                                        cate.setWho(who);
                                    } else {
                                        cate.setWho("_");
                                    }
                                    cate.setSort(i);
                                }

                                AppState state = AppState.getInstance();
                                // Records the fetch time under the key type + "_ts".
                                PrefsUtil.putLongPref(state.getAppContext(),
                                        type + "_ts", System.currentTimeMillis());
                                ApiManager.getDatabase().save(list);
                            }
                        } else {
                            callback.onError(response.getMessage(), response.getError());
                        }

                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        callback.onError(msg, code);
                        return null;
                    }
                });
    }


    /**
     * E.g. type "stick", cateId "5": who null gives "res_stick_5", who "me" gives
     * "res_stick_5_me"; clearCategoryResources matches keys on the null-who form.
     */
    private static String buildResourceCacheKey(String type, String cateId, String who) {

        if (who == null)

            return String.format(Locale.ENGLISH, "res_%s_%s", type, cateId);

        return String.format(Locale.ENGLISH, "res_%s_%s_%s", type, cateId, who);
    }

    public static Observable<ResourceList> observeResources(final Category category, final String who,
                                                            final int page, final int perPage) {

        // LinkedHashMap keeps insertion order, so params.toString() is the same text for the same
        // request, e.g. "{page_number=0, per_page=20}", and its MD5 gives a stable cache key
        // suffix.
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("page_number", page);
        params.put("per_page", perPage);

        if (!TextUtils.isEmpty(who)) {
            params.put("who", who);
        }

        final int cateId = category.getCateId();
        final String type = category.getType();
        final String subType = category.getSubType();

        if (!TextUtils.isEmpty(subType)) {
            params.put("sub_type", subType);
        }

        String path = "new_editor/res/" + type + "/" + cateId;

        // Full key is the base key plus "_" plus the MD5 of the params, so each page, page size,
        // who and subType gets its own entry.
        final String cacheKey = buildResourceCacheKey(type, cateId + "", who) + "_" + CryptoUtil.md5(params.toString());
        final String url = ApiUrls.buildFormattedUrl("v1", path);

        return Observable.create(new Observable.OnSubscribe<ResourceList>() {
            @Override
            public void call(Subscriber<? super ResourceList> sub) {
                // 拉取数据
                ResourceList resourceList = null;
                // Only a cached zero-error, non-empty list is served; anything else, including
                // unparseable JSON, falls through to the network.
                String json = PrefsUtil.getStringPref(PREFS_NAME, AppState.getAppContext(), cacheKey, null);
                if (json != null) {
                    try {
                        resourceList = GsonProvider.getGson().fromJson(json, ResourceList.class);
                        // 加载本地数据
                        if (resourceList.getError() == 0 && resourceList.getData() != null
                                && resourceList.getData().getDataList() != null
                                && resourceList.getData().getDataList().size() > 0) {
                            sub.onNext(resourceList);
                            sub.onCompleted();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                HttpService.HttpResponse response = getEditorApi().executeSync("get", url, params, null);
                try {
                    resourceList = response.getObject2(ResourceList.class, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resourceList == null) {
                    sub.onError(new RuntimeException("数据异常"));
                } else {
                    if (resourceList.getError() == 0 && resourceList.getData() != null
                            && resourceList.getData().getDataList() != null
                            && resourceList.getData().getDataList().size() > 0) {
                        // The raw response text is cached rather than re-serialized, and only for
                        // a zero-error, non-empty list, so an empty page is fetched again each
                        // time.
                        PrefsUtil.putStringPref(PREFS_NAME, AppState.getAppContext(),
                                cacheKey, response.getText());
                    }

                    sub.onNext(resourceList);
                }
                sub.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads rows saved by loadResourcePage; cate_id is filtered only when positive and who only
     * when non-null, ordered by _sort.
     */
    public static List<ResourceData> queryResources(
            Category category, String who,
            int page, int perLoad
    ) {
        if (category == null) {
            return null;
        }

        if (category.getType() != null && shouldClearCache(category.getType())) {
            ApiManager.getDatabase().delete(
                    new WhereBuilder(ResourceData.class, "type=?", new String[]{category.getType()}));
            return null;
        }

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
        // Offset is page * perLoad, e.g. page 2 with perLoad 20 returns rows 40 to 59; perLoad of
        // 0 or less returns every match.
        if (perLoad > 0) {
            builder.limit(page * perLoad, perLoad);
        }
        return ApiManager.getDatabase().query(builder);
    }

    @Deprecated
    public static HttpService.RequestHandle loadResourcePage(
            final Category category,
            final String who,
            final int page, final int perPage,
            final LoadCallback<List<ResourceData>> callback) {

        // A null category returns null without calling the callback.
        if (category == null) {
            return null;
        }

        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("page_number", page);
        params.put("per_page", perPage);

        if (!TextUtils.isEmpty(who)) {
            params.put("who", who);
        }

        final int cateId = category.getCateId();
        final String type = category.getType();
        String subType = category.getSubType();

        if (!TextUtils.isEmpty(subType)) {
            params.put("sub_type", subType);
        }

        HttpService api = getEditorApi();

        String path = "new_editor/res/" + type + "/" + cateId;
        String url = ApiUrls.buildFormattedUrl("v1", path);
        HttpService.ResponseCallback<ListResultModel<ResourceData>> responseCallback =
                new HttpService.ResponseCallback<ListResultModel<ResourceData>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<ResourceData> response) {

                        if (response != null && response.getData() != null) {
                            List<ResourceData> list = response.getData().getDataList();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    ResourceData data = list.get(i);
                                    // Each item gets who, an id of cateId + "_" + resId so the
                                    // same resId in two categories becomes two rows, the
                                    // category's subType, and a sort of page * perPage + i, e.g.
                                    // page 1, perPage 20, item 3 gives 23, matching the offset in
                                    // queryResources.
                                    data.setWho(who);
                                    data.setId(cateId + "_" + data.getResId());
                                    data.setSubType(category.getSubType());
                                    data.setSort(page * perPage + i);
                                }
                                // A failure to save is only logged; the caller still receives the
                                // list.
                                try {
                                    ApiManager.getDatabase().save(list);
                                } catch (Throwable throwable) {
                                    Logger.error(LOG_TAG, "getResources:onResponse:save", throwable);
                                }
                            }
                            callback.onSuccess(list);
                        } else {
                            // Missing data goes through onError, which replaces an empty message
                            // with a generic one; -1 is used when there is no response.
                            onError(response != null ? response.getMessage() : null,
                                    response != null ? response.getError() : -1);
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        Logger.debug(LOG_TAG, "getResources->onError:"
                                + "code=" + code + ", msg=" + msg);
                        if (TextUtils.isEmpty(msg)) {
                            AppState state = AppState.getInstance();
                            msg = state.getAppContext().getString(R.string.msg_data_error);
                        }
                        callback.onError(msg, code);
                        return null;
                    }
                };
        return api.requestList(ResourceList.class, url, params, null, responseCallback);
    }


    public static HttpService.RequestHandle loadImage(String url, final LoadCallback<Bitmap> callback) {
        // Asset URLs are decoded synchronously on the calling thread, the callback runs before
        // returning, and null is returned as there is no request to cancel.
        if (url.startsWith(ASSET_URL_PREFIX)) {
            AssetManager am = AppState.getInstance().getAppContext().getAssets();
            try {
                InputStream is = am.open(url.substring(ASSET_URL_PREFIX.length()));
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                callback.onSuccess(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(e.getLocalizedMessage(), 1);
            }
            return null;
        }

        HttpService service = getEditorApi();
        // Other URLs are loaded through the editor service and its result is forwarded to the
        // caller's callback.
        return service.loadBitmap(url, 0, 0, new HttpService.ResponseCallback<Bitmap>() {
            @Override
            public HttpService.RequestHandle onSuccess(Bitmap response) {
                callback.onSuccess(response);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                callback.onError(msg, code);
                return null;
            }
        });
    }

    /**
     * Downloads the server version document, then compares and clears on the io scheduler; the
     * mapped value is always null and the subscriber ignores it.
     */
    public static void checkResVersions() {
        HttpService editorService = getEditorApi();
        editorService.requestString(ApiUrls.getResVersionUrl(), null, null, new HttpService.ResponseCallback<String>() {
            @Override
            public HttpService.RequestHandle onSuccess(String response) {

                if (response == null) return null;

                Observable.just(response)
                        .map(new Func1<String, String>() {
                            @Override
                            public String call(String json) {

                                try {
                                    JSONObject root = new JSONObject(json);
                                    // getResourceDir(null) returns the res root; the saved version
                                    // document lives there as ".res_ver".
                                    File localVerFile = new File(getResourceDir(null), ".res_ver");
                                    if (localVerFile.exists()) {
                                        String localJson = FileUtils.readFile(localVerFile);
                                        JSONObject localVers = new JSONObject(localJson);

                                        compareCategoryVersions(root, localVers, "background");
                                        compareCategoryVersions(root, localVers, "stick");
                                        compareCategoryVersions(root, localVers, "font");
                                        compareCategoryVersions(root, localVers, "brush");
                                        compareCategoryVersions(root, localVers, "photoframe");

                                    } else {
                                        // Without a saved version document nothing can be
                                        // compared, so every listing cache is cleared.
                                        clearAllResources();
                                    }

                                    // Saved only after parsing succeeds, so the next run compares
                                    // against this document; a parse or read failure leaves the
                                    // old file in place.
                                    FileUtils.writeString(json, localVerFile);

                                } catch (JSONException e) {
                                    Logger.debug(LOG_TAG, "checkResVersions:parse version file failed:", e);
                                } catch (IOException e) {
                                    Logger.debug(LOG_TAG, "checkResVersions:save/read local version file failed:", e);
                                }
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String tip) {
                                onResult(tip);
                            }

                            public void onResult(String tip) {
                            }
                        });

                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                Logger.warn(LOG_TAG, "checkResVersions:download version file failed:" + msg);
                return null;
            }
        });
    }

    /**
     * Does nothing when the type is missing from either document. A higher cate_version clears all
     * categories of the type before the per-category check, so those categories are absent from
     * the set built below.
     */
    public static void compareCategoryVersions(JSONObject newVers, JSONObject localVers, final String type) {
        JSONObject localCategory = localVers.optJSONObject(type);
        JSONObject newCategory = newVers.optJSONObject(type);
        if (localCategory == null || newCategory == null) return;
        int localCateVer = localCategory.optInt("cate_version");
        int newCateVer = newCategory.optInt("cate_version");

        if (localCateVer < newCateVer) {
            // 清除全部类别
            clearCategories(type);
        }

        JSONObject localResVers = localCategory.optJSONObject("cate");
        JSONObject newResVers = newCategory.optJSONObject("cate");

        if (localResVers == null || newResVers == null) return;

        String key;
        Set<Category> categorySet = getCategorySet(type);
        for (Category category : categorySet) {
            key = category.getCateId() + "";
            int localVer = localResVers.optInt(key, 0);
            // A category missing locally counts as version 0 and one missing from the new document
            // as Integer.MAX_VALUE; e.g. local {"5":2} and new {"5":3} clears category 5, and a
            // category 7 absent from the new document is also cleared.
            int newVer = newResVers.optInt(key, Integer.MAX_VALUE);
            if (localVer < newVer) {
                // 清除类别下的资源
                clearCategoryResources(type, key);
            }
        }
    }

    /**
     * Collects categories from every row of the database Category table plus every preferences
     * entry whose key contains "res_cate_<type>"; entries that fail to parse are skipped.
     */
    private static Set<Category> getCategorySet(final String type) {

        String keyType = "res_cate_" + type;

        Set<Category> categorySet = new HashSet<>();

        List<Category> localCache = ApiManager.getDatabase().query(Category.class);
        if (localCache != null) {
            categorySet.addAll(localCache);
        }

        AppState state = AppState.getInstance();
        SharedPreferences prefs = PrefsUtil.getPrefs(PREFS_NAME, state.getAppContext());
        Map<String, ?> all = prefs.getAll();
        CategoryList cateList;
        for (String key : all.keySet()) {
            if (key.contains(keyType)) {
                try {
                    cateList = GsonProvider.getGson().fromJson(prefs.getString(key, null), CategoryList.class);
                    categorySet.addAll(cateList.getData().getDataList());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }


        return categorySet;
    }

    /**
     * Empties both database tables and the whole preferences file; files on disk are not touched.
     */
    public static void clearAllResources() {
        ApiManager.getDatabase().deleteAll(ResourceData.class);
        ApiManager.getDatabase().deleteAll(Category.class);
        PrefsUtil.getPrefs(PREFS_NAME, AppState.getAppContext()).edit().clear().apply();
    }

    public static void clearCategoryResources(String type, String cateId) {
        // Drops the database rows of this category, then every cached list whose key contains
        // "res_<type>_<cateId>", which covers all who, page and param variants.
        ApiManager.getDatabase().delete(new WhereBuilder(ResourceData.class)
                .where("type=? AND cate_id=?", type, cateId));

        String keyType = buildResourceCacheKey(type, cateId, null);
        SharedPreferences prefs = PrefsUtil.getPrefs(PREFS_NAME, AppState.getAppContext());
        Set<String> keys = prefs.getAll().keySet();
        // All removals go into one editor and are applied once after the scan.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            if (key.contains(keyType)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void clearCategories(String type) {
        // Drops the database categories of the type and every cached category JSON whose key
        // contains "res_cate_<type>", for any who.
        ApiManager.getDatabase().delete(new WhereBuilder(Category.class)
                .where("type=?", type));

        AppState state = AppState.getInstance();
        SharedPreferences prefs = PrefsUtil.getPrefs(PREFS_NAME, state.getAppContext());
        Set<String> keys = prefs.getAll().keySet();
        String keyType = "res_cate_" + type;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            if (key.contains(keyType)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * The res root is always created; a null type returns it directly, while a type folder that
     * cannot be created gives null, which callers here check in different ways.
     */
    public static File getResourceDir(String typeFolder) {
        File dir = new File(EditorConfig.cacheDir, "res");
        dir.mkdirs();
        if (typeFolder == null) {
            return dir;
        }

        FileUtils.ensureNoMediaDir(dir);

        dir = new File(dir, typeFolder);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn(LOG_TAG, "getResourceDir:create failed:" + dir);
            return null;
        }

        return dir;
    }

    /**
     * Measures the whole res tree, so fonts, brushes, cards and the version file all count.
     */
    public static long getResourceCacheSize() {
        return FileUtils.getSize(getResourceDir(null));
    }

    /**
     * Uses the same MD5 naming as downloadSources; any Throwable, including OutOfMemoryError,
     * gives null.
     */
    public static Bitmap decodeCachedBitmap(ResourceData resData) {
        try {
            String key = CryptoUtil.md5(resData.getSourceAt(0));
            File file = new File(getResourceDir(resData.getType()), key);
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable e) {
        }
        return null;
    }

    /** Downloads a sticker's images into the cache; false when any of them fails. */
    public static boolean downloadStick(ResourceData data) {
        // Also false when the resource has no type or no sources, as downloadSources then returns
        // null.
        try {
            return downloadSources(data, 30) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns one file per source in source order; an IOException from any source aborts the whole
     * call, although files already finished stay cached.
     */
    public static File[] downloadSources(ResourceData data, int timeIn) throws IOException {
        if (data == null) return null;
        if (data.getType() == null) return null;

        String[] sources = data.getSource();
        if (sources == null || sources.length == 0) {
            return null;
        }

        File[] files = new File[sources.length];
        String source;
        String key;
        File file;
        for (int i = 0; i < sources.length; i++) {
            source = data.getSourceAt(i);
            key = CryptoUtil.md5(source);
            file = new File(getResourceDir(data.getType()), key);
            // An existing file is reused without checking its content, which is why downloads are
            // written to a temporary name first.
            if (!file.exists()) {
                // 缓存资源
                File tmpFile = new File(getResourceDir(data.getType()), key + ".tmp");
                InputStream is = NetworkUtils.openStream(source, timeIn);
                FileOutputStream fos = new FileOutputStream(tmpFile);
                FileUtils.copy(is, fos);

                // Renaming only after the full copy means a download that fails part way never
                // takes the final name, so the next call does not take it for a cached file.
                tmpFile.renameTo(file);
            }
            files[i] = file;
        }


        return files;
    }

    public static void release() {
        // Passes every cached path to the stats tracker's watch before the caches are cleared.
        if (pathCache.size()>0){
            for (Path path : pathCache.values()){
                AppState.getInstance().getStatsTracker().watch(path);
            }
        }
        try {
            bitmapCache.evictAll();
            pathCache.clear();
            // The mask list is emptied in place, so callers still holding the list from
            // getMaskShapeList see it empty; the next call rebuilds a new one.
            if (maskShapeCache != null) {
                maskShapeCache.clear();
            }
            typefaceCache.clear();
            maskShapeCache = null;
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "release", e);
        }
    }

    @NonNull
    public static String resizeImageUrl(String imgUrl, int width) {
        if (imgUrl == null) {
            return "";
        }
        // URLs that already contain the processing query, or an '@' after the first character, are
        // returned unchanged.
        if (imgUrl.indexOf("x-oss-process") > 0 || imgUrl.indexOf('@') > 0) {
            // 已经处理过了
            return imgUrl;
        }

        String newUrl = imgUrl + "?x-oss-process=image/quality,50/resize,w_" + width;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newUrl += "/format,webp";
        }

        return newUrl;
    }

    private static boolean shouldClearCache(String type) {
        return false;
    }
}

/*
 * Keeps per-user purchase lists as JSON files in the app's data folder, reorders store lists to
 * match the cached purchase order, and deletes purchases on the server. Template and font files
 * are named by user id, and font files also by category. Loading fonts prefers the file and falls
 * back to a list stored in preferences, removing the legacy preference entry once a file is read.
 * Both delete methods block the calling thread on a synchronous request.
 */
package com.obdedex.com.store.loader;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseCache {
    private static File templateCacheFile(){
        return new File(AppState.getInstance().getFileFolder("data"), "purchase-template-" + ApiManager.getUserSession().getUserId() + ".json");
    }

    /**
     * The category is joined to the user id with no separator; a null category becomes the text
     * "null", e.g. purchase-font-null42.json for user 42.
     */
    private static File fontCacheFile(String category){
        return new File(AppState.getInstance().getFileFolder("data"), "purchase-font-" + category + ApiManager.getUserSession().getUserId() + ".json");
    }

    /**
     * 保存购买模板列表数据到cache
     * @param templates 更新后购买过的模板列表
     * @return 保存成功返回true
     */
    public static boolean saveTemplates(Collection<StoreDetailModel> templates){

        // The whole collection is serialized and written; an IOException makes the method return
        // false rather than throw.
        File file = templateCacheFile();
        String json = GsonProvider.getGson().toJson(templates);
        try {
            FileUtils.writeString(json, file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveFonts(Collection<ResourceData> fonts,String category) {
        File file = fontCacheFile(category);
        String json = GsonProvider.getGson().toJson(fonts);
        try {
            FileUtils.writeString(json, file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 将列表按缓存中购买过的模板的顺序重新排列
     */
    public static List<StoreDetailModel> mergeWithPurchased(List<StoreDetailModel> storeList) {
        // Works on a copy, so the caller's list is never reordered. With no cache file or an empty
        // cache, the copy is returned in its original order.
        List<StoreDetailModel> result = new ArrayList<>(storeList);
        LinkedHashSet<StoreDetailModel> cacheSet = loadTemplates();

        if (cacheSet == null || cacheSet.size() == 0) {
            return result;
        }

        // 将 sort>0 的资源放在最后
        List<StoreDetailModel> sortList = new ArrayList<>();
        // Items with a positive sort value are taken out first and appended unchanged at the very
        // end, after the merged part.
        for(StoreDetailModel eachStore : result) {
            if (eachStore.getSort() > 0) {
                sortList.add(eachStore);
            }
        }
        if (sortList.size() > 0) {
            result.removeAll(sortList);
        }

        // Equality follows StoreDetailModel's equals and hashCode. The result holds cached items
        // still present in the list, in cache order, then new items in list order. Cache [A,B]
        // with list [C,A] gives [A,B,C]; B is not in the list, so it is removed and [A,C] remains,
        // followed by any sort>0 items.
        Set<StoreDetailModel> resultSet = new LinkedHashSet<>(cacheSet);
        resultSet.addAll(result);           //重复的会被系 Set 自动过滤掉
        cacheSet.removeAll(result);
        resultSet.removeAll(cacheSet);

        result.clear();
        result.addAll(resultSet);
        result.addAll(sortList);
        return result;
    }
    /**
     * Returns null when the file cannot be read; Gson parse errors are not caught here.
     */
    public static LinkedHashSet<StoreDetailModel> loadTemplates(){
        File file = templateCacheFile();

        try {
            String json = FileUtils.readFile(file);
            StoreDetailModel[] templates = GsonProvider.getGson().fromJson(json, StoreDetailModel[].class);
            LinkedHashSet<StoreDetailModel> set = new LinkedHashSet<>();
            Collections.addAll(set, templates);
            return set;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static LinkedHashSet<ResourceData> loadFonts(String category){
        File file = fontCacheFile(category);
        // The preference list is read first under category plus user id and is used only when no
        // cache file exists.
        List<ResourceData> list = PrefsUtil.getSerializable(AppState.getAppContext(), category + ApiManager.getUserSession().getUserId(), null);
        // Without a file, the preference list is returned as an ordered set, or null if none was
        // stored.
        if (!file.exists()) {
            return list == null ? null : new LinkedHashSet<>(list);
        }
        try {
            String json = FileUtils.readFile(file);
            ResourceData[] fonts = GsonProvider.getGson().fromJson(json, ResourceData[].class);
            LinkedHashSet<ResourceData> set = new LinkedHashSet<>();
            Collections.addAll(set, fonts);

            // After a successful file read, the preference entry keyed "null" plus the user id is
            // removed, whatever category was asked for.
            PrefsUtil.removePref(AppState.getAppContext(), "null" + ApiManager.getUserSession().getUserId());
            return set;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean deleteBoughtTemplates(Collection<StoreDetailModel> templates) {
        String url = ApiUrls.buildFormattedUrl(null, "/api/user/%d/buyed/template"
                , ApiManager.getUserSession().getUserId());
        // Ids go into a set, so duplicates are sent once; they travel as a JSON array in the
        // buy_ids parameter.
        Set<String> idsSet = new HashSet<>();
        for(StoreDetailModel eachModel : templates) {
            idsSet.add(eachModel.getResId());
        }
        Map<String, Object> param = new HashMap<>();
        param.put("buy_ids", GsonProvider.getGson().toJson(idsSet));
        // executeSync returns the response directly, so this call waits on the calling thread.
        ResultModel<Boolean> result = ApiManager.getDefaultRequest().executeSync("delete"
                , url, param,  null).getObjectOfType(new TypeToken<ResultModel<Boolean>>() {
                }, null);
        // True only when the server returns data that is Boolean true; a missing result or missing
        // data counts as failure.
        return result != null && result.getData() != null && result.getData();
    }


    public static boolean deleteBoughtFonts(Collection<ResourceData> fonts) {
        String url = ApiUrls.buildFormattedUrl(null, "/api/user/%d/buyed/font"
                , ApiManager.getUserSession().getUserId());
        Set<String> idsSet = new HashSet<>();
        for(ResourceData eachModel : fonts) {
            idsSet.add(eachModel.getResId());
        }
        Map<String, Object> param = new HashMap<>();
        param.put("buy_ids", GsonProvider.getGson().toJson(idsSet));
        // Same blocking DELETE as for templates, sent to the font path with the font ids.
        ResultModel<Boolean> result = ApiManager.getDefaultRequest().executeSync("delete"
                , url, param,  null).getObjectOfType(new TypeToken<ResultModel<Boolean>>() {
        }, null);
        return result != null && result.getData() != null && result.getData();
    }
}

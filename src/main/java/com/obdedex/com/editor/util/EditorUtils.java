package com.obdedex.com.editor.util;

import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.editor.resource.model.ResourceData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What the editors ask about a project: its kind, its content, and the fonts its texts lack. */
public class EditorUtils {

    /** Font resIds the user chose not to download, per project (event id). */
    private static final Map<String, Set<String>> IGNORED_FONTS = new HashMap<>();

    public static boolean isTemplate(ProjectModel project) {
        return project != null && "template".equals(project.getType());
    }

    /** An artist's work is a template: it is edited and published as one. */
    public static boolean isArtistProject(ProjectModel project) {
        return isTemplate(project);
    }

    /** True when the project's data holds any element or brush on any page. */
    public static boolean hasContent(ProjectModel project) {
        if (project == null || TextUtils.isEmpty(project.getJsonData())) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(project.getJsonData());
            JSONArray pages = json.optJSONArray("pages");
            if (pages == null) {
                pages = new JSONArray().put(json.optJSONObject("data"));
            }
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                if (page != null && (length(page.optJSONArray("content")) > 0 || length(page.optJSONArray("brushes")) > 0)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static int length(JSONArray a) {
        return a == null ? 0 : a.length();
    }

    /**
     * Adds to out the fonts of the page's texts that are not on the device, leaving out those
     * already in known or out and those the user ignored for this project. Each font added carries
     * the price and bought flag of the server's answer for it: call this off the main thread.
     */
    public static void collectMissingFonts(EditorView editor, List<ResourceData> known, List<ResourceData> out, PageData2 page) {
        if (page == null) {
            return;
        }
        ProjectFileStore files = editor == null ? null : editor.getResourceManager();
        Set<String> ignored = ignoredFonts(editor == null ? null : editor.getDocument());
        for (Element2 element : page.getChildren()) {
            if (!"text".equals(element.getType())) {
                continue;
            }
            PropertyStore attrs = element.getAttributes();
            String url = attrs.getString("style.fontUrl");
            String resId = attrs.getString("style.fontResId");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(resId) || ignored.contains(resId)) {
                continue;
            }
            ResourceData font = new ResourceData();
            font.setResId(resId);
            font.setType(ResourceData.TYPE_FONT);
            font.setSource(new String[]{url});
            font.setStyle("fontName", attrs.optString("style.fontFamily", attrs.getString("style.fontName")));
            if ((known != null && known.contains(font)) || out.contains(font)) {
                continue;
            }
            if (files == null || files.getTypeface(font) == null) {
                // the resource's own answer, as the font store reads it
                HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get",
                        ApiUrls.getApiUrl("res/%s", resId), new HashMap<String, Object>(), null);
                PaymentManager.ResourceResultModel answer = response.error != null ? null
                        : response.getObject2(PaymentManager.ResourceResultModel.class, null);
                if (answer != null && answer.getData() != null) {
                    font.setPrice(answer.getData().getPrice());
                    font.setBuyed(answer.getData().getBuyed());
                }
                out.add(font);
            }
        }
    }

    /** The user does not want these fonts: they are left out of later missing-font lists. */
    public static void markFontsIgnored(Document document, Set<String> resIds) {
        if (document == null || resIds == null) {
            return;
        }
        synchronized (IGNORED_FONTS) {
            String key = String.valueOf(document.getEventId());
            Set<String> set = IGNORED_FONTS.get(key);
            if (set == null) {
                set = new HashSet<>();
                IGNORED_FONTS.put(key, set);
            }
            set.addAll(resIds);
        }
    }

    private static Set<String> ignoredFonts(Document document) {
        if (document == null) {
            return Collections.emptySet();
        }
        synchronized (IGNORED_FONTS) {
            Set<String> set = IGNORED_FONTS.get(String.valueOf(document.getEventId()));
            return set == null ? Collections.<String>emptySet() : new HashSet<>(set);
        }
    }
}

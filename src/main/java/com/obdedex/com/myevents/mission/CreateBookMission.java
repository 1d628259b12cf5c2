/*
 * Posts a new book to the server and turns the reply into a ResultModel of Book. Whether the book
 * is shared decides both the URL and the parameter set. A shared book that comes back as a plain
 * Book is wrapped in a ShareBook tied to the current uid. Extra parameters are merged only for
 * shared books.
 */
package com.obdedex.com.myevents.mission;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CreateBookMission extends AsyncFetchTask<Book> {
    private static final String TAG = "CreateBookMisson";
    Book book;
    private Map<String, Object> extraParams = null;

    public CreateBookMission(Book book) {
        this.book = book;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    protected String getUrl() {
        if (book.isShare()) {
            return ApiUrls.getRawUrl("api/user/share_book");
        } else {
            // Personal books go under the current user's uid in the path; for example, uid 5 gives
            // "/api/user/5/book".
            return ApiUrls.getRawUrl("/api/user/" + ApiManager.getUserSession().getUid() + "/book");
        }
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", book.getTitle());
        // An empty or null cover id is left out rather than sent.
        if (!TextUtils.isEmpty(book.getCoverId())) {
            params.put("cover_id", book.getCoverId());
        }

        if (book.isShare()) {
            params.put("share_privacy", book.getSharePrivacy());
            params.put("share_tag", book.getShareTag());
            if (extraParams != null) {
                // putAll runs after the fixed keys, so an extra entry with the same name, such as
                // "share_tag", replaces the book's own value.
                params.putAll(extraParams);
            }
        } else {
            params.put("privacy", book.getPrivacy());
            // is_default is sent only when it equals 1; any other value is left out.
            if (book.getIsDefault() == 1) {
                params.put("is_default", book.getIsDefault());
            }
        }
        return params;
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected ResultModel<Book> parseResponse(HttpService.HttpResponse response) {
        try {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<ResultModel<Book>>() {
            }.getType();
            ResultModel<Book> resultModel = gson.fromJson(response.getText(), type);
            if (resultModel != null && resultModel.getData() != null && resultModel.getData().isShare()) {
                Book book = resultModel.getData();
                // The wrapped ShareBook gets the current uid and, when a user model exists, that
                // user's thumbnail as its only member thumb.
                if (book.isShare() && !(book instanceof ShareBook)) {
                    ShareBook shareBook = new ShareBook(book, ApiManager.getUserSession().getUid());
                    UserModel userModel=ApiManager.getUserSession().getUser();
                    if(userModel!=null){
                        shareBook.setMemberThumbs(new String[]{userModel.getThumb()});
                    }
                    resultModel.setData(shareBook);
                }
                if (this.book.isShare()) {
                    HashMap<String, String> paramsM = new HashMap<String, String>();
                    // The topic comes from rebuilding the parameters, so it reflects any extra
                    // share_tag; a null tag becomes the text "null" through string concatenation.
                    paramsM.put("topic", buildParams().get("share_tag") + "");
                    StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_SHAREBOOK_SUCCESS", paramsM);
                }
            }
            return resultModel;

        } catch (Exception e) {
            // Any parse failure is reported through CrashReport, and null is returned instead of a
            // result.
            CrashReport.postCatchedException(e);
            Logger.debug(TAG, "parseResponse");
            return null;
        }

    }
}

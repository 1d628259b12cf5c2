/*
 * Sends a POST that updates one existing book, addressed by the current user's id and the book's
 * id. It sends title, privacy and is_default, plus the chosen resource id as cover when one is
 * given. The JSON reply is parsed into a ResultModel that wraps an UpdateBook with the returned
 * Book and code.
 */
package com.obdedex.com.myevents.misson;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDateBookMisson extends AsyncBaseDataMission<UpDateBookMisson.UpdateBook> {
    Book mBook;
    /**
     * Optional. When it is null the cover key is left out, so the request does not change the
     * cover.
     */
    ResourceData mResourceData;

    public UpDateBookMisson(Book book, ResourceData resourceData) {
        mBook = book;
        mResourceData = resourceData;
    }


    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/user/" + Api.getUserService().getUid() + "/book/" + mBook.getBookId());
    }

    @Override
    protected String getMethod() {
        return "post";
    }

    @Override
    protected Map<String, Object> getParams() {
        HashMap<String, Object> param = new HashMap<>();
        if (mResourceData!=null){
            param.put("cover",mResourceData.getResId());
        }
        param.put("title",mBook.getTitle());
        param.put("privacy",mBook.getPrivacy());
        // Unlike book creation, is_default is always sent here, whatever its value.
        param.put("is_default",mBook.getIsDefault());
        return param;
    }

    @Override
    protected ResultModel<UpdateBook> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<UpDateBookMisson.UpdateBook> resultModel = new ResultModel<>();
        try {
            // The body is parsed once as a JSONObject for msg and code and once by Gson for the
            // wrapper. Absent keys yield an empty message and code 0.
            JSONObject jsonObject = new JSONObject(data.getString());
            UpDateBookMisson.UpdateBook newBook = GsonUtil.getDefault().fromJson(data.getString(), new TypeToken<UpDateBookMisson.UpdateBook>(){}.getType());
            resultModel.setData(newBook);
            resultModel.setMessage(jsonObject.optString("msg"));
            resultModel.setCode(jsonObject.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON makes the method return null rather than an empty
            // ResultModel.
            resultModel = null;
        }
        return resultModel;
    }

    /**
     * Gson target for the reply: data is the updated Book and code is the status the server
     * returned.
     */
    public class UpdateBook {
        Book data;
        int code;

        public Book getData() {
            return data;
        }

        public void setData(Book data) {
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }
}

/*
 * Supplies the URL, method and form fields for a POST that creates a book under the current user's
 * id, and turns the JSON reply into a ResultModel that wraps a CreateBook holding the returned
 * Book and status code.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBookMisson extends AsyncBaseDataMission<CreateBookMisson.CreateBook> {
    Book mBook;

    public CreateBookMisson(Book book) {
        mBook = book;
    }


    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/user/" + Api.getUserService().getUid() + "/book");
    }

    @Override
    protected String getMethod() {
        return "post";
    }

    @Override
    protected Map<String, Object> getParams() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("title", mBook.getTitle());
        param.put("cover_id", mBook.getCoverId());
        param.put("privacy",mBook.getPrivacy());
        // is_default is sent only when the book's flag equals 1; any other value leaves the key
        // out of the request instead of sending it.
        if (mBook.getIsDefault()==1){
            param.put("is_default",mBook.getIsDefault());
        }
        return param;
    }

    @Override
    protected ResultModel<CreateBook> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<CreateBookMisson.CreateBook> resultModel = new ResultModel<>();
        try {
            // The body is read twice: as a JSONObject for msg and code, and by Gson into
            // CreateBook for the data. A missing msg gives an empty string and a missing code
            // gives 0 through the opt getters.
            JSONObject jsonObject = new JSONObject(data.getString());
            CreateBookMisson.CreateBook newBook = GsonUtil.getDefault().fromJson(data.getString(), new TypeToken<CreateBookMisson.CreateBook>(){}.getType());
            resultModel.setData(newBook);
            resultModel.setMessage(jsonObject.optString("msg"));
            resultModel.setCode(jsonObject.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON makes this method return null instead of a ResultModel, so callers
            // must handle a null result.
            resultModel = null;
        }
        return resultModel;
    }


    /**
     * Shape that Gson fills from the reply: data is the created Book and code repeats the reply's
     * status code.
     */
    public class CreateBook {
        Book data;
          int code ;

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

/*
 * Fetches the members tied to a share book's invite endpoint and turns the JSON reply into a
 * ResultModel holding a list of BookMember. The book id is fixed in the constructor and formatted
 * into the URL path through %d.
 */
package com.obdedex.com.myevents.mission;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.myevents.sharebook.model.BookMember;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class BookInviteMission extends AsyncFetchTask<List<BookMember>> {

    private int bookId;
    private int status;

    public BookInviteMission(int bookId) {
        this.bookId = bookId;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getRawUrl("api/user/share_book/invite/%d", bookId);
    }

    public void setStatus(int status){
        this.status=status;
    }

    @Override
    protected ResultModel<List<BookMember>> parseResponse(HttpService.HttpResponse response) {
        ResultModel<List<BookMember>> resultModel=new ResultModel<List<BookMember>>();
        try{
            JSONObject jsonObject=new JSONObject(response.getText());
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<List<BookMember>>() {}.getType();
            // The "data" field is read as raw JSON text and parsed by Gson with a list type token,
            // and message and code are copied as they are. If parsing throws, the stack trace is
            // printed and the partly filled result is still returned.
            List<BookMember> list=gson.fromJson(jsonObject.optString("data"),type);
            resultModel.setData(list);
            resultModel.setMessage(jsonObject.optString("msg"));
            resultModel.setCode(jsonObject.optInt("code"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultModel;
    }
}

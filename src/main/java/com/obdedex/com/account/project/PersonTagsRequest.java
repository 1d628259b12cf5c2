/*
 * Fetches the user's tag data from the user_tag API path and turns the raw response into a
 * ResultModel. parseResponse reads the body twice. Once as a JSONObject for the msg and code
 * fields, and once through Gson into PersonTabels for the data.
 */
package com.obdedex.com.account.project;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.account.model.PersonTabels;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.model.ResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonTagsRequest extends AsyncFetchTask<PersonTabels> {


    @Override
    protected String getUrl() {
        return ApiUrls.buildFormattedUrl(null, "/api/user_tag");
    }

    @Override
    protected ResultModel<PersonTabels> parseResponse(HttpService.HttpResponse response) {
        ResultModel<PersonTabels> result = new ResultModel<>();
        try {
            // Building the JSONObject first also checks the body. Text that is not a JSON object
            // throws JSONException, and the method then returns null rather than a partial result.
            JSONObject jsonObject = new JSONObject(response.getText());
            // the whole response body is parsed as the tag data
            result.setData(GsonProvider.getGson().fromJson(response.getText(), new TypeToken<PersonTabels>() {
            }.getType()));
            // optString and optInt fall back to "" and 0 when msg or code is absent.
            result.setMessage(jsonObject.optString("msg"));
            result.setCode(jsonObject.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}

/*
 * Fetches the user's tag list from the versioned user_tag API and builds the ResultModel by hand
 * from the raw response body.
 */
package com.obdedex.com.account.misson;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.account.model.PersonTabels;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonTabelMisson extends AsyncBaseDataMission<PersonTabels> {
    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null , "/api/user_tag");
    }

    @Override
    protected ResultModel<PersonTabels> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<PersonTabels> personTabelsResultModel = new ResultModel<>();
        try {
            // The body is read twice: org.json pulls msg and code from the top level, while Gson
            // maps the whole object to PersonTabels.
            JSONObject jsonObject = new JSONObject(data.getString());
            PersonTabels personTabels = GsonUtil.getDefault().fromJson(data.getString() , new TypeToken<PersonTabels>(){}.getType());
            personTabelsResultModel.setData(personTabels);
            // optString and optInt fall back to an empty string and 0 when msg or code is absent.
            personTabelsResultModel.setMessage(jsonObject.optString("msg"));
            personTabelsResultModel.setCode(jsonObject.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object yields null instead of a partly filled model.
            personTabelsResultModel = null;
        }
        return personTabelsResultModel;
    }
}

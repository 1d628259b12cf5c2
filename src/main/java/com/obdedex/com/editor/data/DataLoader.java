/*
 * Declares load entry points for a JSON string or a parsed JSONObject.
 */
package com.obdedex.com.editor.data;

import org.json.JSONObject;

public class DataLoader {

    public void load(String json){

    }

    public void loadJSON(JSONObject json){}
}

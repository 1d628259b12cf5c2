/*
 * Static helpers for the editor's elements: a brush check, a copy that clones an element through
 * its JSON and moves the copy, and a lookup of an element's stat type string through
 * EditorFloatButtonClickHandler.sStatElementType.
 */
package com.obdedex.com.editor;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.DataFactory;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.data.ProjectData;
import com.obdedex.com.editor.ui.EditorFloatButtonClickHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorHelper {

    public static boolean isBrush(ElementData data){
        return data instanceof BrushData;
    }

	/**
	 * Flushes src to JSON, parses a new element at scale 1.0, and puts back the source's project
	 * data. It then moves the copy by DEVICE_SCALE * 30 on each axis. Example with scale 1: x=100,
	 * w=80, parentWidth=400 gives 100+40+30=170, which fits, so left becomes 130. With x=350 the
	 * sum is 420, so left resets to 0. It returns null on a JSONException or when the factory
	 * returns null.
	 */
	public static ElementData copyElement(JSONData src, float parentWidth, float parentHeight, int offsetY){
		ElementData data = null;

		ProjectData projectData = null;
		if(src instanceof ElementData){
			projectData = ((ElementData)src).getProjectData();
		}

		try {
			src.updateJSON();
			data = DataFactory.createElement(new JSONObject(src.toString()), 1.0f);
			if(data != null){
				data.setProjectData(projectData);
                if (data instanceof BrushData) {
                    // Brush data is initialised only after setProjectData, so init sees the
                    // project data.
                    data.init();
                }
				DataAttrs attrs = data.getAttrs();
				float padding = EditorConfig.DEVICE_SCALE * 30;
				float x = attrs.getFloat("style.left");
                float y = attrs.getFloat("style.top");
				float px = x;
				float py = y;
				float w = attrs.getFloat("style.width");
				float h = attrs.getFloat("style.height");
                attrs.getFloat("style.scale");
				if(x + w / 2 + padding > parentWidth){
					px = 0;
				}else{
					px += padding;
				}
				if(y + h / 2 + padding > parentHeight){
					py = 0;
				}else{
					py += padding;
				}
				attrs.set("style.left", px);
				attrs.set("style.top", py);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

    public static String getElementStatType(ElementData data){
        if(data == null){
            return null;
        }
        String type = data.getAttrs().getStr("type");
        // Returns null when data is null or its "type" has no entry in the map.
        return EditorFloatButtonClickHandler.sStatElementType.get(type);
    }

}

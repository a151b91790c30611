package com.Gardebex.requests;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON answers into maps from key to text.
 */
public class PropertyParsing {

	private Context mContext;

	public PropertyParsing(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * One map holding the object's keys with their values as text.
	 */
	public ArrayList<HashMap<String, String>> parseData(JSONObject object) throws JSONException {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		data.add(map);
		return data;
	}

	/**
	 * A map for each object of the array.
	 */
	public ArrayList<HashMap<String, String>> parseData(JSONArray array) throws JSONException {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			data.addAll(parseData(array.getJSONObject(i)));
		}
		return data;
	}

}

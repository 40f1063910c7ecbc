/*
 * Chained builder that collects name/value pairs in a JSONObject and renders them as one JSON
 * string.
 */
package com.lanrovan.android.loginregistersdk.e;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
		
	JSONObject json = new JSONObject();
	
	public JsonBuilder put(String name, Object value) {
		 try {
			json.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		return this;
	}
	
	public String build() {
		return json.toString();
	}
	

}

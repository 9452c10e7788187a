/*
 * Parses a JSON object string once in the constructor into a flat key-to-value map, which every
 * getter then reads; nested objects and arrays stay as org.json values.
 */
package com.gartezo.easyweb.office.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EJson {
	private JSONObject sourceObj;
	private String source = "";
	private Map<String,Object> data = new HashMap<String,Object>();
	public EJson(String source){
		this.source = source;
		init();
	}
	public boolean isContainsKey(String key){
		return this.data.containsKey(key);
	}
	public Object get(String key){
		return this.data.get(key);
	}
	public int getInt(String key){
		// Returns -9999 when the key is absent; a value that is not an Integer is parsed from its
		// text, so non-numeric text throws NumberFormatException.
		int i = -9999;
		Object val = this.data.get(key);
		if(val != null){
			if(val instanceof Integer){
				i = (Integer)val;
			}else{
				i = Integer.parseInt(val.toString());
			}
		}
		return i;
	}
	public String getString(String key){
		Object val = this.data.get(key);
		return val!=null?String.valueOf(val):"";
	}
	public Map<String,Object> getAll(){
		return this.data;
	}
	private void init(){
		data.clear();
		sourceObj = null;
		try {
			// On a parse failure the error is logged and the map stays empty, so every later
			// lookup misses.
			sourceObj = new JSONObject(source);
			@SuppressWarnings("unchecked")
			Iterator<String> it = sourceObj.keys();
			while(it.hasNext()){
				String key = it.next();
				Object val = sourceObj.get(key);
				data.put(key, val);
			}
		} catch (JSONException e) {
			Log.e("EOffice", "JSON数据格式错误");
		}
		
	}
}

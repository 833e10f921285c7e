// Stand-in for the PLM server's library: a JSON array that hands the work on to org.json.
package com.matrixone.json;

import org.json.JSONException;

import matrix.util.MatrixException;

public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public String getString(int index) throws MatrixException {
		return JSONObject.as(String.class, get(index));
	}

	public JSONObject getJSONObject(int index) throws MatrixException {
		return JSONObject.as(JSONObject.class, get(index));
	}

	public JSONArray getJSONArray(int index) throws MatrixException {
		return JSONObject.as(JSONArray.class, get(index));
	}

	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	private Object get(int index) throws MatrixException {
		try {
			return JSONObject.wrap(json.get(index));
		} catch (JSONException e) {
			throw new MatrixException(e.getMessage());
		}
	}
}

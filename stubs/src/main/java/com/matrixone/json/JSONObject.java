// Stand-in for the PLM server's library: a JSON object that hands the work on to org.json. Nested
// objects and arrays read back wrap the same org.json node, so a put through them changes it in place.
package com.matrixone.json;

import java.util.Iterator;

import org.json.JSONException;

import matrix.util.MatrixException;

public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String source) throws MatrixException {
		try {
			json = new org.json.JSONObject(source);
		} catch (JSONException e) {
			throw new MatrixException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public boolean contains(String key) {
		return json.has(key);
	}

	public Object get(String key) throws MatrixException {
		try {
			return wrap(json.get(key));
		} catch (JSONException e) {
			throw new MatrixException(e.getMessage());
		}
	}

	public String getString(String key) throws MatrixException {
		return as(String.class, get(key));
	}

	public JSONObject getJSONObject(String key) throws MatrixException {
		return as(JSONObject.class, get(key));
	}

	public JSONArray getJSONArray(String key) throws MatrixException {
		return as(JSONArray.class, get(key));
	}

	public Iterator keys() {
		return json.keys();
	}

	public JSONObject put(String key, Object value) throws MatrixException {
		try {
			json.put(key, unwrap(value));
			return this;
		} catch (JSONException e) {
			throw new MatrixException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	static <T> T as(Class<T> type, Object value) throws MatrixException {
		if (!type.isInstance(value))
			throw new MatrixException(value + " is not a " + type.getSimpleName());
		return type.cast(value);
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject)
			return ((JSONObject) value).json;
		if (value instanceof JSONArray)
			return ((JSONArray) value).json;
		return value;
	}
}

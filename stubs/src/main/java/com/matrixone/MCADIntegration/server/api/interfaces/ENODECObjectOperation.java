// Stand-in for the PLM server's library: the properties operation, reading the Context's objects.
package com.matrixone.MCADIntegration.server.api.interfaces;

import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENODECObjectOperation {

	/** One result of the "select_bo" names for each id of "physicalid_bo"; an unknown id fails. */
	public JSONObject getProperties(Context context, JSONObject input) throws MatrixException {
		JSONArray results = new JSONArray();
		JSONArray ids = input.getJSONArray("physicalid_bo");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject object = context.getObject(ids.getString(i));
			if (object == null)
				return new JSONObject().put("status", "ERROR");
			results.put(new JSONObject().put("attributes", attributes(object, input.getJSONArray("select_bo"))));
		}
		return new JSONObject().put("status", "SUCCESS").put("results", results);
	}

	/**
	 * One {"name", "value"} for each selected name that the element holds: a plain name reads its
	 * own field, and "attribute[NAME]" reads NAME from its "attributes".
	 */
	static JSONArray attributes(JSONObject element, JSONArray select) throws MatrixException {
		JSONArray attributes = new JSONArray();
		for (int i = 0; i < select.length(); i++) {
			String name = select.getString(i);
			JSONObject holder = element;
			String key = name;
			if (name.startsWith("attribute[") && name.endsWith("]")) {
				holder = element.contains("attributes") ? element.getJSONObject("attributes") : new JSONObject();
				key = name.substring("attribute[".length(), name.length() - 1);
			}
			if (holder.contains(key))
				attributes.put(new JSONObject().put("name", name).put("value", holder.getString(key)));
		}
		return attributes;
	}
}

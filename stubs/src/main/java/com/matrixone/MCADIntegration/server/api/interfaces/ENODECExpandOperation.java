// Stand-in for the PLM server's library: the expand operation, walking the Context's connections
// from each operation's object. An element's "did" is its physical id.
package com.matrixone.MCADIntegration.server.api.interfaces;

import java.util.ArrayList;
import java.util.List;

import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENODECExpandOperation {

	/**
	 * For each of "operations": the "busId" object, then each connection and object below it down to
	 * "expandLevel" levels ("0": every level), each object with its path of dids from "busId".
	 */
	public JSONObject expand(Context context, JSONObject input) throws MatrixException {
		JSONArray results = new JSONArray();
		JSONArray operations = input.getJSONArray("operations");
		for (int i = 0; i < operations.length(); i++) {
			JSONObject operation = operations.getJSONObject(i);
			String busId = operation.getString("busId");
			if (context.getObject(busId) == null)
				return new JSONObject().put("status", "ERROR");
			results.put(result(context.getObject(busId), operation.getJSONArray("select_bo")));
			List<String> path = new ArrayList<String>();
			path.add(busId);
			walk(context, operation, Integer.parseInt(operation.getString("expandLevel")), path, results);
		}
		return new JSONObject().put("status", "SUCCESS").put("results", results);
	}

	private void walk(Context context, JSONObject operation, int expandLevel, List<String> path, JSONArray results) throws MatrixException {
		if (expandLevel > 0 && path.size() / 2 >= expandLevel)
			return;
		for (JSONObject connection : context.getConnectionsFrom(path.get(path.size() - 1))) {
			String to = connection.getString("to");
			if (path.contains(to))
				continue;
			results.put(result(connection, operation.getJSONArray("select_rel")));
			results.put(result(context.getObject(to), operation.getJSONArray("select_bo")));
			path.add(connection.getString("physicalid"));
			path.add(to);
			JSONArray dids = new JSONArray();
			for (String did : path)
				dids.put(did);
			results.put(new JSONObject().put("path", dids));
			walk(context, operation, expandLevel, path, results);
			path.subList(path.size() - 2, path.size()).clear();
		}
	}

	private JSONObject result(JSONObject element, JSONArray select) throws MatrixException {
		JSONArray attributes = ENODECObjectOperation.attributes(element, select);
		return new JSONObject().put("attributes", attributes.put(new JSONObject().put("name", "did").put("value", element.getString("physicalid"))));
	}
}

// Stand-in for the PLM server's library: a session on a stand-in server whose objects and
// connections are loaded from a JSON file:
// {"objects": [{"physicalid", "type", "attributes": {NAME: VALUE}}], "connections": [{"physicalid", "from", "to"}]}
package matrix.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.util.MatrixException;

public class Context {

	private final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> connectionsFrom = new HashMap<String, List<JSONObject>>();

	public Context(String file) throws IOException, MatrixException {
		JSONObject server = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		JSONArray objectsJSON = server.getJSONArray("objects");
		for (int i = 0; i < objectsJSON.length(); i++)
			objects.put(objectsJSON.getJSONObject(i).getString("physicalid"), objectsJSON.getJSONObject(i));
		JSONArray connectionsJSON = server.getJSONArray("connections");
		for (int i = 0; i < connectionsJSON.length(); i++) {
			String from = connectionsJSON.getJSONObject(i).getString("from");
			if (!connectionsFrom.containsKey(from))
				connectionsFrom.put(from, new ArrayList<JSONObject>());
			connectionsFrom.get(from).add(connectionsJSON.getJSONObject(i));
		}
	}

	/** The object with this physical id, or null when the server holds none. */
	public JSONObject getObject(String physicalId) {
		return objects.get(physicalId);
	}

	public List<JSONObject> getConnectionsFrom(String physicalId) {
		return connectionsFrom.containsKey(physicalId) ? connectionsFrom.get(physicalId) : new ArrayList<JSONObject>();
	}
}

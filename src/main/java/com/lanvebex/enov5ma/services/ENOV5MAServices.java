/*
 * Completes a structure selection held in a JSON request. It reads which references are roots and
 * which are selected, expands the selected ones through the ENODEC expand service, and pulls in
 * children of unselected request objects that the properties service marks as modified in Matrix.
 * It then writes the added references, connections and tree paths back into the same request
 * object. completeSelection runs the steps in a fixed order (decode, expand, mandatory selection,
 * encode) and passes between them a map from physical id to a small map of string flags. Expand
 * and CheckModified also fill instance fields that encodeResponseJSON and the tree helpers read
 * later, so both expand steps must finish before encoding, and no method here clears those fields
 * between calls on one instance.
 */
package com.lanvebex.enov5ma.services;

import com.matrixone.MCADIntegration.server.api.interfaces.ENODECAPIFactory;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOV5MAServices{

	private final Logger _log = Logger.getLogger("com.lanvebex.enov5ma.services");
	private JSONArray resultOperations;
	/**
	 * Maps the physical id of each connection from the expand results to all of its name/value
	 * attributes. encodeResponseJSON appends one connections entry for each key the request lacks.
	 */
	Map<String, Map<String, String>> connectionIdAttributeMap = new HashMap<String, Map<String, String>>();
	/**
	 * Each element is one path array of dids taken from an expand result. updateTreeNode grafts
	 * every one of them onto the trees.
	 */
	JSONArray pathArray = new JSONArray();
	private static final String CLASS_NAME = ENOV5MAServices.class.getName();
	/**
	 * Maps the did of each expanded object or connection to its physical id, so that getLocalId
	 * can turn path dids into local ids.
	 */
	Map<String, String> didPidMap = new HashMap<String, String>();
	/**
	 * Physical ids that CheckModified found modified, read by getSelectedTreeNode.
	 */
	StringList mandatoryBusObjects = new StringList();

	/**
	 * Returns a one-element array holding inputJSON itself, which encodeResponseJSON has changed
	 * in place, so the caller's object is modified too.
	 */
	public JSONArray completeSelection(Context context, JSONObject inputJSON) throws Exception {
		try {
			_log.entering(CLASS_NAME, "completeSelection");
			
			Map<String,Map<String, String>> dataMap = new HashMap<String,Map<String,String>>();
			// dataMap keys are physical ids. Each value holds isroot, selected and addedstatus
			// strings, and values added later also carry the expand attributes.
			decodeInputJSON(inputJSON, dataMap);
			
			// Must run before addMandatorySelection and encoding. It fills pathArray, didPidMap
			// and connectionIdAttributeMap, and it marks its additions 'expand' so the next step
			// leaves them out.
			addExpands(context, dataMap);
			
			addMandatorySelection(context, dataMap);
			
			JSONArray outputJSONArray = new JSONArray();
			// inputJSON is the object being amended: the new references, connections and tree
			// branches are written into it.
			encodeResponseJSON(inputJSON, dataMap, outputJSONArray);
			
			JSONArray expandoutputJSONArray = new JSONArray();
			expandoutputJSONArray.put(inputJSON);
			return expandoutputJSONArray;
			
		} finally {
			_log.exiting(CLASS_NAME,"completeSelection");
		}
	}

	/**
	 * Each missing section falls back to an empty object or array, so a request without structures
	 * yields an empty dataMap rather than an error.
	 */
	private void decodeInputJSON(final JSONObject inputJSONObject, Map<String,Map<String, String>> dataMap) throws Exception {
		try {
			_log.entering(CLASS_NAME, "decodeInputJSON");
			JSONArray referencesJSON = new JSONArray();
			JSONObject structureJSONObject = new JSONObject();
			JSONObject treesJSONObject = new JSONObject();
			JSONArray connectionsJSONObject = new JSONArray();
			if(inputJSONObject.contains("structures"))
				structureJSONObject = inputJSONObject.getJSONObject("structures");
			if(structureJSONObject.contains("references"))
				referencesJSON = structureJSONObject.getJSONArray("references");
			if(structureJSONObject.contains("trees"))
				treesJSONObject = structureJSONObject.getJSONObject("trees");
			if(structureJSONObject.contains("connections"))
				connectionsJSONObject = structureJSONObject.getJSONArray("connections");
			for(int i = 0;i < referencesJSON.length();i++){
				Map<String, String> dataRefEntry = new HashMap<String, String>();
				JSONObject referenceJSON = referencesJSON.getJSONObject(i);
				// A reference without physicalid gets an empty id and is dropped at the end. A
				// repeated physical id overwrites the earlier entry.
				String physicalID = referenceJSON.contains("physicalid") ? referenceJSON.getString("physicalid") : "";
				String localID = referenceJSON.contains("localid") ? referenceJSON.getString("localid") : "";
				String selected;
				// Only top-level keys of trees count as roots. A root's flag comes from its own
				// selected value, and any other node's flag comes from the node that holds it.
				String rootStatus = isRoot(treesJSONObject, localID);
				if(rootStatus.equalsIgnoreCase("true")) {
					selected = getIfRootSelected(treesJSONObject, localID);
				} else {
					selected = getSelected(treesJSONObject, localID);
				}
				dataRefEntry.put("isroot", rootStatus);
				dataRefEntry.put("selected", selected);
				dataRefEntry.put("addedstatus", "original");
				if(!physicalID.isEmpty())
					dataMap.put(physicalID, dataRefEntry);
			}
		} finally {
			_log.exiting(CLASS_NAME,"decodeInputJSON");
		}
	}

	/**
	 * Returns the string 'true' or 'false' rather than a boolean, to match the string flags stored
	 * in dataMap.
	 */
	private String isRoot(JSONObject treesJSONObject, String localID) throws Exception {
		String isroot = "false";
		try {
			_log.entering(CLASS_NAME, "decodeInputJSON");
			if(treesJSONObject.contains(localID))
				isroot = "true";

		} finally {
			_log.exiting(CLASS_NAME,"decodeInputJSON");
		}

		return isroot;
	}

	/**
	 * Depth-first search for a key equal to localID, ignoring case. On a match the answer is the
	 * selected value of the node holding the key, not of the keyed node. Example: with trees
	 * {R0:{selected:'true', R1:{}}} and localID R1, key R1 matches inside R0's object and R0 holds
	 * selected, so 'true' is returned.
	 */
	private String getSelected(JSONObject treesJSONObject, final String localID) {
		Iterator it = treesJSONObject.keys();

		while(it.hasNext()) {
			String key = (String)it.next();
			JSONObject valuesJSONObject = null;

			try {
				// getJSONObject fails on non-object values such as the selected string, and the
				// catch skips those keys.
				valuesJSONObject = treesJSONObject.getJSONObject(key);
				if(key.equalsIgnoreCase(localID) && treesJSONObject.contains("selected")) {
					return treesJSONObject.getString("selected");
				}
				// A 'false' from a subtree does not stop the search, so a later branch can still
				// report 'true'. The method ends with 'false' only when no branch gives 'true'.
				String selected = getSelected(valuesJSONObject, localID);
				if(selected.equalsIgnoreCase("true")) { return selected; }
			}catch (Exception e) {
				// keys that are not tree nodes are skipped
			}
		}
		
		return "false";
	}

	/**
	 * Same walk as getSelected, except that a matching key returns that node's own selected value.
	 * Example: trees {R0:{selected:'true'}} with localID R0 gives 'true'.
	 */
	private String getIfRootSelected(JSONObject treesJSONObject, final String localID) {
		Iterator it = treesJSONObject.keys();

		while(it.hasNext()) {
			String key = (String)it.next();
			JSONObject valuesJSONObject = null;

			try {
				valuesJSONObject = treesJSONObject.getJSONObject(key);
				if(key.equalsIgnoreCase(localID) && valuesJSONObject.contains("selected")) {
					return valuesJSONObject.getString("selected");
				}
				// For any other key, or for a matching node with no selected key, the subtree is
				// searched with getSelected.
				String selected = getSelected(valuesJSONObject, localID);
				if(selected.equalsIgnoreCase("true")) { return selected; }
			}catch (Exception e) {
				// keys that are not tree nodes are skipped
			}
		}
		
		return "false";
	}

	/**
	 * Adds to references each dataMap physical id the request lacks, and to connections each
	 * connection id it lacks, then grafts the expand paths onto the trees. Nothing is added when
	 * structures or the target array is missing.
	 */
	private void encodeResponseJSON(JSONObject outputJSON, Map<String,Map<String, String>> dataMap, JSONArray expandoutputJSONArray) throws Exception {
		try {
			_log.entering(CLASS_NAME, "encodeResponseJSON");
			
			JSONObject structureJSONObject = null;
			
			if(outputJSON.contains("structures"))
				structureJSONObject = outputJSON.getJSONObject("structures");
			
			// HashMap order is not fixed, so which new entry receives R0, R1 and so on can differ
			// between runs. The counter only advances for entries that are actually appended.
			Iterator it = dataMap.entrySet().iterator();
			int referenceCount = 0;
			
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				Map<String, String> dataValue = (Map<String, String>)entry.getValue();
				if(!containsReference(outputJSON, (String)entry.getKey())) {
					if(null != structureJSONObject && structureJSONObject.contains("references")) {
						JSONObject referencesJSON = new JSONObject();
						referencesJSON.put("physicalid", (String)entry.getKey());
						// Entries from the request already sit in references and are skipped.
						// Added entries take type from the expand attributes, and any entry
						// without one gets an empty string.
						referencesJSON.put("type", dataValue.containsKey("type") ? dataValue.get("type") : "");
						// Local ids are 'R' plus a counter that starts at 0 in each call.
						// Connections use 'C' the same way below.
						referencesJSON.put("localid", "R" + referenceCount);
						referenceCount++;
						structureJSONObject.getJSONArray("references").put(referencesJSON);
					}
				}
			}
			
			it = connectionIdAttributeMap.entrySet().iterator();
			int connectionCount = 0;
			
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				Map<String, String> dataValue = (Map<String, String>)entry.getValue();
				if(!containsConnection(outputJSON, (String)entry.getKey())) {
					if(null != structureJSONObject && structureJSONObject.contains("connections")) {
						JSONObject connectionsJSON = new JSONObject();
						connectionsJSON.put("physicalid", (String)entry.getKey());
						connectionsJSON.put("localid", "C" + connectionCount);
						connectionCount++;
						structureJSONObject.getJSONArray("connections").put(connectionsJSON);
					}
				}
			}	
			// Runs after both arrays are extended, because getLocalId resolves path dids only
			// through these arrays.
			updateTreeNode(outputJSON);
			
		} finally {
			_log.exiting(CLASS_NAME,"encodeResponseJSON");
		}
	}
	
	/**
	 * Each expand path is grafted onto the trees. The first path element picks the node to insert
	 * under: either the trees root, when that element is a selected top-level node, or a parent
	 * found by search. Each later element then moves one level down, and a missing level is
	 * created as an empty object. A path with no node to insert under is skipped, and a path stops
	 * at an element with no local id. JSON errors are passed on to the caller.
	 */
	private void updateTreeNode(JSONObject outputJSON) throws MatrixException {
		_log.entering(CLASS_NAME,"updateTreeNode");
		JSONObject structureJSONObject = new JSONObject();
		try {
			// Without structures nothing happens. Without trees the search runs over an empty
			// object, finds no insert point and skips every path.
			if(outputJSON.contains("structures")) {
				structureJSONObject = outputJSON.getJSONObject("structures");
				JSONObject treesJSONObject = new JSONObject();
				if(structureJSONObject.contains("trees")) {
					treesJSONObject =  structureJSONObject.getJSONObject("trees");
				}
				
				for(int i=0; i<pathArray.length(); i++) {
					JSONObject insertNode = null;
					JSONArray pathJSONArray = pathArray.getJSONArray(i);
					if(pathJSONArray.length() > 0) {
						String did = pathJSONArray.getString(0);
						String lid = getLocalId(outputJSON, did);
						// A top-level node with a selected key is a selected root, so the path
						// starts from the trees object itself.
						if(treesJSONObject.contains(lid) && treesJSONObject.getJSONObject(lid).contains("selected")) {
							insertNode = treesJSONObject;
						} else {
							insertNode = getSelectedTreeNode(treesJSONObject, lid, did);
						}
					}
					if(null == insertNode)
						continue;
					
					// The walk restarts at element 0, whose local id is a key of insertNode, so
					// the first step moves into that node. Example: path [d1,d2,d3] resolving to
					// R0, C0, R5 with trees {R0:{selected:'true'}} starts at trees, enters R0,
					// then creates C0 and R5, giving R0.C0.R5 = {}.
					for(int j=0;j<pathJSONArray.length(); j++) {
						String did = pathJSONArray.getString(j);
						String lid = getLocalId(outputJSON, did);
						// An unresolved did stops the walk and keeps the levels already built.
						if(lid.isEmpty())
							break;
						
						// Existing nodes are reused, so paths that share a prefix merge into one
						// branch.
						if(insertNode.contains(lid))
							insertNode = insertNode.getJSONObject(lid);
						else {
							insertNode.put(lid, new JSONObject());
							insertNode = insertNode.getJSONObject(lid);
						}
					}
				}
			}	
		}catch (MatrixException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Turns a did into a local id by reading its physical id from didPidMap and matching it
	 * against physicalid values in references, then in connections. Returns "" when nothing
	 * matches or an error is printed, so callers see no exception.
	 */
	private String getLocalId(JSONObject outputJSON, String did) {
		// physicalId is null when Expand never saw this did. equals(null) is false, so the result
		// is then ''.
		String physicalId = didPidMap.get(did);
		try {
			JSONObject struct = outputJSON.getJSONObject("structures");
			JSONArray refJSONArray = struct.getJSONArray("references");
			// References are searched first, so a physical id present in both arrays gets the
			// reference's local id.
			for(int i=0; i<refJSONArray.length(); i++) {
				JSONObject refJSONObject = refJSONArray.getJSONObject(i);
				if(refJSONObject.getString("physicalid").equals(physicalId))
					return refJSONObject.getString("localid");
			} 
			JSONArray connJSONArray = struct.getJSONArray("connections");
			for(int i=0; i<connJSONArray.length(); i++) {
				JSONObject connJSONObject = connJSONArray.getJSONObject(i);
				if(connJSONObject.getString("physicalid").equals(physicalId))
					return connJSONObject.getString("localid");
			}
		}catch (MatrixException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Depth-first search for the node that holds lid as a key. A "selected" key is skipped, as it is
	 * no tree node. A match counts only if the holding node is selected or did is in
	 * mandatoryBusObjects, which CheckModified fills.
	 */
	private JSONObject getSelectedTreeNode(JSONObject treesJSONObject, String lid, String did) {
		JSONObject insertNode = null;

		if(null != treesJSONObject) {
			try {
				Iterator iterator = treesJSONObject.keys();
				while(iterator.hasNext()) {
					String key = (String)iterator.next();
					if(key.equalsIgnoreCase("selected")) { continue; }
					if(key.equals(lid)) {
						// When the key matches but neither condition holds, the search does not
						// descend into that node and moves on to the next sibling.
						if(treesJSONObject.contains("selected") || mandatoryBusObjects.contains(did)) {
							return treesJSONObject;
						}
					}  else {
						// A nested value that is not an object makes getJSONObject fail. The catch
						// then ends the scan of this whole level and returns null, so later
						// sibling keys are not visited.
						insertNode = getSelectedTreeNode(treesJSONObject.getJSONObject(key), lid, did);
						if(null != insertNode)
							return insertNode;
					}
						
				} 
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Linear scan by exact physicalid match. Returns false when structures or references is
	 * missing or a read fails. encodeResponseJSON calls it once per dataMap entry, so the cost
	 * grows with both sizes.
	 */
	private boolean containsReference(JSONObject outputJSON, String physicalId) {
		if(outputJSON.contains("structures")) {
			try {
				JSONObject structures = outputJSON.getJSONObject("structures");
				if(structures.contains("references")) {
					JSONArray referencesJSONArray = structures.getJSONArray("references");
					for(int i=0; i<referencesJSONArray.length(); i++) {
						JSONObject referenceJSONObject = referencesJSONArray.getJSONObject(i);
						if(referenceJSONObject.contains("physicalid")) {
							String objectId = referenceJSONObject.getString("physicalid");
							if(objectId.equals(physicalId)) {
								return true;
							}
						}
					}
				}
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Same scan as containsReference, over the connections array.
	 */
	private boolean containsConnection(JSONObject outputJSON, String physicalId) {
		if(outputJSON.contains("structures")) {
			try {
				JSONObject structures = outputJSON.getJSONObject("structures");
				if(structures.contains("connections")) {
					JSONArray connectionsJSONArray = structures.getJSONArray("connections");
					for(int i=0; i<connectionsJSONArray.length(); i++) {
						JSONObject connectionsJSONObject = connectionsJSONArray.getJSONObject(i);
						if(connectionsJSONObject.contains("physicalid")) {
							String objectId = connectionsJSONObject.getString("physicalid");
							if(objectId.equals(physicalId)) {
								return true;
							}
						}
					}
				}
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Expands every dataMap entry whose selected flag is 'true' in one service call. Returned
	 * objects not yet in dataMap are added as unselected, non-root entries marked 'expand'.
	 */
	private void addExpands(Context context, Map<String, Map<String, String>> dataMap) throws Exception {
		try {
			_log.entering(CLASS_NAME,"addExpands");
			
			StringList selectedObjects = new StringList();
			for (Map.Entry<String, Map<String, String>> entry : dataMap.entrySet()) {
				String _busId = entry.getKey();
				Map<String, String> _dataValue = entry.getValue();
				String _isSelected = _dataValue.containsKey("selected") ? _dataValue.get("selected") : "false";
				if(_isSelected.equalsIgnoreCase("true")) {
					selectedObjects.add(_busId);
				}
			}
			
			if(selectedObjects.size() > 0){
				Map<String, Map<String, String>> expandOutput = new HashMap<String, Map<String, String>>();
				// Besides filling expandOutput, this call records connections, paths and
				// did-to-physical-id pairs in the instance fields.
				Expand(context, selectedObjects, 0, expandOutput);
				
				for (Map.Entry<String, Map<String, String>> entry : expandOutput.entrySet()) {
					String _busId = entry.getKey();
					// Objects already in dataMap keep their request flags. For new objects the
					// returned attribute map itself becomes the dataMap value, with the three
					// flags added to it.
					if(!dataMap.containsKey(_busId)) {
						Map<String, String> _dataValue = entry.getValue();
						_dataValue.put("isroot", "false");
						_dataValue.put("selected", "false");
						_dataValue.put("addedstatus", "expand");
						dataMap.put(_busId, _dataValue);
					}
				}	
			}
			
		} finally {
			_log.exiting(CLASS_NAME,"addExpands");
		}
	}
	
	
	/**
	 * Only request objects that are not selected are checked. Objects added by addExpands carry
	 * 'expand' and are left out.
	 */
	private void addMandatorySelection(Context context, Map<String, Map<String, String>> dataMap) throws Exception {
		try {
			_log.entering(CLASS_NAME,"addMandatorySelection");
			
			StringList modifiedObjects = new StringList();
			for (Map.Entry<String, Map<String, String>> entry : dataMap.entrySet()) {
				Map<String, String> _dataValue = entry.getValue();
				boolean isOriginalObject = _dataValue.containsKey("addedstatus") && _dataValue.get("addedstatus").equalsIgnoreCase("original");
				boolean isSelected = _dataValue.containsKey("selected") && _dataValue.get("selected").equalsIgnoreCase("true");
				if(isOriginalObject && !isSelected) {
					modifiedObjects.add(entry.getKey());
				}
			}
			
			if(modifiedObjects.size() > 0){
				Map<String, Map<String, String>> expandOutput = new HashMap<String, Map<String, String>>();
				ExpandOneLevelForModifiedRecursively(context, modifiedObjects, expandOutput);
				
				for (Map.Entry<String, Map<String, String>> entry : expandOutput.entrySet()) {
					String _busId = entry.getKey();
					if(!dataMap.containsKey(_busId)) {
						Map<String, String> _dataValue = entry.getValue();
						// New entries get isroot and addedstatus here, but no selected value is
						// set.
						_dataValue.put("isroot", "false");
						_dataValue.put("addedstatus", "mandatory");
						dataMap.put(_busId, _dataValue);
					}
				}	
			}
			
		} finally {
			_log.exiting(CLASS_NAME,"addMandatorySelection");
		}
	}
	
	/**
	 * Goes one level down per call. It keeps only the modified objects in the list, expands them
	 * one level, records children not yet in expandOutput and repeats on those children. Recursion
	 * ends once a call finds no modified object, which includes an empty child list. Example: if A
	 * is modified with children B and C and only B is modified, B's children are added next and C
	 * is not expanded.
	 */
	private void ExpandOneLevelForModifiedRecursively(Context context,
			StringList modifiedObjects, Map<String, Map<String, String>> expandOutput) throws Exception {
		try {
			_log.entering(CLASS_NAME,"ExpandOneLevelForModifiedRecursively");
			
			StringList filteredModifiedObjects = new StringList();
			CheckModified(context, modifiedObjects, filteredModifiedObjects);
			if (filteredModifiedObjects.size() > 0)
			{
				Map<String, Map<String, String>> TempExpandOutput = new HashMap<String, Map<String, String>>();
				Expand(context, filteredModifiedObjects, 1, TempExpandOutput);
				StringList filteredChildren = new StringList();
				for (Map.Entry<String, Map<String, String>> entry : TempExpandOutput.entrySet()) {
					String physicalId = entry.getKey();
					// Entries for the expanded objects themselves are excluded, so a parent is
					// neither recorded as its own child nor expanded again through this list.
					if (!filteredModifiedObjects.contains(physicalId))
					{
						if (!filteredChildren.contains(physicalId))
							filteredChildren.add(physicalId);
						// The first attribute map seen for a physical id is the one kept.
						if (!expandOutput.containsKey(physicalId))
						{
							expandOutput.put(physicalId, entry.getValue());
						}
					} }
				ExpandOneLevelForModifiedRecursively(context, filteredChildren, expandOutput);
			}
			
	} finally {
		_log.exiting(CLASS_NAME,"ExpandOneLevelForModifiedRecursively");
	}
	}

	/**
	 * Sends one operation per bus id to the expand service, asking for physicalid and type of
	 * objects and physicalid of relationships. The results are sorted into objects, connections
	 * and paths, and each object's or connection's did goes into didPidMap. Results are read only
	 * when status is SUCCESS, ignoring case, and any other status leaves every output unchanged.
	 */
	private void Expand(Context context, StringList busIds, int expandLevel,
			Map<String, Map<String, String>> expandOutputValues) throws Exception {
		try {
			_log.entering(CLASS_NAME,"Expand");
			
			// An empty list or a negative level skips the service call.
			if(busIds.size() > 0 && expandLevel >= 0) {
				JSONArray operationsJSONArr = new JSONArray();
				//creating JSON for params for Expand service
				for(Iterator it = busIds.iterator(); it.hasNext();) {
					String busId = (String) it.next();

					JSONObject eachOperationJSON = new JSONObject();
					eachOperationJSON.put("busId", busId);
					eachOperationJSON.put("expandLevel", String.valueOf(expandLevel));
					eachOperationJSON.put("showCircularExternalReferences","false");
					JSONArray selectBOArr = new JSONArray();
					selectBOArr.put("physicalid").put("type");
					eachOperationJSON.put("select_bo",selectBOArr);
					JSONArray selectRelArr = new JSONArray();
					selectRelArr.put("physicalid");
					eachOperationJSON.put("select_rel",selectRelArr);
					JSONArray computeSelectBO = new JSONArray();
					eachOperationJSON.put("compute_select_bo",computeSelectBO);
					operationsJSONArr.put(eachOperationJSON);
				}
				//creating JSON before calling Expand service
				JSONObject inputBOExpandJSON = new JSONObject().put("operations",operationsJSONArr);

				//calling Expand service
				JSONObject expandServiceResultJSON = ENODECAPIFactory.instance().getENODECExpandOperation().expand(context, inputBOExpandJSON);
				String status = expandServiceResultJSON.contains("status") ? (String) expandServiceResultJSON.get("status"): "";
				if(status.equalsIgnoreCase("SUCCESS")){

					JSONArray expandServiceResultJSONArray = new JSONArray();

					if(expandServiceResultJSON.contains("results")){
						expandServiceResultJSONArray = expandServiceResultJSON.getJSONArray("results");
					}

					// Overwritten by each successful call, so it holds only the latest results.
					resultOperations = expandServiceResultJSONArray;
					for(int i = 0; i < expandServiceResultJSONArray.length(); i++){
						JSONObject internalJSONObject = expandServiceResultJSONArray.getJSONObject(i);
						JSONArray internalJSONArray = new JSONArray();

						if(internalJSONObject.contains("attributes")){
							internalJSONArray = internalJSONObject.getJSONArray("attributes");							
							// select_bo asks for type but select_rel does not, so a result with a
							// type attribute is read as an object and one without it as a
							// connection.
							boolean isConnection = true;

							for(int j = 0;j < internalJSONArray.length();j++){ 
								JSONObject jsobj_type = internalJSONArray.getJSONObject(j);

								if(jsobj_type.contains("name") && jsobj_type.getString("name").equalsIgnoreCase("type")){ 
									isConnection = false;
									String physicalid = "";
									String did = "";
									Map<String, String> attributeMap = new HashMap<String, String>();

									for(int k = 0;k < internalJSONArray.length();k++){
										JSONObject identifiersinternalJSONObject1 = internalJSONArray.getJSONObject(k);

										if(identifiersinternalJSONObject1.contains("name") && identifiersinternalJSONObject1.getString("name").equalsIgnoreCase("physicalid") && identifiersinternalJSONObject1.contains("value")){
											physicalid = identifiersinternalJSONObject1.getString("value");
										}

										if(identifiersinternalJSONObject1.contains("name") && identifiersinternalJSONObject1.getString("name").equalsIgnoreCase("did") && identifiersinternalJSONObject1.contains("value")){
											did = identifiersinternalJSONObject1.getString("value");
										}
										// Every attribute's name and value is copied, so the map
										// also holds physicalid, type and did.
										attributeMap.put(identifiersinternalJSONObject1.getString("name"), identifiersinternalJSONObject1.getString("value"));

									} 

									// A result lacking did or physicalid is stored under the empty
									// string key.
									didPidMap.put(did, physicalid);
									expandOutputValues.put(physicalid,attributeMap);
									// The inner loop has already read all attributes, so the outer
									// loop stops at the first type attribute.
									break;
								}
							}

							if(isConnection){
								String physicalid = "";
								String did = "";
								Map<String, String> attributeMap = new HashMap<String, String>();

								for(int k = 0;k < internalJSONArray.length();k++){
									JSONObject identifiersinternalJSONObject1 = internalJSONArray.getJSONObject(k);

									if(identifiersinternalJSONObject1.contains("name") && identifiersinternalJSONObject1.getString("name").equalsIgnoreCase("physicalid") && identifiersinternalJSONObject1.contains("value")){
										physicalid = identifiersinternalJSONObject1.getString("value");
									}

									if(identifiersinternalJSONObject1.contains("name") && identifiersinternalJSONObject1.getString("name").equalsIgnoreCase("did") && identifiersinternalJSONObject1.contains("value")){
										did = identifiersinternalJSONObject1.getString("value");
									}
									attributeMap.put(identifiersinternalJSONObject1.getString("name"), identifiersinternalJSONObject1.getString("value"));

								} 
								didPidMap.put(did, physicalid);
								connectionIdAttributeMap.put(physicalid,attributeMap);
							} 
						} else if(internalJSONObject.contains("path")) {
							JSONArray pathJSONArray = internalJSONObject.getJSONArray("path");
							pathArray.put(pathJSONArray);
						}
					}
				} 
			}
		} finally {
			_log.exiting(CLASS_NAME,"Expand");
		}
	}

	//get Modifiedinmatrix attribute 
	private void CheckModified(Context context, StringList allModifiedObject, StringList modifiedObjects) throws Exception {
		try {
			_log.entering(CLASS_NAME,"CheckModified");
			// An empty input list makes no service call and adds nothing, which ends the recursion
			// in ExpandOneLevelForModifiedRecursively.
			if(allModifiedObject.size() > 0){
				JSONArray physicalid_bo = new JSONArray();
				for (Iterator it = allModifiedObject.iterator(); it.hasNext();) {
					String param = (String) it.next();
					physicalid_bo.put(param);
				}

				//for properties service
				JSONArray physicalid_rel = new JSONArray();
				JSONArray select_bo = new JSONArray();
				select_bo.put("physicalid");
				select_bo.put("attribute[Modified in Matrix]");
				JSONArray select_rel = new JSONArray();
				select_rel.put("type");
				select_rel.put("attribute[Must In Structure]");

				JSONArray compute_select_bo = new JSONArray();
				compute_select_bo.put("Is_uptodate");

				JSONObject inputBoePropJSON = new JSONObject();
				inputBoePropJSON.put("physicalid_bo", physicalid_bo);
				inputBoePropJSON.put("physicalid_rel", physicalid_rel);
				inputBoePropJSON.put("select_bo", select_bo);
				inputBoePropJSON.put("select_rel", select_rel);
				inputBoePropJSON.put("compute_select_bo", compute_select_bo);

				//calling properties service
				JSONObject propserviceResultJSONObj = ENODECAPIFactory.instance().getENODECObjectOperation().getProperties(context, inputBoePropJSON);

				String propstatus = propserviceResultJSONObj.contains("status") ? (String) propserviceResultJSONObj.get("status"): "";

				if(propstatus.equalsIgnoreCase("SUCCESS")){
					JSONArray propertyserviceResultJSONArray = new JSONArray();

					if(propserviceResultJSONObj.contains("results")){
						propertyserviceResultJSONArray = propserviceResultJSONObj.getJSONArray("results");
					}

					for(int i = 0; i < propertyserviceResultJSONArray.length(); i++){
						JSONObject internalJSONObject = propertyserviceResultJSONArray.getJSONObject(i);
						JSONArray internalJSONArray = new JSONArray();

						if(internalJSONObject.contains("attributes")){
							internalJSONArray = internalJSONObject.getJSONArray("attributes");
						}

						String physicalid = "";
						String modifiedinmatrix = "";
						boolean isModified = false;

						for(int k = 0;k < internalJSONArray.length();k++){ 
							JSONObject identifiersinternalJSONObject = internalJSONArray.getJSONObject(k);

							if(identifiersinternalJSONObject.contains("name") && identifiersinternalJSONObject.getString("name").equalsIgnoreCase("physicalid") && identifiersinternalJSONObject.contains("value")){
								physicalid = identifiersinternalJSONObject.getString("value");
							}

							if(identifiersinternalJSONObject.contains("name") && identifiersinternalJSONObject.getString("name").equalsIgnoreCase("attribute[Modified in Matrix]") && identifiersinternalJSONObject.contains("value")){
								modifiedinmatrix = identifiersinternalJSONObject.getString("value");

								// Only the value 'true', ignoring case, counts as modified. Any
								// other value, or a missing attribute, leaves the object out.
								isModified = modifiedinmatrix.equalsIgnoreCase("true");
							}
						} 
						
						// Each modified id goes both to the caller's list and to
						// mandatoryBusObjects, which getSelectedTreeNode reads later.
						if(isModified) {
							modifiedObjects.add(physicalid);
							mandatoryBusObjects.add(physicalid);
						}
						
					} 
				} 
			}
		} finally {
			_log.exiting(CLASS_NAME,"CheckModified");
		}
	}
}

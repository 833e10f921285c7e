/*
 * Runs ENOV5MAServices.completeSelection on requests written as JSON text and checks the completed
 * structures it returns. Every test goes through complete, which opens a fresh Context on
 * example/server.json on each call, so no session state passes between tests. The helpers entry
 * and node then read the output: entry finds a reference or connection by physical id, and node
 * walks the nested trees by turning each physical id in turn into its local id.
 */
package com.lanvebex.enov5ma.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import matrix.db.Context;

/** completeSelection against the stand-in server of example/server.json. */
public class ENOV5MAServicesTest {

	/**
	 * The output must parse as an array with exactly one element, and only that element is
	 * checked, so output in any other shape fails here before a test's own assertions run.
	 */
	private static JSONObject complete(String request) throws Exception {
		Context context = new Context("example/server.json");
		// The request goes in as the server library's JSON type, and the result is read back
		// through org.json, whose similar and isEmpty the tests rely on.
		String result = new ENOV5MAServices().completeSelection(context, new com.matrixone.json.JSONObject(request)).toString();
		JSONArray output = new JSONArray(result);
		assertEquals(1, output.length());
		return output.getJSONObject(0);
	}

	/** The entry of "references" or "connections" with this physical id, or null. */
	private static JSONObject entry(JSONObject output, String arrayName, String physicalId) {
		JSONArray array = output.getJSONObject("structures").getJSONArray(arrayName);
		for (int i = 0; i < array.length(); i++)
			if (array.getJSONObject(i).getString("physicalid").equals(physicalId))
				return array.getJSONObject(i);
		// Null lets node fall back from references to connections.
		return null;
	}

	/** The tree node reached from the trees through the local ids of these references and connections. */
	private static JSONObject node(JSONObject output, String... physicalIds) {
		JSONObject node = output.getJSONObject("structures").getJSONObject("trees");
		for (String physicalId : physicalIds) {
			JSONObject entry = entry(output, "references", physicalId);
			// A path alternates references and connections, so each id is looked up among
			// references first and then among connections. For example, P1, I1 gives trees, then
			// the node under P1's local id '1', then the node under I1's local id. An id found in
			// neither list makes this line throw NullPointerException.
			node = node.getJSONObject((entry != null ? entry : entry(output, "connections", physicalId)).getString("localid"));
		}
		return node;
	}

	@Test
	public void selectedRootGetsEverythingBelowIt() throws Exception {
		JSONObject output = complete("{structures: {references: [{physicalid: P1, localid: '1', type: Assembly}],"
				+ " connections: [], trees: {'1': {selected: 'true'}}}}");

		// A selected root is expanded to every level: P3 and P4 are expected two levels below P1.
		// Entries the expansion adds get local ids starting with R for references and C for
		// connections.
		assertEquals("Part", entry(output, "references", "P3").getString("type"));
		assertTrue(entry(output, "references", "P4").getString("localid").startsWith("R"));
		assertTrue(entry(output, "connections", "I3").getString("localid").startsWith("C"));
		// An empty node marks a leaf of the completed tree.
		assertEquals(0, node(output, "P1", "I1", "P2", "I2", "P3").length());
		assertEquals(0, node(output, "P1", "I3", "P4").length());
	}

	@Test
	public void unselectedModifiedReferenceGetsItsModifiedChainAsMandatory() throws Exception {
		JSONObject output = complete("{structures: {references: [{physicalid: U1, localid: '2', type: Assembly}],"
				+ " connections: [], trees: {'2': {selected: 'false'}}}}");

		// For an unselected reference, only its chain down to N1 is added. Q1 and J3 stay out,
		// even though the fully expanded U1 in twoSelectedRootsAreBothExpanded reaches them.
		assertEquals("Assembly", entry(output, "references", "N1").getString("type"));
		assertEquals(null, entry(output, "references", "Q1"));
		assertEquals(null, entry(output, "connections", "J3"));
		assertEquals(0, node(output, "U1", "J1", "M1", "J2", "N1").length());

		// With no tree node for U1, the references still gain N1, but trees stays empty.
		output = complete("{structures: {references: [{physicalid: U1, localid: '2', type: Assembly}],"
				+ " connections: [], trees: {}}}");
		assertEquals("Assembly", entry(output, "references", "N1").getString("type"));
		assertTrue(output.getJSONObject("structures").getJSONObject("trees").isEmpty());
	}

	@Test
	public void twoSelectedRootsAreBothExpanded() throws Exception {
		JSONObject output = complete("{structures: {references: [{physicalid: P1, localid: '1', type: Assembly},"
				+ " {physicalid: U1, localid: '2', type: Assembly}], connections: [],"
				+ " trees: {'1': {selected: 'true'}, '2': {selected: 'true'}}}}");

		assertEquals(0, node(output, "P1", "I1", "P2", "I2", "P3").length());
		// Both roots are expanded independently in the same output.
		assertEquals(0, node(output, "U1", "J1", "M1", "J2", "N1", "J3", "Q1").length());
	}

	@Test
	public void referenceSelectedThroughItsInstanceInALaterBranchIsExpandedUnderItsNode() throws Exception {
		JSONObject output = complete("{structures: {references: [{physicalid: P1, localid: A, type: Assembly},"
				+ " {physicalid: P4, localid: B, type: Part}, {physicalid: P2, localid: R1, type: Assembly}],"
				+ " connections: [{physicalid: I3, localid: C8}, {physicalid: I1, localid: C2}],"
				+ " trees: {A: {selected: 'false', C8: {selected: 'false', B: {}}, C2: {selected: 'true', R1: {}}}}}}");

		// R1 already stands for P2 under connection C2, so the expansion goes below that existing
		// node rather than a new one.
		assertEquals(0, node(output, "P1", "I1", "P2", "I2", "P3").length());
	}

	@Test
	public void requestsThatTheCodeChecksComeBackUnchanged() throws Exception {
		// An empty request, and a request whose only reference X9 is expected to be absent from
		// the server, both come back unchanged.
		assertTrue(complete("{}").isEmpty());

		String unknown = "{structures: {references: [{physicalid: X9, localid: '1', type: Assembly}],"
				+ " connections: [], trees: {'1': {selected: 'true'}}}}";
		assertTrue(complete(unknown).similar(new JSONObject(unknown)));
	}
}

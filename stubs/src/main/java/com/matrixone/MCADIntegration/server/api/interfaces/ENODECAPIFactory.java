// Stand-in for the PLM server's library: hands out the server's expand and properties operations.
package com.matrixone.MCADIntegration.server.api.interfaces;

public class ENODECAPIFactory {

	private static final ENODECAPIFactory INSTANCE = new ENODECAPIFactory();

	public static ENODECAPIFactory instance() {
		return INSTANCE;
	}

	public ENODECExpandOperation getENODECExpandOperation() {
		return new ENODECExpandOperation();
	}

	public ENODECObjectOperation getENODECObjectOperation() {
		return new ENODECObjectOperation();
	}
}

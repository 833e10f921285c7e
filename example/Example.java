import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.lanvebex.enov5ma.services.ENOV5MAServices;
import com.matrixone.json.JSONObject;

import matrix.db.Context;

/**
 * The start: does the PLM server's part. A session on the stand-in server loaded from args[0], the
 * request read from args[1], and the completed selection printed.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Both arguments are required; with fewer, reading args[0] or args[1] throws
		// ArrayIndexOutOfBoundsException.
		Context context = new Context(args[0]);
		// The request file is decoded as UTF-8, whatever the platform default is.
		JSONObject request = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		System.out.println(new ENOV5MAServices().completeSelection(context, request));
	}
}

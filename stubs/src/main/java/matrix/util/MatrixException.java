// Stand-in for the PLM server's library: the checked exception that its JSON classes throw.
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}

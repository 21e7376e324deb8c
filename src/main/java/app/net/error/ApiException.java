/*
 * Checked exception that carries a string error code next to its message; toString adds that code
 * after the usual Throwable text.
 */
package app.net.error;

public class ApiException extends Exception {

	public String	code;

	public ApiException(String code, String message) {
		super(message, null);

		this.code = code;
	}

	public ApiException(String code, String message, Throwable cause) {
		super(message, cause);

		this.code = code;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(";code: ").append(this.code);

		return sb.toString();
	}
}

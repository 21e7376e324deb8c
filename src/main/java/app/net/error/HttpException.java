/*
 * Adds an HTTP status number to ApiException, and toString appends it after the code, as in
 * "...;code: X;http status: 500".
 */
package app.net.error;

public class HttpException extends ApiException {

	public int	httpStatus;

	public HttpException(String code, String message, Throwable cause, int httpStatus) {
		super(code, message, cause);

		this.httpStatus = httpStatus;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(";http status: ").append(this.httpStatus);

		return sb.toString();
	}

}

/*
 * Empty abstract base for request bodies; JsonRequestBody extends it.
 */
package app.net.http.body;

import app.http.request.RequestBody;

public abstract class AbstractRequestBody implements RequestBody {
}

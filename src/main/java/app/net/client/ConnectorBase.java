/*
 * Builds a PartFactory by reflection from the given class through its accessible no-argument
 * constructor, turning instantiation or access failures into RuntimeException.
 */
package app.net.client;

import app.util2.TagLogger;

import app.http.request.PartFactory;

public abstract class ConnectorBase {
	public static final String TAG = "e.a.a.b.a.f.b.b";
	public static TagLogger LOG = TagLogger.get(TAG);

	public final PartFactory connector;

	public ConnectorBase(Class<? extends PartFactory> clazz) {
		try {
			this.connector = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("failed to instanciate.");
		} catch (IllegalAccessException e) {
			throw new RuntimeException("failed to instanciate.");
		}
	}

}

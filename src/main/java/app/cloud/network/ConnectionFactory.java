/*
 * Hands out a new WifiMobileConnector for every request, ignoring the method type.
 */
package app.cloud.network;

import app.http.request.PartFactory;
import app.http.request.Part;

public class ConnectionFactory implements PartFactory {

    @Override
    public Part create(int methodType) {
        return new WifiMobileConnector();
    }
}

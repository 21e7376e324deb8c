package app.http.request;

/**
 * Makes the connections (Part) that an ApiClient sends its requests through.
 */
public interface PartFactory {

    /** A new connection for requests of the given method type. */
    Part create(int methodType);
}

package app.http.request;

/**
 * Declares no methods, so it only marks a type.
 */
public interface Observer2 {

}

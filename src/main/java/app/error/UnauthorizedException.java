/*
 * A checked exception with no fields or constructors of its own; only its type carries meaning.
 */
package app.error;

public class UnauthorizedException extends Exception {
}

/*
 * Empty interface that declares no methods or constants.
 */
package app.push.token;

public interface PushEventListener {
}

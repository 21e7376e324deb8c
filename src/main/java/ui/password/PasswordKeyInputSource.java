/*
 * Implemented by anything that reports key input to one registered KeyInputListener.
 */
package ui.password;

public interface PasswordKeyInputSource {
    void setOnKeyInputListener(KeyInputListener listener);
}

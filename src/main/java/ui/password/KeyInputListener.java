/*
 * Callback that receives an int for each key input reported to it.
 */
package ui.password;

public interface KeyInputListener {
    void onKeyInput(int pressedKey);
}

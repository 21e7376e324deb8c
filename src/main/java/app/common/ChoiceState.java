package app.common;

/**
 * Holds the row chosen in a choice dialog until its confirm button reads it. selected stays null
 * until a row is tapped.
 */
public class ChoiceState<T> {
    public T selected;
}

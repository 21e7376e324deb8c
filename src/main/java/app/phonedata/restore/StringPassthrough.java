/*
 * Shared single-instance Kotlin function that casts its argument to String, passes it to
 * ContactsLoadTask.asString, and returns it unchanged.
 */
package app.phonedata.restore;

public final class StringPassthrough implements kotlin.jvm.functions.Function1<Object, Object> {
    public static final StringPassthrough INSTANCE = new StringPassthrough();

    private StringPassthrough() {}

    @Override
    public final Object invoke(Object o) {
        String text = (String) o;
        ContactsLoadTask.asString(text);
        return text;
    }
}

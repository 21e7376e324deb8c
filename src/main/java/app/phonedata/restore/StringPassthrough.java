package app.phonedata.restore;

public final class StringPassthrough implements e0.r.b.b {
    public static final StringPassthrough INSTANCE = new StringPassthrough();

    private StringPassthrough() {}

    /**
     * Returns its argument unchanged; a non-String input fails the cast.
     */
    @Override
    public final Object a(Object o) {
        String str = (String) o;
        PhoneDataRestoreSelectFragment.ContactsLoadTask.Strings.asString(str);
        return str;
    }
}

/*
 * Stand-in for the R class of the data binding runtime (androidx.databinding:databinding-runtime,
 * served by no registry here). Its one id, dataBinding, is the tag key under which a root view
 * keeps its binding. The id is declared in the app's resources (res/values/ids_l3.xml); as aapt
 * makes no R for this package, the value is read from the app's R when this class loads.
 */
package androidx.databinding.library;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int dataBinding = appId("dataBinding");

        private id() {
        }

        private static int appId(String name) {
            try {
                return Class.forName("com.skt.prod.cloud.R$id").getField(name).getInt(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no id " + name + " in the app's resources", e);
            }
        }
    }
}

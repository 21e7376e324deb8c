package app.cloud.client.core.ui.dialog;

import app.content.model.SortField;
import app.content.model.SortOrder;

/**
 * The sort choices of the file lists: a sort field together with its order, and the label the
 * list header shows for it.
 */
public final class SortDialogHelper {
    private SortDialogHelper() {
    }

    public enum OptionType {
        NAME_ASC(SortField.NAME, SortOrder.ASC, "Name (A-Z)"),
        NAME_DESC(SortField.NAME, SortOrder.DESC, "Name (Z-A)"),
        DATE_ASC(SortField.DATE, SortOrder.ASC, "Oldest first"),
        DATE_DESC(SortField.DATE, SortOrder.DESC, "Newest first"),
        TYPE_ASC(SortField.TYPE, SortOrder.ASC, "Type (A-Z)"),
        TYPE_DESC(SortField.TYPE, SortOrder.DESC, "Type (Z-A)"),
        SIZE_ASC(SortField.SIZE, SortOrder.ASC, "Smallest first"),
        SIZE_DESC(SortField.SIZE, SortOrder.DESC, "Largest first");

        public final SortField field;
        public final SortOrder order;
        public final String label;

        OptionType(SortField field, SortOrder order, String label) {
            this.field = field;
            this.order = order;
            this.label = label;
        }

        /** The choice for that field and order; newest first when either is missing. */
        public static OptionType from(SortField field, SortOrder order) {
            for (OptionType type : values()) {
                if (type.field == field && type.order == order) {
                    return type;
                }
            }
            return DATE_DESC;
        }
    }
}

/*
 * Item handler for modes 0 and 3. It keeps no check state and reports every tap on an enabled row
 * to multiChoiceListener with isChecked true.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

public class MultiChoiceItemListener implements AdapterView.OnItemClickListener {

    public final ContextMenuDialog.Builder builder;

    public MultiChoiceItemListener(ContextMenuDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //모두 true로 만들어준다.
        boolean isChecked = true;
        // Taps on disabled rows report nothing.
        if (builder.disabledItems.indexOfKey(position) >= 0)
            return;

        if (builder.multiChoiceListener != null)
            builder.multiChoiceListener.onClick(builder.dialog, position, isChecked);
    }
}

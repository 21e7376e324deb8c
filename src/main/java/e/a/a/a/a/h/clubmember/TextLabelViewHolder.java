/*
 * RecyclerView row holding one text label, looked up once by its tv_label_text id so binding code
 * can set the text.
 */
package e.a.a.a.a.h.clubmember;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;

public class TextLabelViewHolder extends RecyclerView.ViewHolder {
    public TextView labelText;

    public TextLabelViewHolder(View v) {
        super(v);
        this.labelText = (TextView) v.findViewById(R.id.tv_label_text);
    }
}

/*
 * Holds a RecyclerView header row and looks up its title TextView once, when the holder is
 * created.
 */
package app.contact;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_header_text);
    }
}

/*
 * Binds an audio album row to a list item with a title, a music thumbnail and a checkbox, and
 * keeps the check state in the row's hidden flag. A tap anywhere on the item toggles the checkbox.
 * Each user change to the box updates row.hidden and reports it through itemCheckListener.
 */
package app.ui.picker.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.AlbumData;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;
import app.content.model.AlbumMediaItem;
import image.loader.ImageManager;

public class AudioFileViewHolder extends RowViewHolder<AlbumData, SelectableItem<AlbumData>> {

    public RowStateListener<SelectableItem<AlbumData>> itemCheckListener;

    public final ImageView iconView;
    public final TextView titleView;

    public CheckBox checkBox;

    public AudioFileViewHolder(View holderView) {
        super(holderView);

        // Toggles the checkbox with its sound muted for this call, then restores the previous
        // sound setting.
        holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    boolean isSound = checkBox.isSoundEffectsEnabled();
                    checkBox.setSoundEffectsEnabled(false);
                    checkBox.performClick();
                    checkBox.setSoundEffectsEnabled(isSound);
                }
            }
        });

        iconView = (ImageView) holderView.findViewById(R.id.iv_view_audio_file_picker_list_item);
        titleView = (TextView) holderView.findViewById(R.id.tv_view_audio_file_picker_list_item);
        checkBox = (CheckBox) holderView.findViewById(R.id.cb_view_audio_file_picker_list_item);
        // Field initializers run before this constructor body, so checkChangeListener is already
        // set here.
        checkBox.setOnCheckedChangeListener(checkChangeListener);
    }

    public static SelectableItem getItem(AudioFileViewHolder holder) {
        return holder.row;
    }

    @Override
    public void setRow(SelectableItem<AlbumData> item) {
        this.row = item;

        AlbumData album = item.data;
        if (album == null) {
            return;
        }

        titleView.setText(album.title);
        // The listener is detached while the stored state is applied, so binding a recycled view
        // does not write back or notify itemCheckListener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.hidden);
        checkBox.setOnCheckedChangeListener(checkChangeListener);

        ImageManager.loadImage(iconView, new AlbumMediaItem(album), R.drawable.icon_40_file_music,
                R.drawable.icon_40_file_music, null, false);
    }

    /**
     * Handles only user-driven changes, since setRow detaches it while binding, and it writes the
     * new state into the current row's hidden flag before notifying.
     */
    public final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AudioFileViewHolder.getItem(AudioFileViewHolder.this).hidden = isChecked;

            if (AudioFileViewHolder.this.itemCheckListener != null) {
                AudioFileViewHolder.this.itemCheckListener.onStateChanged(AudioFileViewHolder.this.row
                        , isChecked);
            }
        }
    };
}

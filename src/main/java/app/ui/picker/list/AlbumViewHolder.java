/*
 * Binds a SelectableItem<AlbumData> row to an album list item with a title, a media count and a
 * cover thumbnail, and sends touches to optional listener fields. In NORMAL mode a tap reports the
 * album through itemClickListener. In SELECTION mode the tap goes to the checkbox, whose click
 * stores its state in row.hidden and reports it through itemCheckListener. A long press vibrates
 * and reports the row to itemLongClickListener. The click handlers read row, so setRow must run
 * before any touch.
 */
package app.ui.picker.list;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.MediaData;

import app.base.activity.SelectableItem;
import app.image.source.MediaDataThumbnailSource;
import app.base.activity.SelectionMode;
import app.club.ui.holder.RowViewHolder;
import image.loader.ImageManager;

/**
 * 미디어 Album(사진/음악) 목록 아이템의 뷰와 이벤트 처리를 담당하는 클래스
 */
public class AlbumViewHolder extends RowViewHolder<AlbumData, SelectableItem<AlbumData>>
        implements View.OnClickListener, View.OnLongClickListener {

    public RowSelectListener<AlbumData> itemClickListener;
    public RowClickListener<SelectableItem<AlbumData>> itemLongClickListener;
    public RowStateListener<SelectableItem<AlbumData>> itemCheckListener;

    public final RoundedRectImageView iconView;
    public final TextView titleView;
    public final TextView countView;
    public final View arrowView;
    public final CheckBox checkBox;

    /**
     * Picks the default thumbnail icon in setRow: 2 gives the music icon and any other value gives
     * the image icon.
     */
    public final int mediaType;

    public AlbumViewHolder(View holderView, int mediaType) {
        super(holderView);
        this.mediaType = mediaType;

        // Long presses are caught on the whole item, while taps are caught on the inner layout and
        // on the checkbox, and onClick tells them apart by view id.
        holderView.setOnLongClickListener(this);

        View view = holderView.findViewById(R.id.ll_view_album_list_item);
        view.setOnClickListener(this);

        iconView = (RoundedRectImageView) holderView.findViewById(R.id.iv_view_album_list_item_icon);
        titleView = (TextView) holderView.findViewById(R.id.tv_view_album_list_item_title);
        countView = (TextView) holderView.findViewById(R.id.tv_view_album_list_item_count);
        arrowView = holderView.findViewById(R.id.iv_arrow);
        checkBox = (CheckBox) holderView.findViewById(R.id.cb_check);
        checkBox.setOnClickListener(this);
    }

    @Override
    public void setRow(SelectableItem<AlbumData> item) {
        // row is stored before the null check, so the click handlers still see the item when its
        // album data is null, and the views keep their previous content.
        this.row = item;

        AlbumData album = item.data;
        if (album == null) {
            return;
        }

        // The checkbox shows only in SELECTION mode when the item is marked selected, and a
        // disabled item shows an unchecked box that cannot be toggled.
        if (this.mode == SelectionMode.SELECTION && item.selected) {
            checkBox.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);

            if (item.enabled) {
                checkBox.setEnabled(true);
                checkBox.setChecked(item.hidden);
            } else {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }

        titleView.setText(album.title);
        countView.setText(String.valueOf(album.mediaCount));

        MediaData coverItem = album.coverMedia;
        // 미디어 타입 2 는 음악 아이콘, 그 외는 이미지 아이콘을 기본으로 사용
        ImageManager.loadImage(iconView, MediaDataThumbnailSource.of(coverItem), R.color.gray_11
                , this.mediaType == 2 ? R.drawable.icon_40_file_music : R.drawable.icon_40_file_image
                , null, false);
    }

    /**
     * @see View.OnClickListener#onClick
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_view_album_list_item:
                // In NORMAL mode with no itemClickListener, the tap does nothing.
                if (this.mode == SelectionMode.NORMAL) {
                    if (this.itemClickListener != null) {
                        this.itemClickListener.onRowSelect(this.row.data);
                        break;
                    }
                } else if (this.mode == SelectionMode.SELECTION) {
                    // Forwards the tap to the checkbox with sound muted for this one call, so the
                    // box toggles and reaches the cb_check case below; the previous sound setting
                    // is then restored.
                    boolean isSound = checkBox.isSoundEffectsEnabled();
                    checkBox.setSoundEffectsEnabled(false);
                    checkBox.performClick();
                    checkBox.setSoundEffectsEnabled(isSound);
                }
                break;
            case R.id.cb_check:
                if (this.mode == SelectionMode.SELECTION) {
                    // performClick has already toggled the box, so isChecked gives the new state,
                    // and it is saved in row.hidden before the listener is told.
                    boolean checked = checkBox.isChecked();
                    this.row.hidden = checked;

                    if (this.itemCheckListener != null) {
                        this.itemCheckListener.onStateChanged(this.row, checked);
                    }

                }
                break;
        }
    }

    /**
     * @see View.OnLongClickListener#onLongClick
     */
    @Override
    public boolean onLongClick(View v) {
        // When a listener is set, vibrates for 50 ms and returns true to consume the long press;
        // otherwise it returns false and the press is not consumed.
        if (this.itemLongClickListener != null) {
            Vibrator vibrator = (Vibrator) CloudApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50L);

            this.itemLongClickListener.onRowClick(this.row);
            return true;
        }
        return false;
    }
}

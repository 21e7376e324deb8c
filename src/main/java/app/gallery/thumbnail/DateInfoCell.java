/*
 * A header cell for one date group in the thumbnail browser, showing a formatted date, an item
 * count and a selector icon. bindSlot stores the slot and calls updateCountAndCheck, which fills
 * the count, calls updateDateText and picks the selector icon from the browser mode and the picker
 * flag. setDisplayType reformats the date at once, but setShowCount takes effect only on the next
 * bind. Both texts are set only when they change.
 */
package app.gallery.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.baseLib.view.CheckableImageView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.media.cache.TorvoTroMode;
import app.calendar.grid.DayGrid;
import app.core.base.common.ui.media.view.calendar.thumbnail.DateSlot;
import app.thumbnail.slot.Slot;

import java.util.Calendar;

public class DateInfoCell extends ThumbnailContainer {
    public final TextView dateText;
    public final TextView countText;
    public final CheckableImageView selectorView;
    public final View shadowView;
    /**
     * Chooses the date format by ordinal in updateDateText; an ordinal other than 1, 2 or 3 gives
     * empty text.
     */
    public DayGrid.Granularity displayType = DayGrid.Granularity.NONE;
    public boolean showCount = true;

    public DateInfoCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.thumbnail_browser_date_info, this);
        dateText = (TextView) findViewById(R.id.txt_date);
        countText = (TextView) findViewById(R.id.txt_count_images);
        selectorView = (CheckableImageView) findViewById(R.id.checkbox_selector);
        shadowView = findViewById(R.id.img_shadow);
        // INVISIBLE keeps the shadow's layout space while hiding it; showShadow makes it visible
        // again.
        hideShadow();
        setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void bindSlot(Slot newSlot, boolean forceRebind) {
        // Assigns the slot field directly instead of calling super.bindSlot, then refreshes the
        // count, date and selector.
        slot = newSlot;
        updateCountAndCheck();
    }

    public void hideShadow() {
        shadowView.setVisibility(View.INVISIBLE);
    }

    public void showShadow() {
        shadowView.setVisibility(View.VISIBLE);
    }

    public final void updateDateText() {
        Slot slot = getThumbnailSlot();
        if (slot == null) {
            return;
        }
        MediaData media = slot.media;
        if (media == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Ordinal 1 gives year, month and day; ordinal 2 gives year and month; ordinal 3 gives the
        // year only. In cases 1 and 2 the year is added only when it differs from the device's
        // current year; e.g. ordinal 2 with a current-year date in month 5 gives "5" plus the
        // cal_month_and string.
        int i = displayType.ordinal();
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    sb.append(media.getDateInfo().year);
                    sb.append(CloudApplication.getInstance().getResources().getString(R.string.cal_year_and));
                }
            } else {
                if (media.getDateInfo().year != currentYear) {
                    sb.append(media.getDateInfo().year);
                    sb.append(CloudApplication.getInstance().getResources().getString(R.string.cal_year_and));
                    sb.append(" ");
                }
                sb.append(media.getDateInfo().month);
                sb.append(CloudApplication.getInstance().getResources().getString(R.string.cal_month_and));
            }
        } else {
            if (media.getDateInfo().year != currentYear) {
                sb.append(media.getDateInfo().year);
                sb.append(CloudApplication.getInstance().getResources().getString(R.string.cal_year_and));
                sb.append(" ");
            }
            sb.append(media.getDateInfo().month);
            sb.append(CloudApplication.getInstance().getResources().getString(R.string.cal_month_and));
            sb.append(" ");
            sb.append(media.getDateInfo().day);
            sb.append(((BaseCloudApplication) AppContext.instance)
                    .getResources().getString(R.string.cal_day_and));
        }
        String text = sb.toString();
        // Skipping an unchanged text avoids a redundant setText on every bind.
        if (!dateText.getText().equals(text)) {
            dateText.setText(text);
        }
    }

    public void updateCountAndCheck() {
        Slot slot = getThumbnailSlot();
        if (slot == null) {
            return;
        }
        // A slot that is not a DateSlot clears both texts and hides the selector.
        if (!(slot instanceof DateSlot)) {
            countText.setText(null);
            dateText.setText(null);
            selectorView.setVisibility(View.GONE);
            return;
        }
        DateSlot dateSlot = (DateSlot) slot;
        // A DateSlot with null media leaves the views as they were.
        if (slot.media == null) {
            return;
        }
        if (showCount) {
            countText.setVisibility(View.VISIBLE);
            String countStr = CloudApplication.getInstance().getResources()
                    .getString(R.string.common_page_format_and, dateSlot.maxDates);
            if (!countText.getText().equals(countStr)) {
                countText.setText(countStr);
            }
        } else {
            // INVISIBLE rather than GONE keeps the layout stable when counts are hidden.
            countText.setVisibility(View.INVISIBLE);
        }
        updateDateText();
        // Selector mode shows a check icon, checked when the whole date is selected (isFull);
        // outside picker mode the select-mode icon shows; in picker mode the selector is hidden.
        if (getBrowserMode() == TorvoTroMode.SELECTOR) {
            selectorView.setVisibility(View.VISIBLE);
            selectorView.setImageResource(R.drawable.list_btn_check_selector);
            selectorView.setChecked(dateSlot.isFull());
        } else if (!pickerMode) {
            selectorView.setVisibility(View.VISIBLE);
            selectorView.setImageResource(R.drawable.icon_24_selectmode_selector);
        } else {
            selectorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBrowserMode(TorvoTroMode mode) {
        super.setBrowserMode(mode);
        // The click sound plays only in selector mode.
        selectorView.setSoundEffectsEnabled(mode == TorvoTroMode.SELECTOR);
    }

    public void setContentBackgroundColor(int color) {
        findViewById(R.id.ll_date_info_content).setBackgroundColor(color);
    }

    public void setDisplayType(DayGrid.Granularity type) {
        displayType = type;
        updateDateText();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Routes click listeners to the selector view, not the whole cell.
        selectorView.setOnClickListener(listener);
    }

    public void setShowCount(boolean show) {
        // Does not refresh the count; the flag is read on the next updateCountAndCheck.
        showCount = show;
    }
}

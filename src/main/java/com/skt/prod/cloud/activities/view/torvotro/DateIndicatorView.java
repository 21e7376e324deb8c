/*
 * Shows a month and a year as images: a month picture plus up to four digit pictures for the year.
 * It inflates a layout and keeps references to one month view and four digit views, thousands
 * first. setMonth and setYear check their input and skip work when the value has not changed.
 * setYear keeps only the last four digits and hides leading zero positions.
 */
package com.skt.prod.cloud.activities.view.torvotro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skt.prod.cloud.R;

import app.util2.Logger;

public class DateIndicatorView extends FrameLayout {
    /**
     * Indexed by month minus one, so the valid months 1 to 12 map to indices 0 to 11.
     */
    public static final int[] monthImages = {
            R.drawable.thumbnail_calender_month_1, R.drawable.thumbnail_calender_month_2, R.drawable.thumbnail_calender_month_3, R.drawable.thumbnail_calender_month_4,
            R.drawable.thumbnail_calender_month_5, R.drawable.thumbnail_calender_month_6, R.drawable.thumbnail_calender_month_7, R.drawable.thumbnail_calender_month_8,
            R.drawable.thumbnail_calender_month_9, R.drawable.thumbnail_calender_month_10, R.drawable.thumbnail_calender_month_11, R.drawable.thumbnail_calender_month_12
    };
    /**
     * Indexed directly by a decimal digit from 0 to 9.
     */
    public static final int[] yearImages = {
            R.drawable.thumbnail_calender_year_0, R.drawable.thumbnail_calender_year_1, R.drawable.thumbnail_calender_year_2, R.drawable.thumbnail_calender_year_3,
            R.drawable.thumbnail_calender_year_4, R.drawable.thumbnail_calender_year_5, R.drawable.thumbnail_calender_year_6, R.drawable.thumbnail_calender_year_7,
            R.drawable.thumbnail_calender_year_8, R.drawable.thumbnail_calender_year_9
    };

    public ImageView monthView;
    /**
     * Position 0 is the thousands digit and position 3 is the ones digit, matching the order of
     * the power-of-ten walk in setYear.
     */
    public ImageView[] yearViews;

    /**
     * Last values drawn. Both start at 0, and the setters compare against them to skip redundant
     * image updates.
     */
    public int year, month;

    /**
     * This constructor inflates nothing, so monthView and yearViews stay null and setMonth or
     * setYear would fail on this instance.
     */
    public DateIndicatorView(Context context) {
        super(context);
    }

    public DateIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.thumbnail_browser_date_indicator, this);

        monthView = (ImageView)findViewById(R.id.iv_month);
        yearViews = new ImageView[4];
        yearViews[0] = (ImageView)findViewById(R.id.iv_year_thousands);
        yearViews[1] = (ImageView)findViewById(R.id.iv_year_hundreds);
        yearViews[2] = (ImageView)findViewById(R.id.iv_year_tens);
        yearViews[3] = (ImageView)findViewById(R.id.iv_year_ones);
    }

    public void setMonth(int month) {
        // Out-of-range months are logged at WARN level and ignored, so the previous image and
        // field stay unchanged.
        if (month < 1 || month > 12) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("DateIndicatorView", "Wrong value set to month : " + month);
            }
            return;
        }
        if (month == this.month) {
            return;
        }
        // For example, March (3) reads monthImages[2].
        int imageResouce = monthImages[month - 1];
        monthView.setImageResource(imageResouce);
        this.month = month;
    }

    public void setYear(int year) {
        if (year < 0) {
            year = 0;
        }
        // Keep only the last four digits
        if (Math.log10(year) > 3.0) {
            // Example: 20240 has log10 of about 4.3, so it becomes 20240 % 10000 = 240. For 1000,
            // log10 is exactly 3.0, so it is kept whole.
            year = (int) (year % Math.pow(10, 4));
        }
        if (year == this.year) {
            return;
        }

        // Gives the number of digits minus one, so 240 gives 2. For 0, log10 is negative infinity,
        // the cast yields Integer.MIN_VALUE, and every digit view is hidden.
        int exponent = (int)Math.log10(year);
        int value = year;
        // Trace for 987, starting with exponent 2: thousands is hidden because 3 > 2. Then
        // hundreds gets 987/100 = 9 with 87 left, tens gets 8, and ones gets 7. Leading positions
        // are hidden rather than drawn as zeros.
        for (int i = 0; i < 4; i++) {
            if (3 - i > exponent) {
                yearViews[i].setVisibility(GONE);
                continue;
            }
            int digit = value / (int)Math.pow(10, exponent);
            value %= (int)Math.pow(10, exponent);
            exponent--;
            yearViews[i].setVisibility(VISIBLE);
            int imageResource = yearImages[digit];
            yearViews[i].setImageResource(imageResource);
        }
        this.year = year;
    }
}

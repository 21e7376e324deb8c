/*
 * Lets a user pick a year and month on a twelve-cell grid, then hands the choice to a story feed
 * presenter. The constructor inflates the layout and sets the calendar to day 1 of the current
 * month at 00:00:00. setYear changes the displayed year and enables or disables month cells and
 * arrows against the min and max bounds. setYearMonth records the picked pair, and both methods
 * finish with updateMonthIndicator. Swipes on the dialog view move the displayed year as the
 * arrows do, and onPositiveClick writes the picked pair into the calendar and passes it on.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;

import app.story.feed.DatePickListener;
import app.story.feed.StoryFeedFragment;
import app.story.feed.StoryFeedPresenter;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDialog {
    public final Context context;
    public final View dialogView;

    public final View nextYearButton;
    public final View prevYearButton;
    public final TextView yearText;
    public final TextView monthText;
    public final TextView infoText;
    /**
     * Year currently shown in the grid, which can differ from yearValue, the year actually picked.
     */
    public int year;
    public int month;
    /**
     * Picked year and zero-based month, written only by setYearMonth; both stay 0 until a month is
     * picked.
     */
    public int yearValue;
    public int monthValue;
    /**
     * Inclusive navigation bounds; minMonth applies only in minYear and maxMonth only in maxYear,
     * both as zero-based indexes into monthIds.
     */
    public int minYear = 1970;
    public int maxYear = 9999;
    public int minMonth = 0;
    public int maxMonth = 11;
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Cell ids in calendar order, so index i matches Calendar month i, with 0 as January.
     */
    public static final int[] monthIds = {
            R.id.month_jan,
            R.id.month_feb,
            R.id.month_mar,
            R.id.month_apr,
            R.id.month_may,
            R.id.month_jun,
            R.id.month_jul,
            R.id.month_aug,
            R.id.month_sep,
            R.id.month_oct,
            R.id.month_nov,
            R.id.month_dec
    };

    public DateSelectListener listener;

    public CalendarDialog(Context context) {

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Day and time fields are fixed here, and onPositiveClick overwrites only year and month,
        // so the date handed on is day 1 of the picked month.
        calendar.set(year, month, 1, 0, 0, 0);
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.common_calendar_dialog, null);
        // A right swipe goes back one year and a left swipe goes forward, each only while the
        // matching arrow is enabled, so swipes follow the same bounds as the arrows.
        dialogView.setOnTouchListener(new GestureTouchListener(this.context) {
            @Override
            public void onSwipeRight() {
                if (prevYearButton.isEnabled())
                    setYear(year - 1);
            }

            @Override
            public void onSwipeLeft() {
                if (nextYearButton.isEnabled())
                    setYear(year + 1);
            }
        });

        prevYearButton = dialogView.findViewById(R.id.iv_year_prev);
        nextYearButton = dialogView.findViewById(R.id.iv_year_next);
        yearText = dialogView.findViewById(R.id.tv_calendar_year);
        monthText = dialogView.findViewById(R.id.tv_selected_month);
        infoText = dialogView.findViewById(R.id.tv_info);

    }

    public void onPrevYearClick(View v) {
        setYear(year - 1);
    }

    public void onNextYearClick(View v) {
        setYear(year + 1);
    }

    /**
     * value is the zero-based month index; it is paired with the displayed year, not the
     * previously picked one.
     */
    public void onMonthClick(int value, View v) {
        setYearMonth(year, value);
    }

    public static void ignoreDialog(DialogInterface dialog) {

    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void onPositiveClick(DialogInterface dialog, int which) {
        calendar.set(Calendar.YEAR, yearValue);
        calendar.set(Calendar.MONTH, monthValue);

        // Hand the picked date to the story feed presenter of the listener's fragment
        if (listener != null) {
            // The listener must be a DatePickListener here, or the cast throws; the shared
            // calendar instance goes to the presenter together with the listener's edit time type.
            DatePickListener pickListener = (DatePickListener) listener;
            StoryFeedPresenter presenter = StoryFeedFragment.getPresenter(pickListener.fragment);
            presenter.setSearchDate(calendar, pickListener.editTimeType);
        }

    }

    /**
     * Both arrows are re-enabled first and disabled again only at a bound. Example with minMonth
     * 3: setYear(minYear) disables the previous-year arrow and the cells at indexes 0 to 2,
     * January to March. A year outside the bounds disables all twelve cells but leaves both arrows
     * enabled.
     */
    public final void setYear(int year) {
        prevYearButton.setEnabled(true);
        nextYearButton.setEnabled(true);
        if (year < minYear || year > maxYear) {
            for (int monthId : monthIds) {
                dialogView.findViewById(monthId).setEnabled(false);
                dialogView.findViewById(monthId).findViewById(R.id.tv_month_text).setEnabled(false);
            }
        } else {
            for (int monthId : monthIds) {
                dialogView.findViewById(monthId).setEnabled(true);
                dialogView.findViewById(monthId).findViewById(R.id.tv_month_text).setEnabled(true);
            }
            if (year == minYear) {
                prevYearButton.setEnabled(false);
                for (int i = 0; i < minMonth; ++i) {
                    dialogView.findViewById(monthIds[i]).setEnabled(false);
                    dialogView.findViewById(monthIds[i]).findViewById(R.id.tv_month_text).setEnabled(false);
                }
            }

            if (year == maxYear) {
                nextYearButton.setEnabled(false);
                // Cells after maxMonth are disabled; with maxMonth 11 this loop runs zero times.
                for (int i = maxMonth + 1; i < monthIds.length; ++i) {
                    dialogView.findViewById(monthIds[i]).setEnabled(false);
                    dialogView.findViewById(monthIds[i]).findViewById(R.id.tv_month_text).setEnabled(false);
                }
            }
        }

        this.year = year;
        // Shows the year followed by a localized suffix string, with digits formatted in the
        // default locale.
        yearText.setText(String.format(Locale.getDefault(), "%d%s", year, context.getString(R.string.cal_year_and)));
        // Re-run so the indicator is hidden whenever the picked year is not the one now shown.
        updateMonthIndicator();
    }

    public final void setYearMonth(int year, int month) {
        yearValue = year;
        monthValue = month;
        // monthValue is zero-based, so 1 is added for display: monthValue 4 is shown as 5 followed
        // by the month suffix.
        monthText.setText(String.format(Locale.getDefault(), "%d%s %d%s", year, context.getString(R.string.cal_year_and), monthValue + 1, context.getString(R.string.cal_month_and)));
        updateMonthIndicator();
    }

    /**
     * Clears the selection and hides the indicator on every cell, then marks only
     * monthIds[monthValue] when the displayed year equals the picked year; monthValue must be 0 to
     * 11.
     */
    public final void updateMonthIndicator() {
        for (int monthId : monthIds) {
            dialogView.findViewById(monthId).setSelected(false);
            dialogView.findViewById(monthId).findViewById(R.id.tv_month_indicator).setVisibility(View.INVISIBLE);
        }
        if (year == yearValue) {
            dialogView.findViewById(monthIds[monthValue]).setSelected(true);
            dialogView.findViewById(monthIds[monthValue]).findViewById(R.id.tv_month_indicator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns raw touches into swipe callbacks; the four onSwipe methods do nothing here, and
     * subclasses override the ones they need.
     */
    public class GestureTouchListener implements View.OnTouchListener {
        public final GestureDetector gestureDetector;

        public GestureTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new SwipeListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
            private static final int SWIPE_THRESHOLD = 50;
            private static final int SWIPE_VELOCITY_THRESHOLD = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                // The larger axis sets the direction, and both distance and speed must exceed 50.
                // Example: dx 120, dy 30 and velocityX 400 give a right swipe, while dx 40 gives
                // none. result becomes true whenever both events exist and no exception occurs,
                // even if no swipe passed the thresholds.
                if (e1 != null && e2 != null) {
                    try {
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffX > 0) {
                                    onSwipeRight();
                                } else {
                                    onSwipeLeft();
                                }
                            }
                        } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                onSwipeDown();
                            } else {
                                onSwipeUp();
                            }
                        }
                        result = true;
                    } catch (Exception ignored) {
                    }
                }
                return result;
            }
        }

        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }
    }

    public interface DateSelectListener {
    }
}

package app.pedometer;

import android.content.Context;

import java.util.Calendar;

/**
 * Date slider that shows only month and year, using the monthyeardateslider layout.
 */
public class MonthYearDateSlider extends DateSlider {

    /**
     * @param context The application's environment.
     * @param callBack How the parent is notified that the date is set.
     * @param date The initial date.
     */
    public MonthYearDateSlider(Context context, OnDateSetListener callBack, Calendar date) {
        // No min or max date is passed.
        this(context, callBack, date, null, null);
    }

    /**
     * @param context The application's environment.
     * @param callBack How the parent is notified that the date is set.
     * @param date The initial date.
     * @param minDate The min date.
     * @param maxDate The max date.
     */
    public MonthYearDateSlider(Context context, OnDateSetListener callBack, Calendar date, Calendar minDate, Calendar maxDate) {
        super(context, R.layout.monthyeardateslider, callBack, date, minDate, maxDate);
    }

    /**
     * Sets the current title.
     */
    @Override
    protected void setTitle() {
        if (mTitleText != null) {
            Calendar c = getTime();
            // %tB is the full month name and %tY the four-digit year of the current slider time,
            // both in the default locale.
            mTitleText.setText(getContext().getString(R.string.SelectMonth) +
            					String.format(": %tB %tY", c, c));
        }
    }
}

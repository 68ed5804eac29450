/*
 * Shows a date-picker dialog for a birth date, built on ConnectionAlertDialog and reusing its
 * root, message, crossListener and crossButtonVisible fields. onCreateDialog inflates the picker,
 * caps its maximum date at about 18 years ago, and wires the close cross and an optional OK button
 * that runs clickListener before dismissing. The setters for span, contentClickable, showButton
 * and clickListener must be called before the dialog is created, because they are read only there.
 * After creation, getDOB and getAge read the picker's current selection; both fail if called
 * before onCreateDialog has set mDatePicker.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalrofen.moninter.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Customized dialog which presents a DatePicker for the user to choose a date
 */
public class DateDialog extends ConnectionAlertDialog {
    /**
     * Holds the last string built by getDOB; it is rebuilt on every call.
     */
    public String mDate;

    // ----------------------------------------------------------------------------------------------------------- //
    // private vars
    // ----------------------------------------------------------------------------------------------------------- //
    private boolean contentClickable;
    private boolean showButton;
    /**
     * When set, replaces the plain parent message as the displayed text, keeping its styling.
     */
    private SpannableString span;
    private View.OnClickListener clickListener;
    private DatePicker mDatePicker;

    // ----------------------------------------------------------------------------------------------------------- //
    // public API
    // ----------------------------------------------------------------------------------------------------------- //

    /**
     * Empty constructor
     */
    public DateDialog() {
        super("");
    }

    /**
     * SpannableString constructor
     *
     * @param span the text for the dialog
     */
    public DateDialog(SpannableString span) {
        // The parent gets the plain text, while the spans are kept separately and shown in place
        // of the message at the end of onCreateDialog.
        super(span.toString());

        this.span = span;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Dialog
        final Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);

        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date, null);

        // DatePicker, limited to dates at least 18 years ago
        mDatePicker = (DatePicker) root.findViewById(R.id.formulaireDatePicker);
        Calendar cal = Calendar.getInstance();
        // The maximum is today minus 18 years and one day. For day 15 of year Y it becomes day 14
        // of year Y−18. On day 1, the lenient Calendar rolls the day back to the last day of the
        // previous month. Seconds are zeroed, milliseconds are not.
        cal.set(cal.get(Calendar.YEAR) - 18, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
        long time = cal.getTimeInMillis();
        mDatePicker.setMaxDate(time);

        // Cross button
        root.findViewById(R.id.connection_alert_dialog_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (crossListener != null) {
                    crossListener.onClick(v);
                }

                dismiss();
            }
        });
        // The cross listener runs before dismissal, so it still sees the dialog's state.
        root.findViewById(R.id.connection_alert_dialog_cross).setVisibility(crossButtonVisible ? View.VISIBLE : View.GONE);

        // Message
        ((TextView) root.findViewById(R.id.connection_alert_dialog_message)).setText(message);

        // Content and layout
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

        // Clickable link in dialog
        if (contentClickable) {
            ((TextView) root.findViewById(R.id.connection_alert_dialog_message)).setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Button
        if (showButton) {
            ((TextView) root.findViewById(R.id.connection_alert_dialog_button)).setVisibility(View.VISIBLE);

            // The first tab is replaced by the check icon through the image span, and the second
            // separates the icon from the text.
            SpannableString buttonLabel = new SpannableString("\t\t" + getString(android.R.string.ok));
            buttonLabel.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_green, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) root.findViewById(R.id.connection_alert_dialog_button)).setText(buttonLabel);
            ((TextView) root.findViewById(R.id.connection_alert_dialog_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }

                    dismiss();
                }
            });
        }

        // Text
        ((TextView) root.findViewById(R.id.connection_alert_dialog_message)).setText(span != null ? span : message);

        return dialog;
    }

    /**
     * @return Button onClick handler
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * @param clickListener Button onClick handler
     */
    public void setClickListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * @return if the text of this dialog is clickable
     */
    public boolean isContentClickable() {
        return contentClickable;
    }

    /**
     * @param contentClickable if the text of this dialog is clickable
     */
    public void setContentClickable(final boolean contentClickable) {
        this.contentClickable = contentClickable;
    }

    /**
     * @return if the dialog's button is shown
     */
    public boolean isShowButton() {
        return showButton;
    }

    /**
     * @param showButton if the dialog's button is shown
     */
    public void setShowButton(final boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * @return dialog message as SpannableString
     */
    public SpannableString getSpan() {
        return span;
    }

    /**
     * @param span dialog message as SpannableString
     */
    public void setSpan(final SpannableString span) {
        this.span = span;
    }

    /**
     * @return dd/MM/yyyy as a String
     */
    public String getDOB() {
        // Clearing focus makes the picker commit any value still being typed into its fields
        // before the day, month and year are read.
        mDatePicker.clearFocus();

        int param = mDatePicker.getDayOfMonth();          // gets the day of the month(1-31)

        if (param < 10) {
            mDate = "0" + param + "/";
        } else {
            mDate = param + "/";
        }

        // DatePicker months run from 0 to 11, so one is added. For day 5 and month index 2 the
        // string so far is "05/03/", and the year is then appended unpadded.
        param = (mDatePicker.getMonth() + 1);       // gets the month(0-11)

        if (param < 10) {
            mDate = mDate + "0" + param + "/";
        } else {
            mDate = mDate + param + "/";
        }

        param = mDatePicker.getYear();

        mDate = mDate + param;

        return mDate;
    }

    /**
     * @return age of person from selected birth date
     */
    public int getAge() {

        // The current year, month and day are captured before the calendar is moved to the picked
        // date.
        GregorianCalendar cal = new GregorianCalendar();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());

        int age = y - cal.get(Calendar.YEAR);

        // Age is the year difference, reduced by one if this year's birthday is still ahead. With
        // today at month index 4 day 10 and a picked month 4 day 11, the birthday has not come
        // yet, so the age drops by one.
        if ((m < cal.get(Calendar.MONTH)) || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            --age;
        }

        return age;
    }
}

/*
 * Lets the user pick either a from/to date range or a "record of last" duration, then passes that
 * choice back to the target fragment and leaves the back stack. Two fields hold the choice:
 * `optionSelected` is set by the radio button listeners, and `selectedRecord` is set by the
 * duration dialog; the apply handler reads both. `onCreateView` enables the options menu and
 * `onViewCreated` wires the listeners, so apply works only after the view exists. `datePicker`
 * writes dates as "MMM dd yyyy" text into the two date fields, and apply parses that text and
 * reformats it as "yyyy-MM-dd HH:mm:ss" before sending it.
 */
package com.syroza.internetofthings.views.settings.appliance_logs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public final class SelectSlotForApplianceLogsFragment extends Fragment {

    /**
     * Duration label sent as the "record" extra; it starts as "1 hour" to match the text
     * `onViewCreated` puts in the field, and the record-option UI reset sets it back to that
     * value.
     */
    private String selectedRecord = "1 hour";
    /**
     * Either "DATE" or "RECORD_OF_LAST", kept in step with the two radio buttons; apply branches
     * on it, and any other value makes apply do nothing but call super.
     */
    private String optionSelected = "DATE";

    public SelectSlotForApplianceLogsFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared menu also carries a select_slot item, which this screen hides while leaving
        // the other inflated items in place.
        inflater.inflate(R.menu.app_logs_time_slot_menu, menu);
        MenuItem selectSlotItem = menu.findItem(R.id.select_slot);
        if (selectSlotItem != null) {
            selectSlotItem.setVisible(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_logs_select_timeslot_layout, container, false);
        // Without this, the fragment receives no `onCreateOptionsMenu` or `onOptionsItemSelected`
        // calls, so the apply item would never be handled.
        this.setHasOptionsMenu(true);
        // A click listener makes the root view clickable, so taps on empty areas are consumed here
        // instead of reaching views stacked underneath in the same container.
        view.setOnClickListener(v -> {
            // Empty listener
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the apply item is handled here; every other item, and every path that shows a
            // toast, ends in the super call.
            if (item.getItemId() == R.id.apply) {
                Log.d("APP_LOGS==", "optionSelected == " + this.optionSelected);
                String message;
                if (this.optionSelected != null) {
                    Intent intent;
                    Fragment targetFragment;
                    FragmentManager parentFragmentManager;
                    if (Objects.equals(this.optionSelected, "RECORD_OF_LAST")) {
                        if (this.selectedRecord == null) {
                            // `selectedRecord` is null only if `setSelectedRecord(null)` was
                            // called, since every dialog choice and the UI reset store a non-null
                            // label.
                            Toast toast = Toast.makeText(Objects.requireNonNull(this.getContext()), "Please select duration", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // The intent is only a carrier for extras handed straight to the
                            // target's `onActivityResult`; its component class is never used to
                            // start anything.
                            intent = new Intent(this.getContext(), SelectSlotForApplianceLogsFragment.class);
                            intent.putExtra("option", this.optionSelected);
                            intent.putExtra("record", this.selectedRecord);
                            targetFragment = this.getTargetFragment();
                            // `requireNonNull` throws if this fragment was opened without a target
                            // fragment, so the caller must set one before showing it.
                            Objects.requireNonNull(targetFragment);
                            // The extras are "option" plus "record" for a duration, or "startDate"
                            // and "endDate" for a date range.
                            targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, intent);
                            // The result is delivered before popping, so the target already has
                            // the values when it becomes visible again.
                            parentFragmentManager = this.getFragmentManager();
                            Objects.requireNonNull(parentFragmentManager);
                            parentFragmentManager.popBackStack();
                        }
                    } else {
                        if (Objects.equals(this.optionSelected, "DATE")) {
                            // `getView()` is non-null here because the menu exists only after
                            // `onCreateView`; both texts come from the date fields filled by
                            // `datePicker`.
                            String toText = ((TextView)this.getView().findViewById(R.id.toDateTxt)).getText().toString();
                            String fromText = ((TextView)this.getView().findViewById(R.id.fromDateTxt)).getText().toString();
                            // Each side evaluates to 0 when its text is non-empty, so this passes
                            // only when both dates have been chosen.
                            if ((toText == null || toText.length() == 0 ? 1 : 0) == 0 && (fromText == null || fromText.length() == 0 ? 1 : 0) == 0) {
                                // A zero-padded, most-significant-first format makes string order
                                // equal to time order, which lets the `compareTo` calls below
                                // stand in for date comparison.
                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Must match the pattern `datePicker` writes, or parsing fails and
                                // a `ParseException` escapes through the catch below.
                                SimpleDateFormat inputFormat = new SimpleDateFormat("MMM dd yyyy");
                                Date fromDate = inputFormat.parse(fromText);
                                String opFromDate = outputFormat.format(fromDate);
                                Log.d("APP_LOGS==", "opFromdate == " + opFromDate);
                                Date toDate = inputFormat.parse(toText);
                                String opTodate = outputFormat.format(toDate);
                                Log.d("APP_LOGS==", "opTodate == " + opTodate);
                                // Only a start strictly before the end is accepted; since both
                                // times are midnight, picking the same day twice yields equal
                                // strings and is rejected.
                                if (opFromDate.compareTo(opTodate) < 0) {
                                    intent = new Intent(this.getContext(), SelectSlotForApplianceLogsFragment.class);
                                    intent.putExtra("option", this.optionSelected);
                                    intent.putExtra("startDate", opFromDate);
                                    intent.putExtra("endDate", opTodate);
                                    targetFragment = this.getTargetFragment();
                                    Objects.requireNonNull(targetFragment);
                                    targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, intent);
                                    parentFragmentManager = this.getFragmentManager();
                                    Objects.requireNonNull(parentFragmentManager);
                                    parentFragmentManager.popBackStack();
                                    return super.onOptionsItemSelected(item);
                                }

                                // Reached only when the start is not before the end, so a same-day
                                // or reversed range falls through to the "Error" toast.
                                if (!Objects.equals(opTodate, opFromDate) && opFromDate.compareTo(opTodate) <= 0) {
                                    return super.onOptionsItemSelected(item);
                                }

                                message = "Error";
                            } else {
                                // Shown when either date field is still empty.
                                message = "Please select a time slot";
                            }

                            Toast toast = Toast.makeText(Objects.requireNonNull(this.getContext()), message, Toast.LENGTH_SHORT);
                            toast.show();
                            return super.onOptionsItemSelected(item);
                        }
                    }
                } else {
                    // Reached only when `optionSelected` is null.
                    Toast toast = Toast.makeText(Objects.requireNonNull(this.getContext()), "Please select a time slot", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            return super.onOptionsItemSelected(item);
        } catch (ParseException e) {
            // The `ParseException` is rethrown unwrapped, so date text that does not fit "MMM dd
            // yyyy" crashes the click instead of showing a toast.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("1 hour");
        ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setOnClickListener(v -> {

            // The field opens the duration dialog rather than taking typed input.
            this.showRecordOfLastSelectionDialog();
        });
        ((RadioButton)this.getView().findViewById(R.id.sort_by_date)).setOnCheckedChangeListener((compoundButton, checked) -> {

            // The two buttons are made exclusive by hand; unchecking the other button fires its
            // listener with false, which writes the same "DATE" value before this listener
            // refreshes the UI.
            if (checked) {
                this.optionSelected = "DATE";
                ((RadioButton)this.getView().findViewById(R.id.sort_by_selected_option)).setChecked(false);
            } else {
                this.optionSelected = "RECORD_OF_LAST";
            }

            this.setUIAsPerRadioButton();
        });
        ((RadioButton)this.getView().findViewById(R.id.sort_by_selected_option)).setOnCheckedChangeListener((compoundButton, checked) -> {

            // Mirror of the date button: checking here unchecks the date button, whose listener
            // then writes "RECORD_OF_LAST" again.
            if (checked) {
                this.optionSelected = "RECORD_OF_LAST";
                ((RadioButton)this.getView().findViewById(R.id.sort_by_date)).setChecked(false);
            } else {
                this.optionSelected = "DATE";
            }

            this.setUIAsPerRadioButton();
        });
        // Syncs alpha and enabled state with whichever button the layout checked initially, before
        // any listener has fired.
        this.setUIAsPerRadioButton();
        ((TextView)this.getView().findViewById(R.id.fromTxt)).setOnClickListener(v -> {

            TextView fromDateTxt = (TextView)this.getView().findViewById(R.id.fromDateTxt);
            // Tapping the "from" label edits the from date field; the label is disabled while the
            // duration option is active.
            this.datePicker(fromDateTxt);
        });
        ((TextView)this.getView().findViewById(R.id.toTxt)).setOnClickListener(v -> {

            TextView toDateTxt = (TextView)this.getView().findViewById(R.id.toDateTxt);
            this.datePicker(toDateTxt);
        });
    }

    private final void showRecordOfLastSelectionDialog() {
        // `requireNonNull` throws if the fragment is detached when the field is clicked.
        final Dialog dialog = new Dialog(Objects.requireNonNull(this.getContext()));
        dialog.setContentView(R.layout.app_logs_record_of_last_dialog_layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // A full-screen window with a transparent background lets the layout draw its own card
            // and backdrop.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Fetched again so the background call still gets its own null check on the window.
        window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Neither back nor an outside tap closes the dialog, so it ends only when one of the
        // duration entries is picked.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView)dialog.findViewById(R.id.one_hr_txt)).setOnClickListener(v -> {
            // One hour is selected
            this.selectedRecord = "1 hour";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("1 hour");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.three_hr_text)).setOnClickListener(v -> {
            // Three hour is selected
            this.selectedRecord = "3 hours";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("3 hours");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.nine_hr_text)).setOnClickListener(v -> {
            // Nine hour is selected
            this.selectedRecord = "9 hours";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("9 hours");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.twelve_hr_text)).setOnClickListener(v -> {
            // Twelve hour is selected
            this.selectedRecord = "12 hours";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("12 hours");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.one_day_text)).setOnClickListener(v -> {
            // One day is selected
            this.selectedRecord = "1 day";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("1 day");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.three_days_text)).setOnClickListener(v -> {
            // Three day is selected
            this.selectedRecord = "3 days";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("3 days");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.five_days_text)).setOnClickListener(v -> {
            // Five day is selected
            this.selectedRecord = "5 days";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("5 days");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.one_week_text)).setOnClickListener(v -> {
            // One week is selected
            this.selectedRecord = "1 week";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("1 week");
            dialog.dismiss();
        });
        ((TextView)dialog.findViewById(R.id.two_weeks_text)).setOnClickListener(v -> {
            // Two week is selected
            this.selectedRecord = "2 weeks";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("2 weeks");
            dialog.dismiss();
        });
        // Nothing is returned; the choice reaches apply only through `selectedRecord`.
        dialog.show();
    }

    /**
     * Dims the controls of the inactive option to 0.3 alpha and disables its tappable views; the
     * date value fields are only dimmed, while their "from" and "to" labels, which open the
     * picker, are disabled.
     */
    private final void setUIAsPerRadioButton() {
        TextView textView;
        if (((RadioButton)this.getView().findViewById(R.id.sort_by_date)).isChecked()) {
            textView = (TextView)this.getView().findViewById(R.id.fromTxt);
            textView.setAlpha(1.0F);
            textView = (TextView)this.getView().findViewById(R.id.fromDateTxt);
            textView.setAlpha(1.0F);
            textView = (TextView)this.getView().findViewById(R.id.toTxt);
            textView.setAlpha(1.0F);
            textView = (TextView)this.getView().findViewById(R.id.toDateTxt);
            textView.setAlpha(1.0F);
            textView = (TextView)this.getView().findViewById(R.id.toTxt);
            textView.setEnabled(true);
            textView = (TextView)this.getView().findViewById(R.id.fromTxt);
            textView.setEnabled(true);
        } else {
            textView = (TextView)this.getView().findViewById(R.id.fromTxt);
            textView.setAlpha(0.3F);
            textView = (TextView)this.getView().findViewById(R.id.fromDateTxt);
            textView.setAlpha(0.3F);
            textView = (TextView)this.getView().findViewById(R.id.toTxt);
            textView.setAlpha(0.3F);
            textView = (TextView)this.getView().findViewById(R.id.toDateTxt);
            textView.setAlpha(0.3F);
            textView = (TextView)this.getView().findViewById(R.id.toTxt);
            textView.setEnabled(false);
            textView = (TextView)this.getView().findViewById(R.id.fromTxt);
            textView.setEnabled(false);
        }

        // Checked separately from the date button, so if neither button is checked both groups end
        // up dimmed and disabled.
        if (((RadioButton)this.getView().findViewById(R.id.sort_by_selected_option)).isChecked()) {
            textView = (TextView)this.getView().findViewById(R.id.record_of_last_txt);
            textView.setAlpha(1.0F);
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setAlpha(1.0F);
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setEnabled(true);
        } else {
            textView = (TextView)this.getView().findViewById(R.id.record_of_last_txt);
            textView.setAlpha(0.3F);
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setAlpha(0.3F);
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setEnabled(false);
            // Leaving the record option puts the stored duration and the field text back to the
            // default.
            this.selectedRecord = "1 hour";
            ((TextInputEditText)this.getView().findViewById(R.id.select_record)).setText("1 hour");
        }

    }

    private final void datePicker(final TextView mText) {
        // Same pattern that apply parses, so a date written here always reads back there.
        SimpleDateFormat ddMMMyyyyFormat = new SimpleDateFormat("MMM dd yyyy");
        final Calendar calendar = Calendar.getInstance();
        // Midnight today becomes both the default selection and the upper bound passed to
        // `setMaxDate`, so future days cannot be picked.
        this.resetCalendarTimeFields(calendar);
        calendar.getTimeInMillis();
        long today = calendar.getTimeInMillis();
        CharSequence text = mText.getText().toString();
        boolean isEmpty = true;
        // An empty field opens the picker at today; otherwise it opens at the date already shown.
        if (text != null && text.length() != 0) {
            isEmpty = false;
        }

        if (!isEmpty) {
            try {
                // Parsed into the same calendar the listener later edits, so the picker starts on
                // the existing value.
                calendar.setTime(ddMMMyyyyFormat.parse(mText.getText().toString()));
            } catch (ParseException e) {
                throw sneakyThrow(e);
            }
        }

        Context context = this.getContext();
        Objects.requireNonNull(context);
        ThemeUtils.Companion themeUtils = ThemeUtils.Companion;
        Context themeContext = this.getContext();
        Objects.requireNonNull(themeContext);
        // The dialog style comes from the current theme's `datePickerStyle` attribute, resolved
        // against the fragment's context.
        int datePickerStyle = themeUtils.getResourceId(R.attr.datePickerStyle, themeContext);
        DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> {
            // MONTH is 0-based, as the picker reports it.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Clears the time fields again so the stored date is midnight on the chosen day.
            this.resetCalendarTimeFields(calendar);
            // Writes back in the "MMM dd yyyy" form that apply and the next picker opening both
            // parse.
            mText.setText(ddMMMyyyyFormat.format(calendar.getTime()));
        };
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, datePickerStyle, listener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(today);
        datePickerDialog.show();
    }

    /**
     * Clears HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, leaving the date only.
     */
    private final void resetCalendarTimeFields(Calendar calendar) {
        // Zeroing these fields makes two picks of the same day give equal times, which apply's
        // strict comparison relies on.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public final String getSelectedRecord() {
        // Returns the duration label that apply will send as the "record" extra.
        return this.selectedRecord;
    }

    public final void setSelectedRecord(String selectedRecord) {
        // Passing null makes apply show "Please select duration" instead of returning a result.
        this.selectedRecord = selectedRecord;
    }


    private final int getFrameRes()
    {
        // The cast throws `ClassCastException` if the host activity is not a `HomeActivity`; a
        // null activity gives a null `isTab` and the default frame.
        HomeActivity activity = (HomeActivity) getActivity();
        Boolean isTab = activity != null ? activity.isTab() : null;
        int id = R.id.frame_layout_main;
        // `world_tab_home` is returned only when the host activity reports `isTab()` true;
        // otherwise the result is `frame_layout_main`.
        if (isTab != null && isTab)
        {
            id = R.id.world_tab_home;
        }
        return id;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at runtime, so the original exception is thrown
        // as-is; the `RuntimeException` return type only lets callers write `throw
        // sneakyThrow(e)`, and the method never returns normally.
        throw (T) thrown;
    }
}

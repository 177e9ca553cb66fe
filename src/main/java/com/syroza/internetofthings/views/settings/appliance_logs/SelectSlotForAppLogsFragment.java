/*
 * Lets the user choose which appliance logs to show, either a from/to date range or a fixed
 * look-back duration, and then opens DisplayAppLogsFragment with that choice. Two radio buttons
 * set optionSelected, and setUIAsPerRadioButton dims and disables the controls of the mode not in
 * use. Tapping the duration field opens a dialog that writes selectedRecord, and tapping the
 * from/to labels opens a date picker that writes "MMM dd yyyy" text into the matching value label.
 * When the apply menu item is pressed, onOptionsItemSelected reads this shared state, checks it,
 * and adds the display fragment on the back stack with a Bundle of "option" plus either "record"
 * or "startDate" and "endDate". Invalid input shows a short toast instead.
 */
package com.syroza.internetofthings.views.settings.appliance_logs;

import kotlin.TuplesKt;

import androidx.core.os.BundleKt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.google.android.material.textfield.TextInputEditText;



import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class SelectSlotForAppLogsFragment extends Fragment {

    /**
     * Duration label sent as "record" when duration mode is applied. It holds the same text the
     * dialog writes into the select_record field, and it goes back to "1 hour" whenever duration
     * mode is switched off.
     */
    private String selectedRecord = "1 hour";

    /**
     * Holds either "DATE" or "RECORD_OF_LAST". The radio listeners switch it and
     * onOptionsItemSelected branches on it. It starts as "DATE", so the date-range path is used
     * until the duration button is checked.
     */
    private String optionSelected = "DATE";

    public SelectSlotForAppLogsFragment() {
        super();
    }

    /**
     * Opens a themed date picker preset to the date already in mText, or to today when mText is
     * empty, and writes the chosen day back as text. The one Calendar is used for both the preset
     * and the listener, so the listener edits the preset date in place.
     */
    private final void datePicker(final TextView mText) {
        try {
            // The same pattern parses the existing text here and formats the result below, and
            // onOptionsItemSelected parses these labels with it again, so all three uses must stay
            // in sync.
            final SimpleDateFormat ddMMMyyyyFormat = new SimpleDateFormat("MMM dd yyyy");
            final Calendar calendar = Calendar.getInstance();
            this.resetCalendarTimeFields(calendar);
            calendar.getTimeInMillis();
            // Read before any parsed date is applied, so the upper limit is always local midnight
            // of today, not the date already shown.
            final long endTime = calendar.getTimeInMillis();
            CharSequence text = mText.getText().toString();
            boolean isEmpty;

            // An empty label means no date has been chosen yet, so the picker opens on today.
            if ((text == null || text.length() == 0)) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (!isEmpty) {
                // parse throws ParseException if the text does not match the pattern; the
                // exception leaves through the catch below.
                calendar.setTime(ddMMMyyyyFormat.parse(mText.getText().toString()));
            }

            final Context context = this.getContext();

            final Context styleContext = this.getContext();

            // Resolves the theme's datePickerStyle attribute to a style resource for the dialog.
            final int style = ThemeUtils.Companion.getResourceId(R.attr.datePickerStyle, styleContext);

            final DatePickerDialog datePickerDialog =
                    new DatePickerDialog(
                            context,
                            style,
                            new DatePickerDialog.OnDateSetListener() {
                                public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                                    // The picker's month and Calendar's month are both zero based,
                                    // so no offset is needed.
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, month);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    // Keeps the stored value at midnight, so the formatted text
                                    // and any later parse carry only the day.
                                    resetCalendarTimeFields(calendar);
                                    mText.setText(ddMMMyyyyFormat.format(calendar.getTime()));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            // No date later than today can be picked
            datePickerDialog.getDatePicker().setMaxDate(endTime);
            datePickerDialog.show();
        } catch (Throwable thrown) {
            // ParseException is checked, so sneakyThrow rethrows it unchanged without it being
            // declared. Writing throw shows the compiler that this path ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Chooses the container the display fragment is added to. It is frame_layout_sub when the host
     * HomeActivity reports isTab, and frame_layout_main otherwise, including when getActivity is
     * null. A host that is not a HomeActivity makes the cast throw ClassCastException.
     */
    private final int getFrameRes() {

        final HomeActivity homeActivity = (HomeActivity) this.getActivity();
        final Boolean isTab = homeActivity != null ? homeActivity.isTab() : null;

        return isTab != null
                && isTab.booleanValue() ? R.id.frame_layout_sub : R.id.frame_layout_main;
    }

    /**
     * Used both on today's date, for the picker limit, and on each picked date.
     */
    private final void resetCalendarTimeFields(final Calendar cal) {
        // The calendar lands on local midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Shows the controls of the checked mode at full opacity and sets those of the other mode to
     * 30% and disabled. Disabling fromTxt, toTxt and select_record is what keeps their click
     * listeners from opening the pickers and the dialog. The date value labels are only dimmed,
     * since they have no listener. It calls getView, so it must run only while the view exists.
     */
    private final void setUIAsPerRadioButton() {

        if (((RadioButton) this.getView().findViewById(R.id.sort_by_date)).isChecked()) {

            ((TextView) this.getView().findViewById(R.id.fromTxt)).setAlpha(1.0F);
            ((TextView) this.getView().findViewById(R.id.fromDateTxt)).setAlpha(1.0F);
            ((TextView) this.getView().findViewById(R.id.toTxt)).setAlpha(1.0F);
            ((TextView) this.getView().findViewById(R.id.toDateTxt)).setAlpha(1.0F);
            ((TextView) this.getView().findViewById(R.id.toTxt)).setEnabled(true);
            ((TextView) this.getView().findViewById(R.id.fromTxt)).setEnabled(true);

        } else {

            ((TextView) this.getView().findViewById(R.id.fromTxt)).setAlpha(0.3F);
            ((TextView) this.getView().findViewById(R.id.fromDateTxt)).setAlpha(0.3F);
            ((TextView) this.getView().findViewById(R.id.toTxt)).setAlpha(0.3F);
            ((TextView) this.getView().findViewById(R.id.toDateTxt)).setAlpha(0.3F);

            ((TextView) this.getView().findViewById(R.id.toTxt)).setEnabled(false);
            ((TextView) this.getView().findViewById(R.id.fromTxt)).setEnabled(false);
        }


        if (((RadioButton) this.getView().findViewById(R.id.sort_by_selected_option)).isChecked()) {

            ((TextView) this.getView().findViewById(R.id.record_of_last_txt)).setAlpha(1.0F);
            ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setAlpha(1.0F);
            ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setEnabled(true);
            // Returning to duration mode takes the value shown in the field again.
            selectedRecord = ((TextInputEditText) this.getView().findViewById(R.id.select_record)).getText().toString();

        } else {

            ((TextView) this.getView().findViewById(R.id.record_of_last_txt)).setAlpha(0.3F);
            ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setAlpha(0.3F);
            ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setEnabled(false);
            // Leaving duration mode resets the stored value to the default, though the field still
            // shows the last pick.
            selectedRecord = "1 hour";
        }
    }

    /**
     * Shows a full-screen dialog with nine fixed durations. Each choice stores its label in
     * selectedRecord, copies it into the select_record field and closes the dialog. Cancelling by
     * back press or by touching outside leaves both unchanged.
     */
    private final void showRecordOfLastSelectionDialog() {
        Context context = this.getContext();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_logs_record_of_last_dialog_layout);
        Window window1 = dialog.getWindow();
        if (window1 != null) {
            // Together with the transparent background below, the dialog layout's own views form
            // everything that is visible.
            window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ((TextView) dialog.findViewById(R.id.one_hr_txt))
                .setOnClickListener((view) -> {
                    // The stored value and the shown text are the same label, so getSelectedRecord
                    // and the field agree after every pick.
                    selectedRecord = "1 hour";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.three_hr_text))
                .setOnClickListener((view) -> {
                    selectedRecord = "3 hours";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.nine_hr_text))
                .setOnClickListener((view) -> {
                    selectedRecord = "9 hours";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.twelve_hr_text))
                .setOnClickListener((view) -> {
                    selectedRecord = "12 hours";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.one_day_text))
                .setOnClickListener((view) -> {
                    selectedRecord = "1 day";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.three_days_text))
                .setOnClickListener((view) -> {
                    selectedRecord = "3 days";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.five_days_text))
                .setOnClickListener((view) -> {
                    selectedRecord = "5 days";
                    ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText(this.selectedRecord);
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.one_week_text))
                .setOnClickListener((view) -> {
                    ((TextInputEditText) getView()
                            .findViewById(R.id.select_record)).setText(
                            selectedRecord = "1 week");
                    // Here the assignment inside setText both stores and shows the label, the same
                    // as the separate steps used for the shorter durations.
                    dialog.dismiss();
                });

        ((TextView) dialog.findViewById(R.id.two_weeks_text))
                .setOnClickListener((view) -> {
                    ((TextInputEditText) getView()
                            .findViewById(R.id.select_record)).setText(
                            selectedRecord = "2 weeks");
                    dialog.dismiss();
                });

        dialog.show();
    }

    /**
     * Returns the label last stored. This is "1 hour" by default, or null if setSelectedRecord was
     * given null.
     */
    public final String getSelectedRecord() {
        return selectedRecord;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the apply_menu items to the host's menu. Its force_local_apply_item triggers the
        // checks and navigation in onOptionsItemSelected.
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.app_logs_select_timeslot_layout, container, false);
        // Without this, the fragment's menu items, including the apply item, are neither shown nor
        // dispatched here.
        this.setHasOptionsMenu(true);

        // Consumes clicks so they do not reach the views underneath
        rootView.setOnClickListener((view) -> {
        });

        return rootView;
    }

    /**
     * When the apply item is pressed, checks the current mode's input and, if it is valid, opens
     * the log display. Other items go straight to the superclass, and every path returns the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            Context context;
            Toast toast;
            if (item.getItemId() == R.id.force_local_apply_item) {
                Log.d("APP_LOGS==", "optionSelected == " + this.optionSelected);
                // Default toast text, used when the mode is unknown or when either date label is
                // still empty.
                String message = "Please select a time slot";
                if (this.optionSelected != null) {
                    if ("RECORD_OF_LAST".equals(this.optionSelected)) {
                        // Only setSelectedRecord can store null here; the dialog and the radio
                        // logic always store a label.
                        if (this.selectedRecord == null) {
                            context = this.getContext();
                            toast = Toast.makeText(context, "Please select duration", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {

                            // Example: with "3 hours" picked, the bundle holds
                            // option=RECORD_OF_LAST and record="3 hours".
                            final Bundle recordBundle = BundleKt.bundleOf(
                                    TuplesKt.to("option", optionSelected),
                                    TuplesKt.to("record", selectedRecord));

                            final Fragment fragment = new DisplayAppLogsFragment();
                            fragment.setArguments(recordBundle);

                            FragmentManager fragmentManager = this.getFragmentManager();
                            if (fragmentManager != null) {
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                if (transaction != null) {
                                    // Using add rather than replace keeps this fragment and its
                                    // inputs underneath. The back stack entry lets Back remove the
                                    // display fragment and show them again.
                                    transaction = transaction.add(getFrameRes(), fragment);
                                    if (transaction != null) {
                                        transaction = transaction.addToBackStack("");
                                        if (transaction != null) {
                                            transaction.commit();
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("DATE".equals(this.optionSelected)) {

                        // These labels hold text written by datePicker, or are empty if no date
                        // has been picked.
                        final String toText = ((TextView) this.getView().findViewById(R.id.toDateTxt)).getText().toString();
                        final String fromText = ((TextView) this.getView().findViewById(R.id.fromDateTxt)).getText().toString();

                        if (!(toText == null || toText.length() == 0)
                                && !(fromText == null || fromText.length() == 0)) {

                            // Both parsed values fall at midnight, so only the year, month and day
                            // differ between the two output strings.
                            final DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
                            final DateFormat inputFormat = new SimpleDateFormat("MMM dd yyyy");

                            final String opFromdate = outputFormat.format(inputFormat.parse(fromText));
                            Log.d("APP_LOGS==", "opFromdate == " + opFromdate);

                            final String opTodate = outputFormat.format(inputFormat.parse(toText));
                            Log.d("APP_LOGS==", "opTodate == " + opTodate);

                            // String order matches time order because the output puts the year
                            // first and zero-pads each field. For example, an earlier year, or the
                            // same year with an earlier month, gives a negative result. The test
                            // is strict, so a range that starts and ends on the same day is
                            // rejected.
                            if (opFromdate.compareTo(opTodate) < 0) {

                                final Bundle bundle = BundleKt.bundleOf(
                                        TuplesKt.to("option", optionSelected),
                                        TuplesKt.to("startDate", opFromdate),
                                        TuplesKt.to("endDate", opTodate));

                                final Fragment fragment = new DisplayAppLogsFragment();
                                fragment.setArguments(bundle);

                                FragmentManager fragmentManager = this.getFragmentManager();
                                if (fragmentManager != null) {
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    if (transaction != null) {
                                        transaction = transaction.add(getFrameRes(), fragment);
                                        if (transaction != null) {
                                            transaction = transaction.addToBackStack("");
                                            if (transaction != null) {
                                                transaction.commit();
                                            }
                                        }
                                    }
                                }
                                // Returning here keeps the error toast below from showing after a
                                // successful navigation.
                                return super.onOptionsItemSelected(item);
                            }

                            // Reaching this line means the from date is not before the to date, so
                            // the check below cannot pass. Same-day and reversed ranges therefore
                            // end in the "Error" toast.
                            message = "Error";
                            if (!opTodate.equals(opFromdate) && opFromdate.compareTo(opTodate) <= 0) {
                                return super.onOptionsItemSelected(item);
                            }
                        }

                        // Also reached, with "Please select a time slot", when either date label
                        // is empty.
                        context = this.getContext();
                        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    context = this.getContext();
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            return super.onOptionsItemSelected(item);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the appliance logs title while this screen is started; onStop puts back the
        // settings title.
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.appliance_logs);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the title change made in onResume.
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.bottom_settings);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Wires up the inputs. The duration field opens the duration dialog, the two radio buttons
        // switch modes, and the from/to labels open date pickers for their value labels.
        super.onViewCreated(view, savedInstanceState);

        ((TextInputEditText) this.getView().findViewById(R.id.select_record)).setText("1 hour");
        ((TextInputEditText) this.getView().findViewById(R.id.select_record))
                .setOnClickListener((v) -> showRecordOfLastSelectionDialog());

        ((RadioButton) this.getView().findViewById(R.id.sort_by_date))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public final void onCheckedChanged(final CompoundButton button, boolean checked) {
                        // Trace: checking the duration button runs the other listener with true,
                        // which sets RECORD_OF_LAST and unchecks this button. That unchecking
                        // calls this listener with false, which also sets RECORD_OF_LAST, so both
                        // calls leave the same mode.
                        if (checked) {
                            // Unchecking the other button fires its listener with false, which
                            // again sets "DATE" and refreshes the views. Calling setChecked on a
                            // button that is already unchecked fires nothing.
                            optionSelected = "DATE";
                            ((RadioButton) getView().findViewById(R.id.sort_by_selected_option)).setChecked(false);
                        } else {
                            optionSelected = "RECORD_OF_LAST";
                        }
                        setUIAsPerRadioButton();
                    }
                });
        ((RadioButton) this.getView().findViewById(R.id.sort_by_selected_option))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public final void onCheckedChanged(final CompoundButton button, boolean checked) {
                        if (checked) {
                            optionSelected = "RECORD_OF_LAST";
                            ((RadioButton) getView().findViewById(R.id.sort_by_date)).setChecked(false);
                        } else {
                            optionSelected = "DATE";
                        }

                        setUIAsPerRadioButton();
                    }
                });

        // Applies the initial checked states once, since the listeners run only on later changes.
        setUIAsPerRadioButton();

        ((TextView) this.getView().findViewById(R.id.fromTxt))
                .setOnClickListener((view1) -> {
                    // The label opens the picker, and the picked date is written to the separate
                    // value label beside it.
                    TextView fromDateTxt = (TextView) getView().findViewById(R.id.fromDateTxt);
                    datePicker(fromDateTxt);
                });

        ((TextView) this.getView().findViewById(R.id.toTxt))
                .setOnClickListener((view1) -> {
                    // Same as the from label, but it fills the to value label.
                    TextView toDateTxt = (TextView) getView().findViewById(R.id.toDateTxt);
                    datePicker(toDateTxt);
                });
    }

    /**
     * Replaces the stored duration without touching the select_record field, so the two can differ
     * until setUIAsPerRadioButton next runs. A null here makes the apply step show "Please select
     * duration".
     */
    public final void setSelectedRecord(String selectedRecord) {
        this.selectedRecord = selectedRecord;
    }

    // Rethrows checked exceptions (such as ParseException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as it is, and the method never returns normally.
        throw (T) thrown;
    }
}

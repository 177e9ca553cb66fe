/*
 * Shows appliance log entries for a chosen time span, grouped under one header per calendar day.
 * The options menu opens SelectSlotForApplianceLogsFragment with request code 2000. Its result
 * arrives in onActivityResult, which clears the shared mDisplayMap and mDateRecyclerViewList, then
 * either derives a start time from a relative span label (calculateDate) or uses explicit start
 * and end strings. fetchApplianceLogs loads the rows through FetchApplianceLogs on an IO thread
 * and hands them to onApplianceLogsLoaded on the main thread, which buckets them by date and
 * refreshes MainAdapter. MainAdapter renders each date header with a nested DataAdapter that lists
 * that day's entries, newest first.
 */
package com.syroza.internetofthings.views.settings.appliance_logs;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.dynamoDbOperations.FetchApplianceLogs;
import com.syroza.internetofthings.models.ApplianceLogsModel;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DisplayApplianceLogsFragment extends Fragment {
    private Menu mMenu;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Maps a date key to that day's entries in fetch order. The key is the text before the first
     * whitespace of each event date, which getDisplayDate later parses as yyyy-MM-dd. The map is
     * replaced for each new selection in onActivityResult.
     */
    private HashMap<String, ArrayList<ApplianceLogsModel>> mDisplayMap = new HashMap<>();
    /**
     * Header keys read by MainAdapter, one per key of mDisplayMap. Every entry must be a key of
     * mDisplayMap, or getDataList throws during bind.
     */
    private ArrayList<String> mDateRecyclerViewList = new ArrayList<>();

    /**
     * Turns a relative span label into a start timestamp, then fetches logs from that start up to
     * now, both as yyyy-MM-dd HH:mm:ss strings. The label must match one of the case strings
     * exactly.
     */
    private final void calculateDate(String option) throws ParseException {
        String newDate = new String();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting now and parsing it back in each case drops milliseconds, so start and end
        // share whole-second precision. For example, at 10:30:15 the "3 hours" label yields
        // 07:30:15, and at 01:00:00 it yields 22:00:00 on the previous day.
        String currentDateandTime = sdf.format(new Date());
        Log.d("APP_LOGS==", "current date and time == " + currentDateandTime);
        switch (option) {
            case "1 hour":
                Date date = sdf.parse(currentDateandTime);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar.add carries into the day, month and year when the hour goes below zero,
                // which is why the previous-day case above works.
                c.add(Calendar.HOUR_OF_DAY, -1);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "3 hours":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.HOUR_OF_DAY, -3);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "9 hours":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.HOUR_OF_DAY, -9);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "12 hours":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.HOUR_OF_DAY, -12);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "1 day":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                // Adding to DAY_OF_WEEK moves the calendar by whole days and carries across weeks,
                // months and years, so -1 is the same time of day one day earlier.
                c.add(Calendar.DAY_OF_WEEK, -1);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "3 days":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_WEEK, -3);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "5 days":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_WEEK, -5);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "1 week":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                // Seven days back gives the one-week span; the two-week case below uses -14 the
                // same way.
                c.add(Calendar.DAY_OF_WEEK, -7);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            case "2 weeks":
                date = sdf.parse(currentDateandTime);
                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_WEEK, -14);
                // convert calendar to date
                newDate = sdf.format(c.getTime());
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
        }
        // The end of the range is the same formatted now that the start was derived from, so the
        // span is exact to the second.
        fetchApplianceLogs(newDate, currentDateandTime);
    }

    /**
     * Runs the load on Schedulers.io() and delivers the list on the main thread, so
     * onApplianceLogsLoaded can touch views directly. Errors from the callable go to
     * onApplianceLogsError instead of the success consumer.
     */
    private final void fetchApplianceLogs(final String startDate, final String endDate) {
        mDisposables.add(Observable.fromCallable(new Callable() {
            @Override
            public final Object call() {
                return DisplayApplianceLogsFragment.loadApplianceLogs(DisplayApplianceLogsFragment.this, startDate, endDate);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object logs) {
                DisplayApplianceLogsFragment.onApplianceLogsLoaded(DisplayApplianceLogsFragment.this, (ArrayList) logs);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object error) {
                DisplayApplianceLogsFragment.onApplianceLogsError((Throwable) error);
            }
        }));
    }

    /**
     * Runs on the IO thread. A fragment with no context makes requireNonNull throw, and
     * fromCallable routes that exception to the error consumer.
     */
    private static ArrayList loadApplianceLogs(DisplayApplianceLogsFragment fragment, String startDate, String endDate) {
        Context context = fragment.getContext();
        Objects.requireNonNull(context);
        return new FetchApplianceLogs(context).fetchApplianceLogs(startDate, endDate);
    }

    /**
     * Buckets each fetched row under its date key, copying it into a new model whose date and time
     * are held in separate fields. It then appends the map keys to mDateRecyclerViewList and
     * refreshes the outer list. It relies on onActivityResult having cleared both collections
     * before the fetch; otherwise keys would be appended again.
     */
    private static void onApplianceLogsLoaded(DisplayApplianceLogsFragment fragment, ArrayList logs) {
        Log.d("APP_LOGS==", "SUCCESS in fetchApplianceLogs " + logs.size());
        Log.d("APP_LOGS==", "SUCCESS in fetchApplianceLogs " + logs.size());
        Iterator iterator = logs.iterator();
        while (iterator.hasNext()) {
            ApplianceLogsModel applianceLogsModel = (ApplianceLogsModel) iterator.next();
            // Splitting on whitespace puts the date part at index 0 and the time at index 1. A
            // value without whitespace has no index 1 and throws on the next lines.
            String[] eventDateList = applianceLogsModel.getEventDate().split("\\s", -1);
            String eventDate = eventDateList[0];
            String eventTime = eventDateList[1];
            Log.d("APP_LOGS==", "date==" + eventDate + " time == " + eventTime);
            // The three branches below amount to get-or-create by eventDate. A matching key
            // receives the copied row; otherwise a new single-item list is stored under that date.
            if (!fragment.mDisplayMap.isEmpty()) {
                boolean isDateExist = false;
                // Linear scan over the entries. The break stops after the first match, since map
                // keys are unique.
                for (Map.Entry<String, ArrayList<ApplianceLogsModel>> next : fragment.mDisplayMap.entrySet()) {
                    String date = next.getKey();
                    ArrayList<ApplianceLogsModel> dataList = next.getValue();
                    if (date.equals(eventDate)) {
                        // Only date, time, action, actor, target and room are copied onto the new
                        // model. Its other fields keep whatever the constructor sets.
                        ApplianceLogsModel copy = new ApplianceLogsModel();
                        copy.setEventDate(eventDate);
                        copy.setEventTime(eventTime);
                        copy.setAction(applianceLogsModel.getAction());
                        copy.setActionBy(applianceLogsModel.getActionBy());
                        copy.setActionTarget(applianceLogsModel.getActionTarget());
                        copy.setAssignedRoom(applianceLogsModel.getAssignedRoom());
                        dataList.add(copy);
                        isDateExist = true;
                        break;
                    }
                }
                if (!isDateExist) {
                    ApplianceLogsModel copy = new ApplianceLogsModel();
                    copy.setEventDate(eventDate);
                    copy.setEventTime(eventTime);
                    copy.setAction(applianceLogsModel.getAction());
                    copy.setActionBy(applianceLogsModel.getActionBy());
                    copy.setActionTarget(applianceLogsModel.getActionTarget());
                    copy.setAssignedRoom(applianceLogsModel.getAssignedRoom());
                    ArrayList<ApplianceLogsModel> modelList = new ArrayList<>();
                    modelList.add(copy);
                    fragment.mDisplayMap.put(eventDate, modelList);
                }
            } else {
                ApplianceLogsModel copy = new ApplianceLogsModel();
                copy.setEventDate(eventDate);
                copy.setEventTime(eventTime);
                copy.setAction(applianceLogsModel.getAction());
                copy.setActionBy(applianceLogsModel.getActionBy());
                copy.setActionTarget(applianceLogsModel.getActionTarget());
                copy.setAssignedRoom(applianceLogsModel.getAssignedRoom());
                ArrayList<ApplianceLogsModel> modelList = new ArrayList<>();
                modelList.add(copy);
                fragment.mDisplayMap.put(eventDate, modelList);
            }
        }
        // With no fetched rows, no header is added, but the notify below still runs, so the
        // headers of an earlier span are cleared.
        if (!fragment.mDisplayMap.isEmpty()) {
            // Keys come out in HashMap iteration order, so the headers appear in that order rather
            // than in date order.
            for (Map.Entry<String, ArrayList<ApplianceLogsModel>> next : fragment.mDisplayMap.entrySet()) {
                String date = next.getKey();
                fragment.mDateRecyclerViewList.add(date);
            }
            Log.d("APP_LOGS", new StringBuilder().append("mDateRecyclerViewList==").append(fragment.mDateRecyclerViewList.size()).toString());
        }
        // MainAdapter reads mDateRecyclerViewList through the fragment on every bind, so this
        // single notify shows the newly appended headers, or none.
        RecyclerView recyclerView = (RecyclerView) fragment.getView().findViewById(R.id.main_recycler_view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only logs the failure. The display keeps the emptied collections that onActivityResult set
     * up before the fetch.
     */
    private static void onApplianceLogsError(Throwable error) {
        error.printStackTrace();
        Log.d("APP_LOGS==", "EXCEPTION in fetchApplianceLogs" + Unit.INSTANCE);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are seen by the adapters.
     */
    public final HashMap<String, ArrayList<ApplianceLogsModel>> getMDisplayMap() {
        return this.mDisplayMap;
    }

    /**
     * Replacing the map without rebuilding mDateRecyclerViewList leaves header keys that
     * getDataList can't find, and it then throws during bind.
     */
    public final void setMDisplayMap(HashMap<String, ArrayList<ApplianceLogsModel>> mDisplayMap) {
        this.mDisplayMap = mDisplayMap;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // get String data from Intent
            if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
                String optionSelected = Objects.requireNonNull(data).getStringExtra("option");
                Log.d("APP_LOGS==", "optionSelected==" + optionSelected);
                // Both collections are replaced before any fetch so dates from an earlier range
                // don't mix with the new one.
                this.mDisplayMap = new HashMap<>();
                this.mDateRecyclerViewList = new ArrayList<>();
                // RECORD_OF_LAST carries a span label in "record", which must match a case in
                // calculateDate. The caption then repeats that label.
                if (Objects.equals(optionSelected, "RECORD_OF_LAST")) {
                    String record = data.getStringExtra("record");
                    Objects.requireNonNull(record);
                    calculateDate(record);
                    ((TextView) getView().findViewById(R.id.txt)).setText(getResources().getString(R.string.showing_usage_of, record));
                }
                // DATE carries explicit bounds. Both must be non-null and in yyyy-MM-dd HH:mm:ss,
                // the format parsed below and the one calculateDate produces.
                if (Objects.equals(optionSelected, "DATE")) {
                    String startDate = data.getStringExtra("startDate");
                    String endDate = data.getStringExtra("endDate");
                    if (startDate != null && endDate != null) {
                        Log.d("APP_LOGS==", "startdate  in display== " + startDate);
                        // The fetch starts before the strings are parsed for the caption, so a
                        // parse failure below doesn't stop a fetch already under way.
                        fetchApplianceLogs(startDate, endDate);
                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The caption shows only day precision. For example, 09:00:00 and 18:00:00
                        // on the same day print the same date twice.
                        SimpleDateFormat outPutDateFormat = new SimpleDateFormat("MMM dd yyyy");
                        // Convert input date string to desired output date format
                        Date fromDate = inputDateFormat.parse(startDate);
                        String startDt = outPutDateFormat.format(fromDate);
                        Date toDate = inputDateFormat.parse(endDate);
                        String endDt = outPutDateFormat.format(toDate);
                        Log.d("APP_LOGS==", "startdate  to display== " + startDt + " end date in display ==" + endDt);
                        ((TextView) getView().findViewById(R.id.txt)).setText(getResources().getString(R.string.showing_usage_from, startDt, endDt));
                    }
                }
            }
        } catch (ParseException e) {
            // The ParseException is rethrown unchecked through sneakyThrow, so this override keeps
            // the base signature without a throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Invoked only because onCreateView turns on setHasOptionsMenu; the inflated menu supplies the
     * select_slot item handled in onOptionsItemSelected.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.appliance_logs_menu, menu);
        mMenu = menu;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_logs_display_layout, container, false);
        // Without this call, the fragment's menu callbacks are never invoked.
        DisplayApplianceLogsFragment.this.setHasOptionsMenu(true);
        // consumes clicks on the fragment's root view
        view.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View it) {
            }
        });
        return view;
    }

    /**
     * Opens the slot picker with this fragment as its target and request code 2000, which ties the
     * picker's result to onActivityResult.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_slot) {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            SelectSlotForApplianceLogsFragment intervalSlotsFragment = new SelectSlotForApplianceLogsFragment();
            intervalSlotsFragment.setTargetFragment(DisplayApplianceLogsFragment.this, 2000);
            // The container id comes from getFrameRes, so on tab layouts the picker goes into the
            // second frame.
            fragmentTransaction.add(getFrameRes(), intervalSlotsFragment, "SelectSlotForApplianceLogsFragment").addToBackStack("");
            fragmentTransaction.commit();
        }
        // Always defers to super, even after handling select_slot, so the return value is whatever
        // the base class gives.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The title is set in onResume and restored to the settings title here, so it tracks whether
     * this fragment is in front.
     */
    @Override public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.bottom_settings));
        }
    }

    @Override public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle("Appliance Logs");
        }
    }

    @Override public void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Installs the outer adapter once; later refreshes come through notifyDataSetChanged in
        // onApplianceLogsLoaded. Until a span is chosen, the header list is empty and the caption
        // asks for a duration.
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerView) getView().findViewById(R.id.main_recycler_view)).setAdapter(new MainAdapter());
        ((RecyclerView) getView().findViewById(R.id.main_recycler_view)).setLayoutManager(new LinearLayoutManager(getContext()));
        ((TextView) getView().findViewById(R.id.txt)).setText(getResources().getString(R.string.please_select_duration_to_fetch_logs));
    }

    /**
     * Fades the view from fully transparent to opaque over 500 ms.
     */
    public final void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500L);
        view.startAnimation(anim);
    }

    /**
     * Returns frame_layout_main2 only when the host HomeActivity reports isTab() as true. A
     * missing activity, or a null or false answer, gives frame_layout_main. The cast expects the
     * host to be a HomeActivity.
     */
    private final int getFrameRes() {
        Boolean isTab;
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            isTab = homeActivity.isTab();
        } else {
            isTab = null;
        }
        if (isTab != null) {
            if (isTab.booleanValue()) {
                return R.id.frame_layout_main2;
            }
        }
        return R.id.frame_layout_main;
    }

    /**
     * Precondition: date is a key of mDisplayMap. Otherwise requireNonNull throws
     * NullPointerException while the header is bound.
     */
    private final ArrayList<ApplianceLogsModel> getDataList(String date) {
        return Objects.requireNonNull(this.mDisplayMap.get(date));
    }

    /**
     * Reformats a yyyy-MM-dd key into dd MMM yyyy for the header. A key that doesn't parse is
     * rethrown as an unchecked ParseException.
     */
    private final String getDisplayDate(String inputDateStr) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date = inputFormat.parse(inputDateStr);
            String outputDateStr = outputFormat.format(date);
            Log.d("APP_LOGS", "outputDateStr = " + outputDateStr);
            return outputDateStr;
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception passes through unchanged.
        // Callers write "throw sneakyThrow(e)" only to satisfy the compiler, since this method
        // never returns normally.
        throw (T) thrown;
    }

    /**
     * Lists the rows for one date, backed by the list passed in. MainAdapter creates a fresh
     * instance each time a header is bound.
     */
    public final class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
        private ArrayList<ApplianceLogsModel> dataList;

        @Override public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_log_display_data_item, parent, false);
            return new DataAdapter.ViewHolder(v);
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {
            // Each row shows the event time, then an HTML line of actor, action and italic target.
            Log.d("APP_LOGS", "time == " + dataList.get(position).getEventTime());
            ((TextView) holder.itemView.findViewById(R.id.time_text)).setText(dataList.get(position).getEventTime());
            // FROM_HTML_MODE_COMPACT turns the <i> tags into italic styling. String concatenation
            // prints a null field as "null".
            String custom_text = dataList.get(position).getActionBy()
                    + ", "
                    + dataList.get(position).getAction()
                    + " <i>"
                    + dataList.get(position).getActionTarget()
                    + "</i>";
            ((TextView) holder.itemView.findViewById(R.id.log_text)).setText(HtmlCompat.fromHtml(custom_text, HtmlCompat.FROM_HTML_MODE_COMPACT));
            // The last row hides its divider view, so the day's list ends without a trailing
            // separator.
            int lastIndex = dataList.size() - 1;
            if (position == lastIndex) {
                holder.itemView.findViewById(R.id.div).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.div).setVisibility(View.VISIBLE);
            }
        }

        @Override public int getItemCount() {
            Log.d("APP_LOGS", "dataList.size==" + this.dataList.size());
            return this.dataList.size();
        }

        public final ArrayList<ApplianceLogsModel> getDataList() {
            return this.dataList;
        }

        public final void setDataList(ArrayList<ApplianceLogsModel> dataList) {
            this.dataList = dataList;
        }

        public DataAdapter(ArrayList<ApplianceLogsModel> dataList) {
            this.dataList = dataList;
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Shows one header row per entry of mDateRecyclerViewList, each hosting its own nested
     * RecyclerView of that date's logs. It reads the fragment's fields on every call, so lists
     * reassigned in onActivityResult are picked up after a notify.
     */
    public final class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

        @Override public MainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_log_display_header_item, parent, false);
            return new MainAdapter.ViewHolder(v);
        }

        @Override public void onBindViewHolder(MainAdapter.ViewHolder holder, int position) {
            // The header text is the date key reformatted by getDisplayDate; the same key then
            // selects the rows.
            String displayDate = getDisplayDate(mDateRecyclerViewList.get(position));
            ((TextView) holder.itemView.findViewById(R.id.date_text)).setText(displayDate);
            ArrayList<ApplianceLogsModel> logsList = getDataList(mDateRecyclerViewList.get(position));
            // Single-entry lists are used as they are. Longer ones are copied, so sorting never
            // reorders the list stored in mDisplayMap.
            if (logsList.size() > 1) {
                // sort by event time, then reverse so the latest entries come first
                ArrayList<ApplianceLogsModel> sortedList = new ArrayList<>(logsList);
                Collections.sort(sortedList, new Comparator<ApplianceLogsModel>() {
                    @Override
                    public final int compare(ApplianceLogsModel first, ApplianceLogsModel second) {
                        String firstTime = first.getEventTime();
                        String secondTime = second.getEventTime();
                        // == is a reference check that catches both-null and the same String
                        // instance. Equal but distinct strings fall through to compareTo, which
                        // returns 0 for them.
                        if (firstTime == secondTime) {
                            return 0;
                        }
                        // Nulls sort first here, so after the reverse they end up last.
                        if (firstTime == null) {
                            return -1;
                        }
                        if (secondTime == null) {
                            return 1;
                        }
                        // Plain string order matches time order for zero-padded HH:mm:ss, so
                        // "09:15:00" sorts before "14:05:00". After the reverse, 14:05:00 is shown
                        // first.
                        return firstTime.compareTo(secondTime);
                    }
                });
                Collections.reverse(sortedList);
                logsList = sortedList;
            }
            ((RecyclerView) holder.itemView.findViewById(R.id.data_recycler_view)).setAdapter(new DataAdapter(logsList));
            ((RecyclerView) holder.itemView.findViewById(R.id.data_recycler_view)).setLayoutManager(new LinearLayoutManager(getContext()));
            // This is the DataAdapter set just above. A new adapter and layout manager are set on
            // every bind, so a recycled header row always shows the list for its current position.
            RecyclerView.Adapter adapter = ((RecyclerView) holder.itemView.findViewById(R.id.data_recycler_view)).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * The count follows mDateRecyclerViewList, which onApplianceLogsLoaded fills from the map
         * keys.
         */
        @Override public int getItemCount() {
            return mDateRecyclerViewList.size();
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

/*
 * Shows an appliance activity log grouped by day, for either a preset look-back period or an
 * explicit start and end pair passed in the fragment arguments. onViewCreated reads the arguments
 * and reaches fetchApplianceLogs, directly or through calculateDate. The fetch runs
 * FetchApplianceLogs on an IO thread, then on the main thread splits each entry's event date into
 * day and time and files the entry under its day in mDisplayMap. mDateRecyclerViewList receives
 * the day keys, and MainAdapter renders one header per day with a nested DataAdapter list of that
 * day's entries, sorted by time.
 */
package com.syroza.internetofthings.views.settings.appliance_logs;

import kotlin.comparisons.ComparisonsKt;

import kotlin.collections.CollectionsKt;

import androidx.core.text.HtmlCompat;

import kotlin.Unit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.FetchApplianceLogs;
import com.syroza.internetofthings.models.ApplianceLogsModel;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;



import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;


public final class DisplayAppLogsFragment extends Fragment {
    private Menu mMenu;
    /**
     * Holds the pending fetch so onDestroyView can dispose it before its result touches a view
     * that no longer exists.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Created in onViewCreated and read by DataAdapter when binding, to look up appliance and room
     * names, so binding depends on onViewCreated having run first.
     */
    private DatabaseManager dbManager;

    /**
     * Turns a preset label into a start timestamp that lies that far before now, then fetches the
     * logs between it and now, with both ends in the same string pattern. A label outside the
     * cases below leaves newDate at its initial value and still starts the fetch.
     */
    private void calculateDate(String selctedOption) throws ParseException {

        // The same pattern is used in onViewCreated to parse caller-supplied dates, so both paths
        // hand FetchApplianceLogs strings of one shape.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
        String currentDateAndTime = sdf.format(new Date());
        Log.d("APP_LOGS==", "current date and time == " + currentDateAndTime);
        String newDate = new String();
        switch (selctedOption) {
            case "1 hour": {
                // Now is parsed back from its formatted text, so the start is computed from the
                // same truncated value that is sent as the end.
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar.add carries into larger fields: at 00:30 one hour back gives 23:30 on
                // the previous day, not an invalid hour.
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;
            }
            case "3 hours": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, -3);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }
            case "9 hours": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, -9);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }

            case "12 hours": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, -12);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }
            case "1 day": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Adding to DAY_OF_WEEK moves whole days and rolls the month and year as needed,
                // so seven days back from the 3rd lands in the previous month.
                calendar.add(Calendar.DAY_OF_WEEK, -1);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }

            case "3 days": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DAY_OF_WEEK, -3);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }
            case "5 days": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DAY_OF_WEEK, -5);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }
            case "1 week": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DAY_OF_WEEK, -7);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }
            case "2 weeks": {
                Date date = sdf.parse(currentDateAndTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DAY_OF_WEEK, -14);
                Date newDateObj = calendar.getTime();
                newDate = sdf.format(newDateObj);
                Log.d("APP_LOGS==", "newDate == " + newDate);
                break;

            }
        }

        // Reached after every case, and from onViewCreated for the RECORD_OF_LAST option only.
        fetchApplianceLogs(newDate, currentDateAndTime);


    }

    /**
     * Runs the query off the main thread and merges the result into mDisplayMap and
     * mDateRecyclerViewList on the main thread. It appends to both without clearing them, so each
     * call relies on the fresh collections that onViewCreated creates just before it.
     */
    private void fetchApplianceLogs(final String startDate, final String endDate) {
        final DisplayAppLogsFragment fragment = this;
        // requireNonNull throws if the fragment is already detached when the callable runs on the
        // IO thread, and that error goes to the error handler below.
        mDisposables.add(Observable.fromCallable(() -> new FetchApplianceLogs(Objects.requireNonNull(fragment.getContext()))
                .fetchApplianceLogs(startDate, endDate))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applianceLogsModels -> {
                        Log.d("APP_LOGS==", "SUCCESS in fetchApplianceLogs " + applianceLogsModels.size());
                        Log.d("APP_LOGS==", "SUCCESS in fetchApplianceLogs " + applianceLogsModels.size());

                        // Each event date must contain a whitespace character; with no whitespace,
                        // get(1) has no element and binding this batch fails. Splitting "d  t" on
                        // single whitespace gives "d", "", "t", so the time becomes empty.
                        for (ApplianceLogsModel logEntry : applianceLogsModels) {
                            // event date holds "<date> <time>"
                            List<String> formattedDate = Arrays.asList(logEntry.getEventDate().split("\\s", -1));
                            String date = formattedDate.get(0);
                            String time = formattedDate.get(1);
                            Log.d("APP_LOGS==", "date==" + date + " time == " + time);
                            boolean dateFound = false;
                            // Scans the entries for a key equal to the day; the first match takes
                            // a copy that carries the day and time as separate fields.
                            if (fragment.getMDisplayMap().size() > 0) {
                                for (Map.Entry<String, ArrayList<ApplianceLogsModel>> entry : fragment.getMDisplayMap().entrySet()) {
                                    String key = entry.getKey();
                                    ArrayList<ApplianceLogsModel> dayLogs = entry.getValue();

                                    if (Objects.equals(key, date)) {
                                        ApplianceLogsModel model = new ApplianceLogsModel();
                                        model.setEventDate(date);
                                        model.setEventTime(time);
                                        model.setAction(logEntry.getAction());
                                        model.setActionBy(logEntry.getActionBy());
                                        model.setActionTarget(logEntry.getActionTarget());
                                        model.setAssignedRoom(logEntry.getAssignedRoom());
                                        model.setApplianceId(logEntry.getApplianceId());
                                        dayLogs.add(model);
                                        dateFound = true;
                                        break;
                                    }
                                }
                            }

                            // The first entry for a new day starts that day's list. Because the
                            // map is a TreeMap, its keys stay in ascending string order, which for
                            // the yyyy-MM-dd keys that getDisplayDate expects is oldest day first.
                            if (!dateFound) {
                                ApplianceLogsModel mapModel = new ApplianceLogsModel();
                                mapModel.setEventDate(date);
                                mapModel.setEventTime(time);
                                mapModel.setAction(logEntry.getAction());
                                mapModel.setActionBy(logEntry.getActionBy());
                                mapModel.setActionTarget(logEntry.getActionTarget());
                                mapModel.setAssignedRoom(logEntry.getAssignedRoom());
                                mapModel.setApplianceId(logEntry.getApplianceId());
                                ArrayList<ApplianceLogsModel> mapValArray = new ArrayList<>();
                                mapValArray.add(mapModel);
                                fragment.getMDisplayMap().put(date, mapValArray);
                            }
                        }

                        // Copies the sorted day keys into the list that MainAdapter indexes by
                        // position, then redraws the outer list. An empty result changes nothing
                        // on screen.
                        if (fragment.getMDisplayMap().size() > 0) {
                            for (Map.Entry<String, ArrayList<ApplianceLogsModel>> entry : fragment.getMDisplayMap().entrySet()) {
                                String key = entry.getKey();

                                fragment.mDateRecyclerViewList.add(key);
                            }
                            Log.d("APP_LOGS", "mDateRecyclerViewList==" + fragment.mDateRecyclerViewList.size());
                            // getView is non-null here because onDestroyView disposes this
                            // subscription, so the callback does not run after the view is gone.
                            RecyclerView.Adapter adapter = ((RecyclerView) fragment.getView().findViewById(R.id.main_recycler_view)).getAdapter();
                            if ((adapter != null)) {
                                adapter.notifyDataSetChanged();
                            }

                        }

                }, throwable -> {
                        // A failed fetch only logs, which leaves the map and the outer list as
                        // they were.
                        throwable.printStackTrace();
                        Log.d("APP_LOGS==", "EXCEPTION in fetchApplianceLogs" + Unit.INSTANCE);

                }));

    }

    /**
     * Picks a container id depending on whether the host HomeActivity reports isTab. A null
     * activity or a false flag both pick R.id.frame_layout_main, and a host of another Activity
     * type fails the cast.
     */
    private final int getFrameRes() {
        HomeActivity activity = (HomeActivity) this.getActivity();
        Boolean isTab = activity != null ? activity.isTab() : null;
        return isTab != null && isTab ? 2131428232 : R.id.frame_layout_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public DisplayAppLogsFragment() {
        super();

        // Both collections exist from construction, so getMDisplayMap and MainAdapter.getItemCount
        // never see null, even before onViewCreated replaces them.
        this.mDisplayMap = new TreeMap<>();
        this.mDateRecyclerViewList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_logs_display_layout, container, false);
        this.setHasOptionsMenu(true);
        // Registering a listener, even an empty one, makes the root view clickable, so taps on it
        // are consumed here rather than reaching views layered behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
            }
        });
        return view;
    }

    /**
     * Fades the given view from fully transparent to opaque over 500 ms.
     */
    public final void setFadeAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        view.startAnimation(animation);
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = this.getActivity();
        if (activity != null) {
            // Restores the settings title when leaving; onResume sets the log title again when the
            // screen returns.
            activity.setTitle(this.getString(R.string.bottom_settings));
        }

    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending fetch but keeps the container usable, so a recreated view can
        // add new subscriptions to it.
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item may be absent from this menu, hence the null check before hiding it.
        MenuItem item = menu.findItem(R.id.force_local_apply_item);
        if (item != null) {
            item.setVisible(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.appliance_logs);
        }

    }

    /**
     * Maps a day string to the entries logged on that day, held in arrival order; sorting happens
     * only when MainAdapter binds the day.
     */
    private TreeMap<String, ArrayList<ApplianceLogsModel>> mDisplayMap;

    /**
     * Returns the live map, not a copy, so callers that modify it change what the adapters show.
     */
    public final TreeMap<String, ArrayList<ApplianceLogsModel>> getMDisplayMap() {
        return this.mDisplayMap;
    }

    public final void setMDisplayMap(TreeMap<String, ArrayList<ApplianceLogsModel>> mDisplayMap) {
        this.mDisplayMap = mDisplayMap;
    }

    /**
     * Day keys in the same order as mDisplayMap; MainAdapter uses a position in this list to find
     * both the header text and the day's entries.
     */
    private ArrayList<String> mDateRecyclerViewList;

    /**
     * Reformats a yyyy-MM-dd key as day of month, abbreviated month name and year, with the month
     * name taken from the default locale. A key in another shape throws the ParseException
     * unchecked through rethrow.
     */
    private final String getDisplayDate(String dataKey) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date = inputFormat.parse(dataKey);
            String outputDateStr = outputFormat.format(date);
            Log.d("APP_LOGS", "outputDateStr = " + outputDateStr);
            return outputDateStr;
        } catch (ParseException e) {
            throw rethrow(e);
        }
    }

    private final ArrayList<ApplianceLogsModel> getDataList(String dataKey) {
        // Every key in mDateRecyclerViewList was copied from this map, so a lookup only fails if
        // the two collections fall out of step.
        return Objects.requireNonNull(this.getMDisplayMap().get(dataKey));
    }

    /**
     * Attaches the outer adapter before any fetch starts, so the fetch callback finds it and can
     * notify it. Without arguments nothing is fetched and the list stays empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            dbManager = new DatabaseManager(Objects.requireNonNull(getContext()));
            ((RecyclerView) this.getView().findViewById(R.id.main_recycler_view)).setAdapter(new MainAdapter());
            ((RecyclerView) this.getView().findViewById(R.id.main_recycler_view)).setLayoutManager(new LinearLayoutManager(this.getContext()));
            if (this.getArguments() != null) {
                Bundle arguments = this.getArguments();
                String option = arguments != null ? arguments.getString("option") : null;
                Log.d("APP_LOGS==", "optionSelected==" + option);
                // Fresh collections for this view, which fetchApplianceLogs then appends to.
                this.mDisplayMap = new TreeMap<>();
                this.mDateRecyclerViewList = new ArrayList<>();
                if (Objects.equals(option, "RECORD_OF_LAST")) {
                    Bundle recordArguments = this.getArguments();
                    String record;
                    if (recordArguments != null) {
                        record = recordArguments.getString("record");
                    } else {
                        record = null;
                    }

                    // The record label must be one of the presets in calculateDate, and it also
                    // appears verbatim in the caption below.
                    Objects.requireNonNull(record);
                    this.calculateDate(record);

                    TextView txt = (TextView) this.getView().findViewById(R.id.txt);
                    txt.setText(this.getResources().getString(R.string.showing_usage_of, record));
                } else if (Objects.equals(option, "DATE")) {
                    Bundle dateArguments = this.getArguments();
                    String startDate;
                    if (dateArguments != null) {
                        startDate = dateArguments.getString("startDate");
                    } else {
                        startDate = null;
                    }

                    dateArguments = this.getArguments();
                    String endDate;
                    if (dateArguments != null) {
                        endDate = dateArguments.getString("endDate");
                    } else {
                        endDate = null;
                    }

                    Log.d("APP_LOGS==", "startdate  in display== " + startDate);
                    // Both dates must follow the pattern parsed below. The fetch starts first, so
                    // a parse failure is thrown after the query is already running.
                    Objects.requireNonNull(startDate);
                    Objects.requireNonNull(endDate);
                    this.fetchApplianceLogs(startDate, endDate);
                    // The caption uses month-first order, while the day headers from
                    // getDisplayDate put the day first.
                    SimpleDateFormat outPutDateFormat = new SimpleDateFormat("MMM dd yyyy");
                    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
                    Date fromDate = inputDateFormat.parse(startDate);
                    String displayStartDate = outPutDateFormat.format(fromDate);
                    Date toDate = inputDateFormat.parse(endDate);
                    String displayEndDate = outPutDateFormat.format(toDate);
                    Log.d("APP_LOGS==", "startdate  to display== " + displayStartDate + " end date in display ==" +
                            displayEndDate);
                    TextView txt = (TextView) this.getView().findViewById(R.id.txt);
                    txt.setText(this.getResources().getString(R.string.showing_usage_from, displayStartDate, displayEndDate));
                }
            }
        } catch (ParseException e) {
            // ParseException is checked, and onViewCreated cannot declare it, so it leaves as an
            // unchecked throw.
            throw rethrow(e);
        }

    }

    // Throws a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception object is thrown unchanged. The
        // RuntimeException return type is never produced and only lets callers write throw
        // rethrow(e) so the compiler sees that branch end.
        throw (T) thrown;
    }

    /**
     * Lists one day's entries inside a MainAdapter row. Its list comes from MainAdapter after
     * sorting by event time.
     */
    public final class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
        private ArrayList<ApplianceLogsModel> dataList;

        public final ArrayList<ApplianceLogsModel> getDataList() {
            return this.dataList;
        }

        public final void setDataList(ArrayList<ApplianceLogsModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            Log.d("APP_LOGS", "dataList.size==" + this.dataList.size());
            return this.dataList.size();
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {
            // Every call below reads the entry at the same position, so the holder shows one
            // consistent entry.
            String timeLog = "time == " + (this.dataList.get(position)).getEventTime();
            Log.d("APP_LOGS", timeLog);
            TextView timeText = (TextView) holder.itemView.findViewById(R.id.time_text);
            timeText.setText((this.dataList.get(position)).getEventTime());
            StringBuilder sb;
            // When the target is "NA", the name and room are looked up locally from the appliance
            // id. When both the target and the id are "NA", the log text is cleared on this bind.
            if(Objects.equals(dataList.get(position).getActionTarget(), "NA")) {
                if(!Objects.equals(dataList.get(position).getApplianceId(), "NA")) {
                    // Both lookups go through dbManager by appliance id, with the room found
                    // through its room id.
                    String applianceName=dbManager.getApplianceName(dataList.get(position).getApplianceId());
                    String roomName=dbManager.getRoomNameFromRoomId( dbManager.getRoomIdFromApplianceId(dataList.get(position).getApplianceId()));
                    sb=new StringBuilder();
                    sb.append(dataList.get(position).getActionBy());
                    sb.append(", ");
                    sb.append(dataList.get(position).getAction()+" " );
                    // The text is parsed as HTML, so it renders as who, the action, then the
                    // appliance and room in italics.
                    sb.append("<i>").append(applianceName).append(", "+roomName).append("</i>");
                    TextView tv=(TextView)holder.itemView.findViewById(R.id.log_text);
                    tv.setText(HtmlCompat.fromHtml(( sb.toString()), HtmlCompat.FROM_HTML_MODE_COMPACT));

                }
                else {
                    ((TextView)holder.itemView.findViewById(R.id.log_text)).setText("");
                }
            }
            else {
                // With a named target, the text is who, the action, then the target in italics.
                sb=new StringBuilder();
                sb.append(dataList.get(position).getActionBy());
                sb.append(", ");
                sb.append(dataList.get(position).getAction());
                sb.append(" ");
                sb.append("<i>").append(dataList.get(position).getActionTarget()).append("</i>");
                TextView tv=(TextView)holder.itemView.findViewById(R.id.log_text);
                tv.setText(HtmlCompat.fromHtml(( sb.toString()), HtmlCompat.FROM_HTML_MODE_COMPACT));

            }

            // Hides the divider under the last entry only. VISIBLE has to be set in the other
            // branch too, because a recycled holder that was last may now sit in the middle.
            int len =dataList.size();
            if(position==len -1)
            {
                holder.itemView.findViewById(R.id.div).setVisibility(View.GONE);
            }
            else
            {
                holder.itemView.findViewById(R.id.div).setVisibility(View.VISIBLE);
            }

        }

        @Override
        public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching, so the RecyclerView manages adding the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_log_display_data_item, parent, false);
            return new DataAdapter.ViewHolder(view);
        }

        public DataAdapter(ArrayList<ApplianceLogsModel> dataList) {
            super();
            this.dataList = dataList;
        }

        public final class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Renders one row per day key, each holding a date header and a nested list of that day's
     * entries.
     */
    public final class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // Reads the fragment's current list on each call, so replacing the list in
            // onViewCreated takes effect on the next layout.
            return mDateRecyclerViewList.size();
        }

        @Override
        public void onBindViewHolder(MainAdapter.ViewHolder holder, int position) {
            String dateKey = mDateRecyclerViewList.get(position);
            String dateStr = getDisplayDate(dateKey);
            TextView dateText = (TextView) holder.itemView.findViewById(R.id.date_text);
            dateText.setText(dateStr);
            String dataKey = mDateRecyclerViewList.get(position);
            ArrayList<ApplianceLogsModel> dataList = getDataList(dataKey);
            // Sorting compares event times as strings, so the order is chronological only while
            // times share one zero-padded width. Kotlin's compareValues puts a null time before
            // any other. sortedWith returns a new list, which leaves the list stored in
            // mDisplayMap unsorted.
            if (dataList.size() > 1) {
                //region :: sort data on event time
                dataList = (ArrayList<ApplianceLogsModel>) CollectionsKt.toMutableList(CollectionsKt.sortedWith(dataList, new Comparator<ApplianceLogsModel>() {
                    @Override
                    public final int compare(ApplianceLogsModel first, ApplianceLogsModel second) {
                        return ComparisonsKt.compareValues(first.getEventTime(), second.getEventTime());
                    }
                }));
                //endregion :: sort data on event time
            }

            ((RecyclerView) holder.itemView.findViewById(R.id.data_recycler_view)).setAdapter(new DataAdapter(dataList));
            ((RecyclerView) holder.itemView.findViewById(R.id.data_recycler_view)).setLayoutManager(new LinearLayoutManager(getContext()));
            RecyclerView.Adapter adapter = ((RecyclerView) holder.itemView.findViewById(R.id.data_recycler_view)).getAdapter();
            if ((adapter != null)) {
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public MainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the day header row that holds the date text and the nested list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_log_display_header_item, parent, false);
            return new MainAdapter.ViewHolder(view);
        }

        public final class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

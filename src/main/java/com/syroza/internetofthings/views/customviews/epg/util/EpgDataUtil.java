/*
 * Builds the per-channel event lists that an EPG grid shows for one day, keyed by channel in
 * database order. Both public entry points pick channels from DatabaseManager by brand and
 * category and skip repeated channel names. They then pass each channel's programs through
 * createEvents, which inserts filler events for gaps and pins the day's first and last programs to
 * midnight and 23:59. Programs come from the database guide, or from createProgramList's 24 hourly
 * slots for mock data or when the guide has none. createEvents writes the adjusted times back into
 * the ProgramModel objects it receives, so a list reused across channels keeps those edits.
 */
package com.syroza.internetofthings.views.customviews.epg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ChannelData;
import com.syroza.internetofthings.models.ProgramModel;
import com.syroza.internetofthings.utility.ArrayUtilKt;
import com.syroza.internetofthings.utility.DateTimeUtil;
import com.syroza.internetofthings.views.customviews.epg.model.EPGChannel;
import com.syroza.internetofthings.views.customviews.epg.model.EPGEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EpgDataUtil {

    /**
     * Sole instance, created in the static block at the end; createProgramList also reaches
     * convertTimeTo24HrsFormat through it.
     */
    public static final EpgDataUtil INSTANCE;

    private EpgDataUtil() {
    }

    /**
     * Turns one channel's programs into EPG events, one per program plus fillers, and changes the
     * ProgramModel objects in place; an empty input gives an empty list.
     */
    @SuppressLint({"SimpleDateFormat"})
    private final ArrayList<EPGEvent> createEvents(ArrayList<ProgramModel> listOfPrograms, String dateToDisplay, Context ctx) {
        ArrayList daysLastTime = new ArrayList();
        // Index of the current program, used to find its predecessor and to spot the first and
        // last entries.
        int i = 0;
        Iterator iterator = listOfPrograms.iterator();

        while (true) {
            while (iterator.hasNext()) {
                ProgramModel program = (ProgramModel) iterator.next();
                if (i != 0) {
                    // Fill the gap between the previous program's end and this program's start
                    if (!Intrinsics.areEqual(program.getMStartTime(), listOfPrograms.get(i - 1).getMEndTime())) {
                        // The times are compared as text, so any difference in the strings counts
                        // as a gap; the filler runs from the previous end to this start, both
                        // converted by DateTimeUtil. A previous end of 12:00 AM has already been
                        // rewritten to 11:59 PM by then, so it always mismatches.
                        long start = (new DateTimeUtil()).getTimeInMilliseconds(listOfPrograms.get(i - 1).getMEndTime());
                        long end = (new DateTimeUtil()).getTimeInMilliseconds(listOfPrograms.get(i).getMStartTime());
                        daysLastTime.add(new EPGEvent(start, end, "Info Unavailable", "Info Unavailable.", program.getMChannelName(), program.getUrl(), program.getGenre()));
                    }
                }

                // For a first program not starting at midnight: if its start text holds PM, its
                // start is moved to 00:00 of dateToDisplay; if it holds AM, a filler event covers
                // midnight up to its start. Text with neither marker is left as is.
                if (i == 0 && !Intrinsics.areEqual(program.getMStartTime(), "12:00 AM")) {
                    if (StringsKt.contains(program.getMStartTime(), "PM", false)) {
                        program.setMStartTime("12:00 AM");
                        program.setMStartMili(getTimeInMilliseconds(dateToDisplay, 0, 0));
                    } else if (StringsKt.contains(program.getMStartTime(), "AM", false)) {
                        String infoUnavailable = ctx.getResources().getString(R.string.epg_info_unavailable);
                        daysLastTime.add(new EPGEvent(getTimeInMilliseconds(dateToDisplay, 0, 0), program.getMStartMili(), infoUnavailable, infoUnavailable, program.getMChannelName(), program.getUrl(), program.getGenre()));
                    }
                }
                // The last program ends at 23:59 of dateToDisplay unless its end text is 12:00 AM,
                // while its label reads 11:58 PM. A createProgramList list ends at 11:59 PM, so
                // its last slot is rewritten this way.
                if (i == listOfPrograms.size() - 1 && !Intrinsics.areEqual(program.getMEndTime(), "12:00 AM")) {
                    program.setMEndTime("11:58 PM");
                    program.setMEndMili(getTimeInMilliseconds(dateToDisplay, 23, 59));
                }
                // Any program ending at 12:00 AM, last or not, is capped at 23:59 of
                // dateToDisplay.
                if (Intrinsics.areEqual(program.getMEndTime(), "12:00 AM")) {
                    program.setMEndTime("11:59 PM");
                    Log.d("__EPGDATAUTIL", "ProgramDate : " + program.getMProgramDate());
                    program.setMEndMili(getTimeInMilliseconds(dateToDisplay, 23, 59));
                }
                daysLastTime.add(new EPGEvent(program.getMStartMili(), program.getMEndMili(), program.getMProgramName(), program.getMSynopsis(), program.getMChannelName(), program.getUrl(), program.getGenre()));
                i += 1;
            }
            return daysLastTime;
        }
    }

    private ArrayList<ProgramModel> createProgramList(String dateToDisplay, String channelName) {
        // 25 boundaries give 24 one-hour slots, with slot i running from time[i] to time[i+1]; the
        // final slot ends at 11:59 PM, keeping every slot within the same date.
        String[] time = new String[]{"12:00 AM", "01:00 AM", "02:00 AM", "03:00 AM", "04:00 AM", "05:00 AM", "06:00 AM", "07:00 AM", "08:00 AM", "09:00 AM", "10:00 AM", "11:00 AM", "12:00 PM", "01:00 PM", "02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM", "06:00 PM", "07:00 PM", "08:00 PM", "09:00 PM", "10:00 PM", "11:00 PM", "11:59 PM"};
        ArrayList programList = new ArrayList();

        int i = 0;
        // Starts from today at 00:00:00.000; each slot changes only the hour and minute, so
        // seconds and milliseconds stay zero.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // An empty dateToDisplay keeps today. Otherwise it must be day-month-year numbers split on
        // '-', with the month made zero-based for Calendar; fewer than three parts or non-numeric
        // text throws.
        if (dateToDisplay.length() > 0) {
            // Date is expected as day-month-year
            List date = StringsKt.split(dateToDisplay, new String[]{"-"}, false, 0);
            Log.d("DateArraySplitting", "Date : " + dateToDisplay + " " + ArrayUtilKt.print(date));
            calendar.set(Calendar.DATE, Integer.parseInt((String) date.get(0)));
            calendar.set(Calendar.MONTH, Integer.parseInt((String) date.get(1)) - 1);
            calendar.set(Calendar.YEAR, Integer.parseInt((String) date.get(2)));
        }

        while (i < 24) {
            ProgramModel program = new ProgramModel();
            program.setMStartTime(time[i]);
            program.setMEndTime(time[i + 1]);
            // Name and synopsis both carry the caller's label, such as a title or Info
            // Unavailable.
            program.setMProgramName(channelName);
            program.setMSynopsis(channelName);
            EpgDataUtil util = INSTANCE;
            // For slot 13, "01:00 PM" gives (13, 0) for the start and "02:00 PM" gives (14, 0) for
            // the end, both on the same calendar date.
            Pair<Integer, Integer> temp = util.convertTimeTo24HrsFormat(program.getMStartTime());
            int hour = temp.getFirst().intValue();
            int minute = temp.getSecond().intValue();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            program.setMStartMili(calendar.getTimeInMillis());
            temp = util.convertTimeTo24HrsFormat(program.getMEndTime());
            hour = temp.getFirst().intValue();
            minute = temp.getSecond().intValue();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            program.setMEndMili(calendar.getTimeInMillis());
            programList.add(program);
            i += 1;
        }
        return programList;
    }

    /**
     * Returns epoch milliseconds for hours:mins:00.000 in the default time zone, on dateToDisplay
     * or, when it is empty, on the current date; dates are parsed as in createProgramList.
     */
    private long getTimeInMilliseconds(String dateToDisplay, int hours, int mins) {
        Calendar calendar = Calendar.getInstance();
        if (dateToDisplay.length() > 0) {
            List date = StringsKt.split(dateToDisplay, new char[]{'-'}, false, 0);
            calendar.set(Calendar.DATE, Integer.parseInt((String) date.get(0)));
            calendar.set(Calendar.MONTH, Integer.parseInt((String) date.get(1)) - 1);
            calendar.set(Calendar.YEAR, Integer.parseInt((String) date.get(2)));
        }
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Pads to two digits and parses back, so a non-negative value comes out unchanged; 7 becomes
     * "07" and then 7.
     */
    private int convertDate(int hour) {
        String temp = hour >= 10 ? String.valueOf(hour) : "0" + hour;
        return Integer.parseInt(temp);
    }

    // Parses a time in "hh:mm AM/PM" form into 24-hour (hour, minute)
    private Pair<Integer, Integer> convertTimeTo24HrsFormat(String time) {
        // Reads fixed character positions, so the input must be at least 8 characters in exact
        // hh:mm AM/PM layout, or indexing or parsing throws.
        String hours = "" + time.charAt(0) + time.charAt(1);
        String mins = "" + time.charAt(3) + time.charAt(4);
        String amPm = "" + time.charAt(6) + time.charAt(7);
        int hour = Integer.parseInt(hours);
        // 12 AM maps to 0, 12 PM stays 12, other PM hours gain 12 and other AM hours are kept:
        // 12:00 AM gives 0, 01:00 PM gives 13 and 11:59 PM gives (23, 59).
        hour = Intrinsics.areEqual(amPm, "AM") && Integer.parseInt(hours) == 12 ? 0 : (Intrinsics.areEqual(amPm, "PM") && Integer.parseInt(hours) >= 12 ? hour : (!Intrinsics.areEqual(amPm, "PM") ? hour : hour + 12));
        return new Pair<Integer, Integer>(this.convertDate(hour), this.convertDate(Integer.parseInt(mins)));
    }

    /**
     * Gives every channel of brand and cat the same 24 hourly placeholder events, each named after
     * title.
     */
    public final Map<EPGChannel, List<EPGEvent>> getMockData(Context context, String cat, String brand, String title, String dateToDisplay) {
        DatabaseManager dbManager = new DatabaseManager(context);
        boolean checkHDAvail = dbManager.checkIfHDPresentInDthChannelTable(brand);
        // The display-based query is used only when cat is HD and the brand has HD channels; every
        // other case uses the category query.
        ArrayList<ChannelData> channelList = Intrinsics.areEqual(cat, "HD") && checkHDAvail ? dbManager.getDthChannelDataAsPerDisplayAndBrand(brand, cat) : dbManager.getDthChannelDataAsPerCategoryAndBrand(brand, cat);
        // LinkedHashMap keeps channels in the order the database returned them.
        Map eventMap = (Map) (new LinkedHashMap());
        ArrayList chNamesList = new ArrayList();
        // One list is shared by all channels; the first createEvents call edits its entries, and
        // later calls see the already adjusted times and produce the same events.
        ArrayList<ProgramModel> list = createProgramList(dateToDisplay, title);
        Iterator item = channelList.iterator();

        while (true) {
            while (item.hasNext()) {
                ChannelData channel = (ChannelData) item.next();

                // A channel repeating an earlier name is skipped, so the first row with that name
                // wins.
                if (!chNamesList.contains(channel.getDthChannelName())) {
                    Log.e("EPGDataUtil", "channelNumber : " + channel.getDthChannelNumber() + " | channelName : " + channel.getDthChannelName());
                    eventMap.put(new EPGChannel(channel.getDthChannelName(), channel.getDthChannelNumber()), createEvents(list, dateToDisplay, context));
                    chNamesList.add(channel.getDthChannelName());
                }
            }
            Log.e("chk==", "in getMockData() " + "size = " + chNamesList.size() + " chNamesList = " + chNamesList);
            return eventMap;
        }
    }

    /**
     * Same channel selection and duplicate skipping as getMockData, but each channel's programs
     * are read from the guide data for its name and dateToDisplay.
     */
    public final Map<EPGChannel, List<EPGEvent>> getEpgDataFromDb(Context context, String cat, String brand, String dateToDisplay) {
        DatabaseManager dbManager = new DatabaseManager(context);
        boolean checkHDAvail = dbManager.checkIfHDPresentInDthChannelTable(brand);
        ArrayList<ChannelData> channelList = Intrinsics.areEqual(cat, "HD") && checkHDAvail ? dbManager.getDthChannelDataAsPerDisplayAndBrand(brand, cat) : dbManager.getDthChannelDataAsPerCategoryAndBrand(brand, cat);
        Map eventMap = (Map) (new LinkedHashMap());
        ArrayList chNamesList = new ArrayList();
        Log.e("dth==epg", "in getEpgDataFromDb() channelList = " + channelList.size() + "  channelList = " + channelList);
        Iterator channelIterator = channelList.iterator();

        while (channelIterator.hasNext()) {
            ChannelData channel = (ChannelData) channelIterator.next();

            if (!chNamesList.contains(channel.getDthChannelName())) {
                ArrayList programList = dbManager.getChannelGuideDataFromCategory(channel.getDthChannelName(), dateToDisplay);
                // With no guide rows for the day, the channel falls back to 24 hourly Info
                // Unavailable slots, so it still gets a full day of events.
                if (programList.size() == 0)
                    programList = createProgramList(dateToDisplay, "Info Unavailable");
                Log.e("EPGDataUtil", "channelNumber : " + channel.getDthChannelNumber() + " | channelName : " + channel.getDthChannelName() + " programArrayList = " + programList.size());
                Map channelEvents = eventMap;
                EPGChannel epgChannel = new EPGChannel(channel.getDthChannelName(), channel.getDthChannelNumber());
                // Placeholders pass through createEvents too, so they get the same edge handling,
                // such as the last slot capped at 23:59.
                List events = createEvents(programList, dateToDisplay, context);

                channelEvents.put(epgChannel, events);

                chNamesList.add(channel.getDthChannelName());
            }
        }
        return eventMap;
    }

    static {
        // Runs once at class load, before any caller can read INSTANCE.
        EpgDataUtil instance = new EpgDataUtil();
        INSTANCE = instance;
    }
}

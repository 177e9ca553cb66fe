package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.DthProgramsDownloader;
import com.syroza.internetofthings.dynamodbMapper.ProgramMapper;
import com.syroza.internetofthings.models.MetaModel;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.EmailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/** One run of the TV-guide worker copies a Channel_guide day into the program table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvGuideDownloadTest {
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        // This is an assumption, not an assertion: without the dynamodb and cognito settings the
        // test is skipped. It comes first, so no store is opened for a skipped test.
        CloudTestSupport.assumeStandIns();
        // DatabaseHelper keeps its instance for the whole process, so without this reset a test
        // would see rows left by an earlier one.
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Per the fixture's note, this loads native-lib, and it must run before the
        // DatabaseManager is built.
        new EmailUtil().emailFormat();
        db = new DatabaseManager(app);
        Profile profile = new Profile();
        profile.setEmail("viewer@example.com");
        db.upsertProfileData(profile);
    }

    @After
    public void tearDown() throws Exception {
        // This closes this test's store, so the next test class does not reuse it.
        CloudTestSupport.forgetDatabase();
    }

    private static ProgramMapper.Shows show(String name, String start, String end) {
        ProgramMapper.Shows show = new ProgramMapper.Shows();
        show.setProgram_name(name);
        show.setStart_time(start);
        show.setEnd_time(end);
        show.setSynopsis(name + " synopsis");
        return show;
    }

    private ListenableWorker.Result runWorker(String date) {
        // The input names one date, with startDate 0 as its index.
        // workerFillsProgramTableForTheDay expects startDate 1 in the output after that date is
        // handled.
        Data input = new Data.Builder()
                .putStringArray("programDate", new String[]{date})
                .putInt("startDate", 0)
                .build();
        // The executor is Runnable::run and doWork is called directly, so the worker finishes on
        // the test thread before runWorker returns.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        return new DthProgramsDownloader(app, params).doWork();
    }

    private static long at(int day, int month, int year, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so December (12) becomes 11. MILLISECOND is not reset here,
        // but each query time falls inside a show.
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void workerFillsProgramTableForTheDay() {
        // The metadata row has the same category, 53, as the guide row saved below.
        db.insertUpdateDthMetaData(new MetaModel("16-12-2026", "18-12-2026", "00:00", "23:59", "53"), "16-12-2026");
        ProgramMapper.Channels channel = new ProgramMapper.Channels();
        channel.setChannelName("News 24");
        channel.setShows(Arrays.asList(show("Morning Brief", "09:00 AM", "10:30 AM"), show("Late Talk", "11:00 PM", "11:45 PM")));
        ProgramMapper.Data data = new ProgramMapper.Data();
        data.setChannelsList(Collections.singletonList(channel));
        ProgramMapper row = new ProgramMapper();
        row.setDate("16-12-2026");
        row.setCategory(53);
        row.setData(data);
        CloudTestSupport.mapper(app).save(row);

        ListenableWorker.Result result = runWorker("16-12-2026");

        assertTrue(result instanceof ListenableWorker.Result.Success);
        assertEquals(1, result.getOutputData().getInt("startDate", -1));
        // 09:30 falls inside 09:00 AM to 10:30 AM, and 23:10 falls inside 11:00 PM to 11:45 PM.
        // Both lookups pass only if the worker reads AM and PM correctly.
        assertEquals("Morning Brief", db.getProgramData("News 24", at(16, 12, 2026, 9, 30)).getMProgramName());
        assertEquals("Late Talk", db.getProgramData("News 24", at(16, 12, 2026, 23, 10)).getMProgramName());
    }

    private void saveDay(String date, ProgramMapper.Channels... channels) {
        db.insertUpdateDthMetaData(new MetaModel(date, date, "00:00", "23:59", "53"), date);
        ProgramMapper.Data data = new ProgramMapper.Data();
        data.setChannelsList(Arrays.asList(channels));
        ProgramMapper row = new ProgramMapper();
        row.setDate(date);
        row.setCategory(53);
        row.setData(data);
        CloudTestSupport.mapper(app).save(row);
    }

    @Test
    public void showRunningPastMidnightIsOnAirBeforeMidnight() {
        ProgramMapper.Channels channel = new ProgramMapper.Channels();
        channel.setChannelName("Movies Plus");
        // The end time, 12:30 AM, is earlier on the clock than the 11:30 PM start.
        channel.setShows(Collections.singletonList(show("Night Film", "11:30 PM", "12:30 AM")));
        saveDay("20-12-2026", channel);

        assertTrue(runWorker("20-12-2026") instanceof ListenableWorker.Result.Success);
        // The query time, 23:45, is on the same date, after the start and before midnight.
        assertEquals("Night Film", db.getProgramData("Movies Plus", at(20, 12, 2026, 23, 45)).getMProgramName());
    }

    @Test
    public void channelWithoutNameDoesNotFailTheDay() {
        // The channel with no name comes first, so storing the named channel after it shows the
        // day still completes.
        ProgramMapper.Channels unnamed = new ProgramMapper.Channels();
        unnamed.setShows(Collections.singletonList(show("Filler", "08:00 AM", "09:00 AM")));
        ProgramMapper.Channels named = new ProgramMapper.Channels();
        named.setChannelName("Kids One");
        named.setShows(Collections.singletonList(show("Cartoons", "08:00 AM", "09:00 AM")));
        saveDay("21-12-2026", unnamed, named);

        assertTrue(runWorker("21-12-2026") instanceof ListenableWorker.Result.Success);
        assertEquals("Cartoons", db.getProgramData("Kids One", at(21, 12, 2026, 8, 30)).getMProgramName());
    }

    @Test
    public void dayWithoutGuideMetadataFails() {
        // Neither metadata nor a guide row exists for this date, and the worker returns plain
        // failure with empty output data.
        assertEquals(ListenableWorker.Result.failure(), runWorker("17-12-2026"));
    }
}

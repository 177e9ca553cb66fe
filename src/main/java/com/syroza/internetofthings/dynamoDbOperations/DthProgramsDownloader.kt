/*
 * Downloads one day of the DTH program guide from DynamoDB as a WorkManager job and stores it
 * through DatabaseManager. doWork reads the date list, the index of the day to fetch and the
 * isThirdDay switch. fetchPrograms then loads one ProgramMapper record per guide category for that
 * date, turns each channel's shows into ProgramModel rows with start and end times in epoch
 * milliseconds, and inserts them category by category while updating DthDownloadProgressManager. A
 * per-day status flag, whose column getColumnName picks, is set to 2 while running, 0 when done
 * and 999 on failure.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ProgramMapper
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.utility.dth_download.DthDownloadProgressManager
import com.syroza.internetofthings.utility.print
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.SECOND
import java.util.Calendar.YEAR
import java.util.concurrent.TimeUnit

class DthProgramsDownloader(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val databaseManager = DatabaseManager(context.applicationContext)
    /**
     * Category being processed, kept only so the exception logs in doWork can name it; it stays 0
     * if the failure comes before the first channel.
     */
    private var tempCategory=0
    /**
     * Pads to two digits: 7 gives "07", 12 stays "12".
     */
    private fun convertDate(pVal: Int): String {
        return if (pVal < 10) {
            "0$pVal"
        } else {
            "" + pVal
        }
    }

    /**
     * Expects the fixed layout "hh:mm AM": hour at positions 0-1, minutes at 3-4 and marker at
     * 6-7. A shorter string or non-digits throws, failing the whole day through doWork. "12:30 AM"
     * gives "00:30", "01:05 PM" gives "13:05" and "12:10 PM" stays "12:10". A marker other than
     * exactly "AM" or "PM" leaves the hour as it is.
     */
    private fun convertTimeTo24HrsFormat(time: String): String {
        val amPm = time[6].toString() + "" + time[7]
        val hourString = time[0].toString() + "" + time[1]
        val minutes = time[3].toString() + "" + time[4]
        var hourInInt = hourString.toInt()
        if (amPm == "AM") {
            if (hourString.toInt() == 12) {
                hourInInt = 0
            }
        } else if (amPm == "PM") {
            if (hourString.toInt() < 12) {
                hourInInt = hourString.toInt() + 12
            }
        }
        return convertDate(hourInInt.toInt()) + ":" + convertDate(minutes.toInt())
    }

    /**
     * Builds epoch milliseconds in the device time zone from a "dd-MM-yyyy" date and an "HH:mm"
     * time. An empty date keeps today's date. The month in the string is 1-based while Calendar's
     * is 0-based, so a month field of 3 sets MONTH to 2.
     */
    private fun getTimeInLong(date: String, mtime: String): Long {
        val timeArray = mtime.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
        val calendar = Calendar.getInstance()
        if (date.isNotEmpty()) {
            val DateArray=date.split("-")
            Log.d("dth==","DateArray : ${DateArray.print()}")
            calendar.set(DAY_OF_MONTH, DateArray[0].toInt())
            calendar.set(MONTH, DateArray[1].toInt() - 1)
            calendar.set(YEAR, DateArray[2].toInt())
        }
        calendar.set(HOUR_OF_DAY, timeArray[0].toInt())
        calendar.set(MINUTE, timeArray[1].toInt())
        calendar.set(SECOND, 0)
        return calendar.timeInMillis
    }

    @SuppressLint("SimpleDateFormat")
    override fun doWork(): Result {

        // programDate and startDate are the keys fetchPrograms writes to its output. A null date
        // array fails at once and, unlike the other failures, sets no status flag.
        val dateArray = inputData.getStringArray("programDate")
        val currentIndex = inputData.getInt("startDate", 0)
        val isThirdDay = inputData.getBoolean("isThirdDay", false)
        Log.e("dth==", "in DthProgramsDownloader() DateArray : ${dateArray?.print()} currentIndex $currentIndex")

        if (dateArray == null){
            return Result.failure()
        } else {
            // Any exception from fetchPrograms marks the day with 999 and fails the job, for
            // example a null show field, a failed cast or missing metadata. doWork removes no rows
            // that earlier categories already inserted.
            try {
                return fetchPrograms(dateArray, currentIndex, isThirdDay)
            }catch (e: DynamoDBMappingException) {
                databaseManager.upsertDthDownloadStatusDayFlag(getColumnName(currentIndex,isThirdDay),999)
                Log.e("EXCEPTION==","in DthProgramsDownloader() DynamoDBMappingException in FetchProgramData().. category = ${tempCategory}")
                e.printStackTrace()
            }catch (e: Exception) {
                databaseManager.upsertDthDownloadStatusDayFlag(getColumnName(currentIndex,isThirdDay),999)
                Log.e("EXCEPTION==","in DthProgramsDownloader()  Exception in FetchProgramData().. catgory = ${tempCategory}")
                e.printStackTrace()
            }
            return Result.failure()
        }

    }


    private fun fetchPrograms(dateArray: Array<String>, currentIndex: Int, isThirdDay: Boolean): Result {
        databaseManager.deleteHalfDownloadedProgramData()
        Log.e("dth==", "PROGRAM DATA DOWNLOADING STARTED ${dateArray[currentIndex]} ")
        databaseManager.upsertDthDownloadStatusDayFlag(getColumnName(currentIndex,isThirdDay),2)
        var currProgress = 0
        val objectCreationMethod = Manager.objectCreationMethod()
        // The cast throws if getCredentials returns another provider type, which doWork turns into
        // a failure.
        val cachingCredentialsProvider=objectCreationMethod.getCredentials(context) as CognitoCachingCredentialsProvider
        val dynamoDBMapper = objectCreationMethod.initDynamoClient(cachingCredentialsProvider)
        // Categories are the comma-separated guide_categories of the stored metadata. With no
        // metadata row the !! throws, and a non-numeric entry throws in toInt.
        val categories = databaseManager.getDthMetaData()!!.guide_categories.split(",")
        Log.e("dth==", "in DthProgramsDownloader()  categories " + categories.toString() + " ")
        // One load per category, with the date string as hash key and the category number as range
        // key. A missing record is only logged, and progress is not updated for it.
        categories.forEachIndexed { index, category ->
            val programResponse = dynamoDBMapper.load(ProgramMapper::class.java, dateArray[currentIndex], category.toInt())
            if (programResponse == null){
                Log.e("dth==","program is NULL category = ${category.toInt()}")
            } else {
                val programResponseData = programResponse.data

                if (programResponseData != null){
                    val programsList = programResponseData.channelsList

                    if (programsList != null && programsList.isNotEmpty()) {
                        var channelName: String?
                        val tempChannelName = ArrayList<String?>()
                        var mLiveChannelPrograms: ArrayList<ProgramModel>
                        val mAllChannelPrograms: HashMap<String, ArrayList<ProgramModel>> = HashMap()

                        for (channelData in programsList) {
                            // Only the first entry for each channel name within this category's
                            // response is used; later duplicates are logged and skipped.
                            if (!tempChannelName.contains(channelData.channelName)) {
                                // A null channel name is kept as "", like the models; its shows
                                // are not inserted, since no channel is listed under "".
                                channelName = channelData.channelName ?: ""
                                tempChannelName.add(channelName)
                                val channelListPrograms = channelData.shows
                                mLiveChannelPrograms = ArrayList()
                                tempCategory=category.toInt()
                                if (channelListPrograms != null && channelListPrograms.isNotEmpty()) {
                                    for (ch in channelListPrograms) {
                                        val programModel = ProgramModel()
                                        // Date and category are taken from the loaded record, and
                                        // each cast throws if its value is null.
                                        programModel.mProgramDate = programResponse.date as String
                                        programModel.mCategory = programResponse.category as Int
                                        programModel.mChannelName = channelName
                                        // A null in any of these fields throws and fails the whole
                                        // day, not just this show.
                                        programModel.mProgramName = ch.program_name!!
                                        programModel.mStartTime = ch.start_time!!
                                        programModel.mEndTime = ch.end_time!!

                                        programModel.mSynopsis = ch.synopsis!!
                                        val mtimeStart = convertTimeTo24HrsFormat(ch.start_time!!)
                                        val mtimeEnd = convertTimeTo24HrsFormat(ch.end_time!!)

                                        programModel.mStartMili = getTimeInLong(programModel.mProgramDate, mtimeStart)
                                        programModel.mEndMili = getTimeInLong(programModel.mProgramDate, mtimeEnd)
                                        // A show ending past midnight has an end earlier than its
                                        // start on the same date. For "11:30 PM" to "12:30 AM",
                                        // this gives 23:30 and 00:30, so the end moves one day on.
                                        if (programModel.mEndMili < programModel.mStartMili) {
                                            programModel.mEndMili += TimeUnit.DAYS.toMillis(1)
                                        }

                                        programModel.url = ch.epgImageURL ?: ""
                                        programModel.epgThumbnailImageURL = ch.epgThumbnailImageURL ?: ""
                                        programModel.genre = ch.genre ?: ""

                                        mLiveChannelPrograms.add(programModel)
                                    }
                                }
                                // A channel with no shows still gets an empty list under its name.
                                mAllChannelPrograms[channelName] = mLiveChannelPrograms
                            } else {
                                Log.d("ChannelDataDouble","ChannelName : ${channelData.channelName}")
                            }
                        }
                        val email = databaseManager.getEmail()

                        // With no stored email, all program data is wiped and the run fails. The
                        // status flag is set to 999 here.
                        if (email.isNotEmpty()){
                            // Each category is inserted as soon as it is parsed, so earlier
                            // categories stay stored if a later one throws.
                            databaseManager.insertProgramData(mAllChannelPrograms,programsList)
                        } else {
                            Log.e("dth==", "in DthProgramsDownloader() BREAK DOWNLOADING PROCESS AN CLEAR DTH PROGRAM TABLE BECAUSE currentEmail = $email")
                            databaseManager.clearAllDthProgramData()
                            databaseManager.upsertDthDownloadStatusDayFlag(getColumnName(currentIndex,isThirdDay),999)
                            return Result.failure()
                        }
                        // Progress comes from the day index and this category's position among all
                        // categories.
                        currProgress = DthDownloadProgressManager.calculateProgressFromDateAndCategory(currentIndex, dateArray, categories[index].toInt(),categories)
                        DthDownloadProgressManager.setCurrentProgress(currProgress)
                        Log.e("dth==", "in DthProgramsDownloader() currProgress = $currProgress")
                    }
                }
            }
        }
        // Reached only after every category has been tried. The flag goes to 0, then
        // deleteProgramWithDate and updateFlagForProgramWithDate run for this date, in that order.
        databaseManager.upsertDthDownloadStatusDayFlag(getColumnName(currentIndex,isThirdDay),0)
        databaseManager.deleteProgramWithDate(dateArray[currentIndex])
        databaseManager.updateFlagForProgramWithDate(dateArray[currentIndex])

        Log.e("dth==", "in DthProgramsDownloader() PROGRAM DATA DOWNLOADING COMPLETED ${dateArray[currentIndex]} ")
        // Output repeats the dates with startDate advanced by one, under the keys doWork reads;
        // isThirdDay is not passed on.
        return Result.success(workDataOf("programDate" to dateArray,"startDate" to currentIndex + 1))
    }

    /**
     * isThirdDay overrides the index and selects the third column. Index 0 maps to the first
     * column and 1 to the second; any other index, including a negative one, falls to the third.
     */
    private fun getColumnName(day: Int, isThirdDay: Boolean): String {
        val dayInInt = if (isThirdDay) { 2 } else { day }

        return when(dayInInt){
            0 -> "dthProgramDayOne"
            1 -> "dthProgramDayTwo"
            else -> "dthProgramDayThree"
        }
    }
}

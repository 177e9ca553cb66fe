/*
 * Downloads one day of channel programme schedules from DynamoDB into the local database and
 * tracks that day's download status. fetchDthProgramData maps the requested date to one of three
 * day slots using the stored start and end dates, then marks that slot as in progress. It loads
 * one record per category and turns each channel's shows into ProgramModel rows with start and end
 * times in epoch milliseconds. Rows are inserted per category, and progress is published after
 * each one. The slot's status column ends at 0 on success, or at 999 when there are no
 * credentials, no categories or any exception.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ProgramMapper
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.utility.dth_download.DthDownloadProgressManager

import java.util.Calendar

class FetchProgramData(var mContext: Context) {

    private var db: DatabaseManager = DatabaseManager(mContext)

    /**
     * Collects channel names seen across every call on this instance, without duplicates or nulls;
     * the list is never cleared.
     */
    private  val channelsArrList = ArrayList<String>()

    fun fetchDthProgramData(hashKeyDate: String, categoryArrList: List<String>?): String {


        // dthMetaData is read outside the try, so a null here throws to the caller instead of
        // returning "notExist".
        val dbMeta =
            db.dthMetaData

        // converting local date to index, to match it with the columns of the database as initially we are having date data in columns and dates are static columns.
        var dateInIndex = 0
        // Slot 0 is the stored start date and slot 2 the end date. Every other date, including one
        // outside that range, falls into slot 1. Example: a date equal to neither bound is tracked
        // in dthProgramDayTwo.
        if(hashKeyDate == dbMeta!!.start_date) {
            dateInIndex = 0
        } else if(hashKeyDate == dbMeta.end_date) {
            dateInIndex = 2
        } else
            dateInIndex = 1

        try {
            val manager = Manager.objectCreationMethod()
            val credentialsProvider = manager.getCredentials(mContext)
            Log.e("dth==", "Fetching program Data for date = " +hashKeyDate + " categoryArrList = "+ categoryArrList)

            if (credentialsProvider == null) {
                // Status 999 marks the day as failed or absent; the same value is written for an
                // empty category list and for any exception.
                db.upsertDthDownloadStatusDayFlag(getColumnName(dateInIndex), 999)
                return "notExist"
            }

            val dynamoDBMapper = manager.initDynamoClient(credentialsProvider as CognitoCachingCredentialsProvider)

            if (categoryArrList != null && !categoryArrList.isEmpty()) {
                // Status 2 marks the day as downloading until the loop finishes and 0 is written.
                db.upsertDthDownloadStatusDayFlag(getColumnName(dateInIndex), 2)
                for (i in categoryArrList.indices) {

                    // Each category string must parse as an integer range key. A non-numeric one
                    // throws and the whole day is flagged 999, while categories already inserted
                    // stay in the database.
                    val programMapper = dynamoDBMapper.load(
                        ProgramMapper::class.java,
                        hashKeyDate, Integer.parseInt(categoryArrList[i])
                    )
                    // A missing record, missing data or an empty channel list skips the category
                    // without inserting anything or updating progress.
                    if (programMapper != null) {
                        val programDate = programMapper.date
                        val program_category = programMapper.category
                        val rangeData = programMapper.data
                        if (rangeData != null) {
                            val channelsArrayList = rangeData.channelsList
                            // If two channels share a name, the later one's shows replace the
                            // earlier one's in this map, though the full channel list is still
                            // passed to the insert.
                            val channelHashMap =
                                HashMap<String, ArrayList<ProgramModel>>()
                            if (channelsArrayList != null && !channelsArrayList!!.isEmpty()) {
                                for (j in channelsArrayList!!.indices) {
                                    if (!channelsArrList.contains(channelsArrayList!![j].channelName) &&
                                        channelsArrayList!![j].channelName != null
                                    ) {
                                        channelsArrList.add(channelsArrayList!![j].channelName!!)
                                    }
                                    val channelName = channelsArrayList!![j].channelName
                                    val showsArrayList = channelsArrayList!![j].shows
                                    val modelArrList =
                                        ArrayList<ProgramModel>()
                                    if (showsArrayList != null && !showsArrayList.isEmpty()) {
                                        for (k in showsArrayList.indices) {
                                            val showsObj = showsArrayList[k]
                                            val model = ProgramModel()
                                            // programDate, program_name, start_time, end_time,
                                            // synopsis and genre are all required. A null in any
                                            // of them throws and ends the day with status 999.
                                            model.mProgramDate = programDate!!
                                            model.mCategory = program_category

                                            model.mChannelName = if (channelName == null) "" else channelName

                                            model.mProgramName = showsObj.program_name!!

                                            // Logs the offending show just before start_time!!
                                            // throws for it.
                                            if(showsObj.start_time == null ) {
                                                Log.e("dthData==", "channel =" + model.mChannelName + " date =" + programDate + " category =" + categoryArrList[i] +
                                                        " showName ="+showsObj.program_name + " startTime ="+showsObj.start_time + " endtime ="+showsObj.end_time)
                                            }

                                            val sTime =
                                                convertTimeTo24HrsFormat(showsObj.start_time!!)
                                            val eTime =
                                                convertTimeTo24HrsFormat(showsObj.end_time!!)

                                            model.mStartTime = showsObj.start_time!!
                                            model.mEndTime = showsObj.end_time!!
                                            model.mSynopsis = showsObj.synopsis!!
                                            model.mStartMili = getStartTimeInLong(programDate, sTime)
                                            model.mEndMili = getEndTimeInLong(programDate, eTime)
                                            // A show that crosses midnight, such as 11:30 PM to
                                            // 12:30 AM, gives 23:30 and 00:30 on the same date, so
                                            // the end is moved forward by 86,400,000 ms.
                                            if (model.mEndMili < model.mStartMili) {
                                                model.mEndMili += 24 * 60 * 60 * 1000L
                                            }

                                            model.url = showsObj.epgImageURL ?: ""
                                            model.epgThumbnailImageURL = showsObj.epgThumbnailImageURL ?: ""
                                            model.genre = showsObj.genre!!

                                            modelArrList.add(model)
                                        }
                                    }
                                    // A null channel name is stored under "", matching the models.
                                    channelHashMap.put(channelName ?: "", modelArrList)
                                }
                                // Runs once per category, after all of its channels are built.
                                db.insertProgramData(channelHashMap, channelsArrayList)
                                val currProg = DthDownloadProgressManager.calculateProgressFromDateAndCategory(dateInIndex, arrayOf(hashKeyDate), categoryArrList[i].toInt(), categoryArrList)
                                DthDownloadProgressManager.setCurrentProgress(currProg)
                                Log.e("dth==", "currProg = " + currProg)
                            }
                        }
                    }
                }
            } else {
                db.upsertDthDownloadStatusDayFlag(getColumnName(dateInIndex), 999)
                return "notExist"
            }
            // Reached only after every category has been processed without an exception.
            db.upsertDthDownloadStatusDayFlag(getColumnName(dateInIndex), 0)
        } catch (dynamoDBMappingException: DynamoDBMappingException) {
            db.upsertDthDownloadStatusDayFlag(getColumnName(dateInIndex), 999)
            Log.e("excep==", " DynamoDBMappingException in FetchProgramData()..")
            dynamoDBMappingException.printStackTrace()
            return "notExist"
        } catch (exception: Exception) {
            db.upsertDthDownloadStatusDayFlag(getColumnName(dateInIndex), 999)
            Log.e("excep==", " Exception in FetchProgramData()..")
            exception.printStackTrace()
            return "notExist"
        }

        return "OK"
    }

    /**
     * Reads fixed positions of a 12-hour string "hh:mm AA": characters 0-1 are the hours, 3-4 the
     * minutes and 6-7 the AM/PM marker. "12:15 AM" gives "00:15", "01:05 PM" gives "13:05", and
     * "12:30 PM" stays "12:30". A shorter string throws, and the day is flagged 999.
     */
    private fun convertTimeTo24HrsFormat(epochTime: String): String {


        var hrs: Int
        val hours = epochTime[0].toString() + "" + epochTime[1]
        val min = epochTime[3].toString() + "" + epochTime[4]
        val dayFraction = epochTime[6].toString() + "" + epochTime[7]

        hrs = Integer.parseInt(hours)

        if (dayFraction == "AM" && Integer.parseInt(hours) == 12) {
            hrs = 0
        } else if (dayFraction == "PM" && Integer.parseInt(hours) < 12) {
            hrs += 12
        }

        return convertDate(hrs) + ":" + convertDate(Integer.parseInt(min))
    }

    private fun convertDate(d: Int): String {
        // Zero-pads to two digits: 5 gives "05" and 10 stays "10".
        return if (d >= 10) d.toString() else "0$d"
    }

    // function to get the program start time value.
    private fun getStartTimeInLong(date: String, time: String): Long {
        // time is the "HH:mm" result of convertTimeTo24HrsFormat, so element 0 is the hour and
        // element 1 the minute.
        val timeDataArr = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The date part comes from programDate ("dd-MM-yyyy"), in the device time zone. For a
        // show from 11:30 PM to 12:30 AM the caller moves the end millis to the next day.
        val calendar = Calendar.getInstance()
        val dateArr = date.split("-")
        calendar.set(Calendar.DAY_OF_MONTH, dateArr[0].toInt())
        // Calendar months are zero-based, hence the minus one. Calendar resolves the set fields
        // only when getTime runs, so the order of these calls does not matter.
        calendar.set(Calendar.MONTH, dateArr[1].toInt() - 1)
        calendar.set(Calendar.YEAR, dateArr[2].toInt())
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeDataArr[0]))
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeDataArr[1]))
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.getTime().getTime()
    }

    // function to get the program end time value.
    private fun getEndTimeInLong(date: String, time: String): Long {
        // Uses the same computation as getStartTimeInLong. The result can fall before the start on
        // the same date, which the caller corrects by adding one day.
        val timeDataArr = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val calendar = Calendar.getInstance()
        val dateArr = date.split("-")
        calendar.set(Calendar.DAY_OF_MONTH, dateArr[0].toInt())
        calendar.set(Calendar.MONTH, dateArr[1].toInt() - 1)
        calendar.set(Calendar.YEAR, dateArr[2].toInt())
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeDataArr[0]))
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeDataArr[1]))
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.getTime().getTime()
    }

    /**
     * Maps the day slot from fetchDthProgramData to its status column; any index other than 0 or 1
     * goes to dthProgramDayThree.
     */
    private fun getColumnName(index: Int): String {
        return when(index) {
            0 -> "dthProgramDayOne"
            1 -> "dthProgramDayTwo"
            else -> "dthProgramDayThree"
        }
    }
}

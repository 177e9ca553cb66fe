/*
 * Fetches the DTH guide metadata record from DynamoDB, trims its date range to today and later,
 * and stores it locally. fetchMetaDataFromDydb loads the record under a fixed hash key and records
 * today's date as the download date. It then rebuilds start and end from the dates checkForOldDate
 * keeps and returns "ok". It returns "notExist" when the record is missing or any step throws.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.MetaDataMaper
import com.syroza.internetofthings.models.MetaModel
import com.syroza.internetofthings.utility.DateUtil
import com.syroza.internetofthings.utility.print
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FetchDthMetaData(var mContext: Context) {

    /**
     * Fixed hash key, used both for the DynamoDB load with range key 0 and as the key for the
     * local save.
     */
    private var hashKeyDate: String = "01-Jan-2001"
    private var db=DatabaseManager(mContext)

    fun fetchMetaDataFromDydb(): String {
        try {
            val manger = Manager.objectCreationMethod()
            val provider = manger.getCredentials(mContext) as CognitoCachingCredentialsProvider
            val client = manger.initDynamoClient(provider)
            val mapper = client.load(MetaDataMaper::class.java, hashKeyDate, 0)
            if (mapper != null) {
                val metaModel = MetaModel()
                // Each cast throws if its field is null, and the catch turns that into "notExist"
                // with nothing saved.
                metaModel.start_date = mapper.start_date as String
                metaModel.end_date = mapper.end_date as String
                metaModel.start_time = mapper.start_time as String
                metaModel.end_time = mapper.end_time as String
                metaModel.guide_categories = mapper.guide_categories as String

                Log.e("meta==", "meta response start =" + mapper.start_date +
                        " end =" + mapper.end_date + " startTime =" + mapper.start_time + " endTime =" + mapper.end_time +
                        " categories =" + mapper.guide_categories)

                val currentDate = getCurrentDate()
                // Stored before the date range is filtered, so it stays saved even if a later step
                // throws.
                db.upsertDthProgDataDownloadDate(currentDate)
                var dateArray = DateUtil.getDateArray(metaModel.start_date,metaModel.end_date)
                dateArray = checkForOldDate(dateArray,getCurrentDate())
                // If every date is in the past, the server's own start and end are saved
                // unchanged.
                if (dateArray.isNotEmpty()){
                    metaModel.start_date = dateArray.first()
                    metaModel.end_date = dateArray.last()
                }
                db.insertUpdateDthMetaData(metaModel, hashKeyDate)
            } else {
                return "notExist"
            }
        } catch (ex: DynamoDBMappingException) {
            ex.printStackTrace()
            Log.d("Exception", "DynamoDBMappingException : " + ex.localizedMessage)
            return "notExist"
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d("Exception", "Exception : " + ex.localizedMessage)
            return "notExist"
        }
        return "ok"
    }

    private fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        return getDateFormat().format(calendar.time).toString()
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateFormat(): SimpleDateFormat{
        // Numeric day-month-year, the same layout DthProgramsDownloader splits on "-".
        return SimpleDateFormat("dd-MM-yyyy")
    }

    /**
     * Drops each date that parses to a midnight before now, except today's. Today's date also
     * parses to a midnight before now, so the string comparison with currentDate is what keeps it.
     * An unparsable date throws ParseException, which the caller returns as "notExist".
     */
    private fun checkForOldDate(dateArr: Array<String>, currentDate: String): Array<String> {
        val finalDateArr=ArrayList<String>()
        finalDateArr.addAll(dateArr)
        val sdf = getDateFormat()
        val today = Date()

        for (servDate in dateArr){
            if (sdf.parse(servDate).before(today)){
                if (currentDate != servDate)
                    finalDateArr.remove(servDate)
            }
        }
        Log.e("dth==","FetchDthMetaData() checkForOldDate() dateArr = ${dateArr.print()}  finalDateArr = $finalDateArr")
        return finalDateArr.toTypedArray()
    }
}

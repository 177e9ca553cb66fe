/*
 * Service that starts a DTH program download as soon as it is created. It resets the shared
 * progress to zero, then fetches metadata with RxJava: the fetch runs on an IO thread and its
 * result is handled on the main thread. Unless the result is "notExist", the stored metadata's
 * start and end dates are expanded into a date list, which is trimmed and passed to
 * DthDataDownloadUtil. Stored program data is cleared first when today is not in that list.
 * Failures are only logged.
 */
package com.syroza.internetofthings.utility.dth_download

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchDthMetaData
import com.syroza.internetofthings.utility.DateUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable



class DthDownloaderService : Service() {

    /**
     * Binding is not supported; all work begins in onCreate.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("DthDownloadService", "onCreate")
        // Resetting here means progress for this run starts at 0 before any download step reports.
        DthDownloadProgressManager.setCurrentProgress(0)
        downloadDthMetaData(applicationContext)
    }

    @SuppressLint("CheckResult", "SimpleDateFormat")
    private fun downloadDthMetaData(context: Context?) {
        // Without a context, neither the database nor the fetch can be reached, so nothing is
        // started.
        if (context == null) {
            return
        }

        // fromCallable defers the fetch until subscription, and subscribeOn moves it to the IO
        // pool; because of observeOn, the database reads and clearing below run on the main
        // thread.
        Observable.fromCallable {
            FetchDthMetaData(context).fetchMetaDataFromDydb()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ meta ->
                Log.e("meta==", " meta response =" + meta)
                if (meta != "notExist") {
                    val database = DatabaseManager(context)
                    // A missing metadata row makes the !! throw a NullPointerException, which ends
                    // the handling here.
                    val userMetaData = database.getDthMetaData()!!
                    val start = userMetaData.start_date
                    val end = userMetaData.end_date
                    var dateArray: Array<String> = DateUtil.getDateArray(start, end)

                    // The last two dates are dropped: seven dates leave five, and lists of one or
                    // two dates are kept whole.
                    if (dateArray.size > 2) {
                        dateArray = dateArray.take(dateArray.size - 2).toTypedArray()
                    }

                    // Today is formatted as dd-MM-yyyy so it can be matched against the array
                    // entries by string equality.
                    val date = SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().time)
                    if (!dateArray.contains(date)) {
                        database.clearAllDthProgramData()
                    }
                    DthDataDownloadUtil.startDataDownloadFor(context, dateArray, false)
                    Log.d("ProgramDataDownload", "MetaData : $userMetaData")
                }
            }, { e ->
                Log.e("rr==", "Exception in Downloading DthMetaData...")
                e.printStackTrace()
            })
    }
}

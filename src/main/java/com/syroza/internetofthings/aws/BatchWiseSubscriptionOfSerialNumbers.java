/*
 * Splits the serial numbers stored in the database into groups of at most 50. For each group it
 * calls awsDisconnect and then awsConnection on fresh AWSSubscriptionAndFeedback instances.
 * makeSerialNumBatches is the entry point and does nothing unless the shared connection code is 2.
 */
package com.syroza.internetofthings.aws;

import android.content.Context;

import com.syroza.internetofthings.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class BatchWiseSubscriptionOfSerialNumbers {
    private final DatabaseManager db;
    /**
     * Starts as "no" and changes only through makeSerialNumBatches. The same value is passed along
     * with every batch.
     */
    private String toPing;
    private Context mContext;


    public BatchWiseSubscriptionOfSerialNumbers(Context mContext) {
        this.mContext = mContext;
        this.db = new DatabaseManager(mContext);
        toPing = "no";
    }


    // Subscribes directly when there are at most 50 serial numbers, otherwise splits them into batches of 50
    public final void subscribeInBatches(ArrayList<String> serialNumList) {
        // A list of 1 to 50 numbers goes out as a single batch, and an empty list sends nothing.
        if (serialNumList.size() > 50) {
            subscribeFirstBatchAndRest(serialNumList);
        } else {

            if (serialNumList.size() > 0) {
                new AWSSubscriptionAndFeedback(mContext).awsDisconnect();
                new AWSSubscriptionAndFeedback(mContext).awsConnection(toPing,serialNumList);
            }

        }

    }


    // Subscribes the first 50 serial numbers, removes them from the list and handles the rest
    public final void subscribeFirstBatchAndRest(ArrayList<String> serialNumList) {
        // The loop iterates a copy, so the caller's list can shrink while it runs. Taking the
        // first 50 in list order and recursing splits 120 numbers into 50, 50 and then the last
        // 20. The argument list is mutated.
        ArrayList<String> firstList = new ArrayList<>();
        firstList.addAll(serialNumList);
        if (firstList.size() > 50) {
            Iterator iterator = firstList.iterator();
            ArrayList<String> smallerList = new ArrayList<String>();
            while (iterator.hasNext()) {
                String val = (String) iterator.next();
                if (smallerList.size() < 50) {
                    smallerList.add(val);
                    serialNumList.remove(val);
                }
            }
            new AWSSubscriptionAndFeedback(mContext).awsDisconnect();
            new AWSSubscriptionAndFeedback(mContext).awsConnection(toPing, smallerList);
            subscribeInBatches(serialNumList);
        }
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final void makeSerialNumBatches(String pingVal) {
        this.toPing = pingVal;

        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {  // if status is connect only allow to subscribe
            ArrayList<String> serialNumList = db.getAllSerialNumbers();

            subscribeInBatches(serialNumList);
        }

    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }
}

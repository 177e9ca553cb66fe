/*
 * Fetches a lock-log text object from an S3 bucket using Cognito credentials and emits its content
 * as one string through an RxJava Observable. Because the work sits in Observable.create, each
 * subscription repeats the download. Every handled outcome emits exactly one value: the text, or
 * the literal "exception" when fetching or reading fails or the object is empty. Other errors from
 * the credentials setup reach subscribers through onError.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.syroza.internetofthings.dynamodbMapper.Manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import io.reactivex.Observable;

public final class DownloadSmartLockLogTextFile {
    private final String bucketName = "examplesmartlocklogs";

    public final Observable<String> downloadLockLogTextFile(Context context, String fileName) {
        return Observable.create(emitter -> {
            // Lines are joined with a trailing "\n" each, e.g. "x" then "y" gives "x\ny\n".
            StringBuilder logDataStringBuilder = new StringBuilder();
            try {
                Regions region = Regions.AP_SOUTHEAST_1;
                CognitoCachingCredentialsProvider credentialsProvider =
                        Manager.credentialsProvider(
                                context,
                                EmailUtil.DYNAMO_DB_CREDENTIALS,
                                region
                        );
                // Any failure while fetching or reading the object is handled here;
                // the outer catch only sees an AmazonS3Exception from the credentials setup.
                try {
                    AmazonS3Client s3Client =
                            new AmazonS3Client(credentialsProvider, Region.getRegion(region));
                    // The endpoint comes from HostSettings, falling back to the regional URL.
                    s3Client.setEndpoint(HostSettings.get("s3", "https://s3.ap-southeast-1.amazonaws.com"));
                    S3Object s3Object = s3Client.getObject(
                            new GetObjectRequest(
                                    bucketName,
                                    fileName
                            )
                    );
                    // Decodes with the platform default charset, since none is passed.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            s3Object.getObjectContent()
                    ));
                    while (true) {
                        String rowData = reader.readLine();
                        if (rowData == null)
                            break;
                        logDataStringBuilder.append(rowData).append("\n");

                    }
                    // Closing the reader also closes the S3 object's content stream.
                    reader.close();
                } catch (Exception exception) {
                    Log.e("log path==", "exception !!!");
                    exception.printStackTrace();
                    emitter.onNext("exception");
                    return;
                }
            } catch (final AmazonS3Exception exception) {
                Log.e("logpath==", "AmazonS3Exception exception !!!");
                emitter.onNext("exception");
                // Returning stops the empty builder from reaching the final check and emitting a
                // second value.
                return;
            }

            String lockLogData = logDataStringBuilder.toString();
            // An empty object and a failure both produce "exception".
            if (lockLogData.length() > 0)
                emitter.onNext(lockLogData);
            else
                emitter.onNext("exception");

        });
    }
}

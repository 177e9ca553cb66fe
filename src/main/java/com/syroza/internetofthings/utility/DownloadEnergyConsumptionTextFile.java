/*
 * Downloads a text object from an S3 bucket with Cognito credentials and passes its content to
 * RxJava subscribers as a string. The work sits inside Observable.create, so each subscription
 * repeats the download. The content is collected line by line and emitted only after the whole
 * object is read. A failed fetch or read, or an empty object, is reported as the literal string
 * "exception" rather than through onError.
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

public final class DownloadEnergyConsumptionTextFile {
    private final String logTag = "energyCon==";
    private final String bucketName = "energyconsumption";

    public final Observable<String> downloadEnergyConsumptionTextFile(Context context, String fileName) {
        return Observable.create(emitter -> {
            // Each line read is appended with a "\n", so the text ends in a newline and line
            // endings are normalised, e.g. lines "a" and "b" give "a\nb\n".
            StringBuilder logDataStringBuilder = new StringBuilder();
            try {
                // The same region feeds both the credentials provider and the S3 client.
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
                    // HostSettings can override the S3 endpoint; the regional URL is the default.
                    s3Client.setEndpoint(HostSettings.get("s3", "https://s3.ap-southeast-1.amazonaws.com"));
                    S3Object s3Object = s3Client.getObject(
                            new GetObjectRequest(
                                    bucketName,
                                    fileName
                            )
                    );
                    // No charset is given, so bytes are decoded with the platform default.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            s3Object.getObjectContent()
                    ));
                    while (true) {
                        String rowData = reader.readLine();
                        if (rowData == null)
                            break;
                        logDataStringBuilder.append(rowData).append("\n");

                    }
                    reader.close();
                } catch (Exception exception) {
                    Log.e(logTag, "exception !!! in DownloadEnergyConsumptionTextFile()");
                    exception.printStackTrace();
                    // Returning here keeps the partly filled builder from being emitted after a
                    // failure.
                    emitter.onNext("exception");
                    return;
                }
            } catch (final AmazonS3Exception exception) {
                Log.e(logTag, "AmazonS3Exception exception !!!  DownloadEnergyConsumptionTextFile()");
                emitter.onNext("exception");
            }

            String energyConsumptionData = logDataStringBuilder.toString();
            // An empty object also yields "exception", so subscribers cannot tell it apart from a
            // failure.
            if (energyConsumptionData.length() > 0)
                emitter.onNext(energyConsumptionData);
            else
                emitter.onNext("exception");

        });
    }
}

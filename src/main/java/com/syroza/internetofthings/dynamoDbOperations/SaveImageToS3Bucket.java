/*
 * Uploads a bitmap to S3 as a JPEG and reports the upload's timestamp back through an RxJava
 * Observable. The constructor builds Cognito credentials once, and each subscription to save
 * creates a fresh S3 client from them, so no upload happens until something subscribes.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;
import android.graphics.Bitmap;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.syroza.internetofthings.utility.BitmapUtil;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;


public final class SaveImageToS3Bucket {
    private CognitoCachingCredentialsProvider credentialsProvider;

    public SaveImageToS3Bucket(Context context) {
        credentialsProvider = Manager.credentialsProvider(context, EmailUtil.DYNAMO_DB_CREDENTIALS, Regions.AP_SOUTH_1);
    }

    public final Observable<String> save(String timeStamp, Bitmap image) {
        Observable<String> observable = Observable.create(emitter -> {
            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(Regions.AP_SOUTH_1));
            // When a host setting named s3 exists, requests go to that endpoint instead of the
            // regional default.
            if (HostSettings.get("s3", null) != null) s3Client.setEndpoint(HostSettings.get("s3", null));
            // The object key is the timestamp plus .jpg, so 1700 gives 1700.jpg. Any exception
            // thrown here is passed by Observable.create to onError, so onNext is not reached.
            s3Client.putObject(new PutObjectRequest("userroomimages", timeStamp + ".jpg", BitmapUtil.Companion.toInputStream(image), new ObjectMetadata()));
            emitter.onNext(timeStamp);
            emitter.onComplete();
        });
        return observable;
    }
}

/*
 * Downloads one remote-control image from the S3 bucket "remoteimages" and delivers it as a
 * RemoteImageModel. downloadData returns a cold Observable: nothing runs until subscription, and
 * it then runs on the subscriber's thread because no scheduler is set here. The object key is the
 * message itself, and characters 8–9 of it become the model's codeset.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;
import com.syroza.internetofthings.models.RemoteImageModel;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;

import java.io.InputStream;


public final class DownloadRemoteImages {

    private Bitmap bitmap;
    private InputStream myObjectBytes;
    private final Context context;
    public DownloadRemoteImages(Context context) {
        this.context = context;
    }

    public final Observable<RemoteImageModel> downloadData(String message) {
        Observable<RemoteImageModel> imageObservable= Observable.create(e -> {
            CognitoCachingCredentialsProvider credentialsProvider;
            // an S3 failure while creating the credentials is passed on to the subscriber
            try{
                credentialsProvider = Manager.credentialsProvider(
                        context,
                        EmailUtil.AWS_CREDENTIALS, // Identity Pool ID
                        Regions.AP_SOUTHEAST_1 // Region
                );
            }
            catch (AmazonS3Exception amazonS3Exception){
                // After onError the emitter is terminated, so the onComplete that follows has no
                // effect.
                e.onError(amazonS3Exception);
                e.onComplete();
                return;
            }
            S3ObjectInputStream objectContent = null;
            try{
                // A message shorter than ten characters makes substring throw. The catch below
                // logs it, and the stream completes with no item.
                String bitmapCodeset = message.substring(8, 10);
                AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
                // An "s3" host setting, when present, replaces the client's default endpoint.
                if (HostSettings.get("s3", null) != null) s3Client.setEndpoint(HostSettings.get("s3", null));
               objectContent = s3Client.getObject(new GetObjectRequest("remoteimages", message)).getObjectContent();
               myObjectBytes = objectContent;
                byte[] buffs = IOUtils.toByteArray(myObjectBytes);
                // decodeByteArray returns null for bytes it cannot decode, and the model is still
                // emitted with that null bitmap.
                bitmap = BitmapFactory.decodeByteArray(buffs, 0, buffs.length);
               RemoteImageModel remoteImageModel = new RemoteImageModel();
                remoteImageModel.setBitmapCodeset(bitmapCodeset);
                remoteImageModel.setBitmap(bitmap);
                e.onNext(remoteImageModel);
               myObjectBytes.close();
            }
            catch (Exception exception){
                exception.printStackTrace();
                Log.e("selectApp","exception !!!");
            }
            finally {
                try { if (objectContent != null) objectContent.close(); } catch (Exception ignored) { }
            }

            // Reached after success or after a caught failure, so subscribers see completion in
            // every case except a credentials failure.
            e.onComplete();
        });

        return imageObservable;
    }
}

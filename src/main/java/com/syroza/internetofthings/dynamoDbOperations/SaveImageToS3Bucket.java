package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.graphics.Bitmap;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.syroza.internetofthings.utility.BitmapUtil;
import com.syroza.internetofthings.utility.EmailUtil;

import ma.c_2;

public final class SaveImageToS3Bucket {
    private CognitoCachingCredentialsProvider credentialsProvider;

    public SaveImageToS3Bucket(Context context) {
        credentialsProvider = new CognitoCachingCredentialsProvider(context, EmailUtil.DYNAMO_DB_CREDENTIALS, Regions.AP_SOUTH_1);
    }

    public final c_2<String> save(String timeStamp, Bitmap image) {
        c_2<String> observable = c_2.c(emitter -> {
            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(Regions.AP_SOUTH_1));
            s3Client.putObject(new PutObjectRequest("userroomimages", timeStamp + ".jpg", BitmapUtil.Companion.toInputStream(image), new ObjectMetadata()));
            emitter.b(timeStamp);
            emitter.a();
        });
        return observable;
    }
}

/*
 * Downloads the brand catalogue item keyed "AllBrand" from DynamoDB and stores it in the local
 * database. fetchBrandListData returns an Observable that does its work on subscription. It loads
 * the item, inserts one brand row per brand name for six appliance types, then inserts one
 * remote-image row per image key. It emits "done" on success or "exception" otherwise, then
 * completes.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.BrandMaper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.BrandModel;
import com.syroza.internetofthings.models.RemoteImageModel;

import java.util.List;


public final class FetchBrandList {
    private final DatabaseManager db;
   private Context context;

    public FetchBrandList(Context context) {
        this.context = context;
        db = new DatabaseManager(this.context);
    }
    /**
     * Builds a fresh mapper on each call and loads the one item whose hash key is "AllBrand". load
     * returns null when no such item exists.
     */
    private final BrandMaper getBrandMapper() {
        Manager objectManager = Manager.Companion.objectCreationMethod();
        CognitoCredentialsProvider credentialsProvider = objectManager.getCredentials(context);
       DynamoDBMapper  mapper = objectManager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
       BrandMaper  brandMaper = mapper.load(BrandMaper.class, "AllBrand");
       return brandMaper;
    }
    private final void insertBrandData(String applianceName, List<String> listData) {
        // Null or empty lists insert nothing. The same BrandModel is reused, with only its brand
        // name changed before each insert.
        if (listData  !=null && listData.size() > 0 ) {
            BrandModel brandModel = new BrandModel();
            brandModel.setApplianceName(applianceName);
            for (String brandName:listData){
                brandModel.setBrandName(brandName);
                db.insertBrandData(brandModel);
            }
        }
    }

    public final Observable<String> fetchBrandListData() {
      Observable<String> brandListObserver= Observable.create(e->{
      try{
          BrandMaper brandMaper = getBrandMapper();
          Log.d("FetchBrand", "Brand : "+brandMaper);
          // A missing item emits "exception" without touching the local tables.
          if(brandMaper == null){
              e.onNext("exception");
              e.onComplete();
          }
          else{

              List<String> remoteImageList =brandMaper.getRemoteImageList();
              // Brand rows are inserted before the image list is checked, so they stay stored even
              // when the image list is empty.
              insertBrandData("AC",brandMaper.getAcBrandList());
              insertBrandData("TV",brandMaper.getTvBrandList());
              insertBrandData("DTH",brandMaper.getDthBrandList());
              insertBrandData("HOME THEATRE",brandMaper.getHtBrandList());
              insertBrandData("PROJECTOR",brandMaper.getPjBrandList());
              insertBrandData("DVD/BD PLAYER",brandMaper.getDvdBrandList());
              // A null image list throws here and lands in the catch, which clears both tables.
              if (remoteImageList.isEmpty()){
                  e.onNext("exception");
                  e.onComplete();
              }
              else {

                 for (String key:remoteImageList){
                     // Each key is split by position: characters 0–3 give the type, 4–7 the brand
                     // and 8–9 the codeset. A key shorter than ten characters throws and sends
                     // control to the catch.
                     String imageType = key.substring(0,4);
                     String imageBrand = key.substring(4,8);
                     String imageCodeset = key.substring(8,10);
                     RemoteImageModel remoteImageModel = new RemoteImageModel();
                     remoteImageModel.setImageName(key);
                     remoteImageModel.setImageType(imageType);
                     remoteImageModel.setImageBrand(imageBrand);
                     remoteImageModel.setImageCodeset(imageCodeset);
                     db.insertRemoteImageData(remoteImageModel);
                 }
                 e.onNext("done");
                 e.onComplete();

              }
          }

     }catch (Exception exception){
         // Both tables are cleared in full, not only the rows added by this call.
         db.clearAllRemoteImagesTable();
         db.clearAllBrandDataTable();
         exception.printStackTrace();
          e.onNext("exception");
          e.onComplete();
     }

        });
        return brandListObserver ;
    }

    public final Context getContext$app_release() {
        return context;
    }

    public final void setContext$app_release(Context context) {
        this.context = context;
    }
}

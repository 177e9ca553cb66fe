/*
 * Coordinates two remote steps and falls back to a background sync service when either step does
 * not succeed. fetchVerification reads the verification status off the main thread. A "success"
 * result marks download statuses locally and then starts updateVerificationTable. That step in
 * turn records a fixed download status for the current device when it reports "done". Every
 * failure or unexpected status path starts DataSyncingService, but only while neither a
 * login/sign-up flow nor a data sync is flagged as running.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.service.DataSyncingService;
import com.syroza.internetofthings.utility.DownloadStatusStringUtil;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.login.LoginActivity;



public final class FetchUpdateVerificationTable {
   private Context mContext;
   /**
    * Created from the constructor's context and kept even if setMContext is called later.
    */
   private final DatabaseManager mDbManager;

   public FetchUpdateVerificationTable(Context mContext) {
      this.mContext = mContext;
      this.mDbManager = new DatabaseManager(this.mContext);
   }

   /**
    * Blocking call. fetchVerification runs it on the io scheduler.
    */
   private String fetchVerificationStatus(String email) {
      return new FetchVerificationTable(this.mContext).fetchVerificationTable(email);
   }

   private void onVerificationFetched(String email, String status) {
      // Only the exact string "success" continues the chain. A null from the callable never
      // reaches this line, because RxJava 2 fromCallable turns a null result into a
      // NullPointerException error, and that error goes to onVerificationFetchFailed.
      if (status.equals("success")) {
         Log.d("updateController", "in accept of fetchVerification");
         // Download statuses for all device ids are updated before the verification table update
         // starts, so that step runs after the local change.
         new DownloadStatusStringUtil().updateDownloadStatForAllDevIdsAsPerCurrDevId(this.mDbManager);
         updateVerificationTable(email);
      } else if (!LoginActivity.Companion.isLogin_SignUp_Process_On()
            && !HomeActivity.Companion.isDataSyncingInProgress()) {
         // The same guard is repeated in every failure path. The sync service is started only when
         // the static login and data-sync flags are both false.
         Log.d("SERVICE==", "Service triggered from FetchUpdateVerification");
         Intent intent = new Intent(this.mContext, DataSyncingService.class);
         this.mContext.startService(intent);
      }
   }

   private void onVerificationFetchFailed(Throwable e) {
      Log.d("updateController", "in exception of fetchVerification");
      if (!LoginActivity.Companion.isLogin_SignUp_Process_On() && !HomeActivity.Companion.isDataSyncingInProgress()) {
         Log.d("SERVICE==", "Service triggered from FetchUpdateVerification");
         Intent intent = new Intent(this.mContext, DataSyncingService.class);
         this.mContext.startService(intent);
      }
      e.printStackTrace();
   }

   private void onVerificationTableUpdated(String status) {
      // The status is null-checked here, so a null result falls through to the service fallback
      // instead of throwing.
      if (status != null && status.equals("done")) {
         Log.d("updateController", "in accept of updateVerificationTable");
         // The current device's download status is set to a fixed string taken from the database
         // manager's current device id.
         this.mDbManager.updateDownloadStatusForDeviceId(this.mDbManager.getCurrentDeviceId(), "00000000000");
      } else if (!LoginActivity.Companion.isLogin_SignUp_Process_On()
            && !HomeActivity.Companion.isDataSyncingInProgress()) {
         Log.d("SERVICE==", "Service triggered from FetchUpdateVerification");
         Intent intent = new Intent(this.mContext, DataSyncingService.class);
         this.mContext.startService(intent);
      }
   }

   private void onVerificationTableUpdateFailed(Throwable e) {
      e.printStackTrace();
      if (!LoginActivity.Companion.isLogin_SignUp_Process_On() && !HomeActivity.Companion.isDataSyncingInProgress()) {
         Log.d("SERVICE==", "Service triggered from FetchUpdateVerification");
         Intent intent = new Intent(this.mContext, DataSyncingService.class);
         this.mContext.startService(intent);
      }
      Log.d("updateController", "in exception of updateVerificationTable");
   }

   public final void fetchVerification(String email) {
      // The callable runs on the io scheduler, and both callbacks run on the main thread, where
      // the Context and the static activity flags are used.
      Observable.fromCallable(() -> fetchVerificationStatus(email)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(status -> onVerificationFetched(email, status), e -> onVerificationFetchFailed(e));
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final void setMContext(Context mContext) {
      this.mContext = mContext;
   }

   public final void updateVerificationTable(String email) {
      // subscribeOn still decides where the upstream work runs even though it is placed after
      // observeOn. The status and error callbacks are delivered on the main thread.
      new UpdateVerificationTable(this.mContext).updateVerificationTable(email).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(status -> onVerificationTableUpdated(status), e -> onVerificationTableUpdateFailed(e));
   }
}

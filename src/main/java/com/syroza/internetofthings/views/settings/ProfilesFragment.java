/*
 * Shows the UI profiles stored remotely for this account's other devices and lets the user copy
 * one onto this device. onResume shows a loading dialog and calls fetchData when a connection is
 * reported. fetchData drops this device's row and rows nicknamed "zemote", turns scene and room
 * ids into names through DatabaseManager, refills the shared mProfileDatalist and refreshes the
 * RecyclerView. ProfileInfoAdapter draws that list as expandable rows and keeps at most one of
 * them open. Tapping copy gives the profile this device's id, and updateUIDataTable then saves it
 * remotely through updateUIData, stores it locally and restarts HomeActivity if the theme changed.
 */
package com.syroza.internetofthings.views.settings;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.FetchUIDataTableForEmailId;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper;
import com.syroza.internetofthings.models.RemoteFavouriteButtonModel;
import com.syroza.internetofthings.models.UiDataModel;
import com.syroza.internetofthings.utility.NetworkConnectionDetector;
import com.syroza.internetofthings.views.customviews.LoadingDialog;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import net.cachapa.expandablelayout.ExpandableLayout;


/**
 * Fragment listing the UI profiles of other devices
 */
public final class ProfilesFragment extends Fragment {
    /**
     * Created in onCreateView and used by fetching, binding and copying, so none of those may run
     * before the view is created.
     */
    private DatabaseManager dbManager;

    /**
     * Adapter position of the one row left open; -1 means none. Rows at any other position are
     * collapsed when bound.
     */
    private int lastExpandedPosition = -1;
    /**
     * The open row's expandable layout; it gets collapse() when a different row is opened, so only
     * one stays open.
     */
    private ExpandableLayout lastExpandedView;

    /**
     * This device's ANDROID_ID, read in onCreateView. Rows with this id are hidden, and copied
     * profiles take it as their device id.
     */
    private String currentDeviceId;

    // loading dialog
    private LoadingDialog mLoadingDialog;

    // list of profiles
    private ArrayList<UiDataModel> mProfileDatalist = new ArrayList<UiDataModel>();

    /**
     * Fetches the UI data rows for dbManager's email inside the lambda given to Observable.fromCallable, then
     * rebuilds mProfileDatalist on the UI thread. A null result leaves the list and the loading
     * dialog unchanged. A throwable reaching the second callback is only printed, so the dialog
     * stays shown in that case.
     */
    public void fetchData() {

        Observable.fromCallable(() -> {
            Context context = getContext();
            // The context is read when the lambda runs, not when fetchData is called.
            return new FetchUIDataTableForEmailId(context, dbManager.getEmail()).fetchUITable();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(uiDataModels -> {

                    if (uiDataModels != null) {
                        Log.d("UI_DATA", "data list size = " + uiDataModels.size());

                        Activity activity = getActivity();
                        assert activity != null;

                        // The list is changed and the adapter notified on the main thread, because
                        // binding reads mProfileDatalist there.
                        activity.runOnUiThread(() -> {
                            List<UiDataModel> finalModelList = new ArrayList<>();
                            if (uiDataModels.size() >0){
                                for (UiDataModel modelInt: uiDataModels ) {
                                    String devIdNickName = dbManager.getDeviceIdNickName(modelInt.getDeviceId());
                                    // A row is kept only if its local nickname is not "zemote", in
                                    // any letter case, and it is not this device. For example,
                                    // rows for devices A, B and this device leave A and B.
                                    if (!"zemote".equalsIgnoreCase(devIdNickName) && !TextUtils.equals(modelInt.getDeviceId(), currentDeviceId)){
                                        finalModelList.add(modelInt);
                                    }
                                }
                            }
                            // The list is cleared only here, just before it is refilled, so the
                            // adapter keeps the old rows until this block runs.
                            mProfileDatalist.clear();

                            for ( UiDataModel uiDataModel : finalModelList) {

                                // A split limit of -1 keeps trailing empty entries, so "s1,s2,"
                                // gives three ids with the last one empty, and an empty string
                                // gives one empty id. Every id is looked up exactly as it is.
                                List<String> scenePositionsList = Arrays.asList(uiDataModel.getScenePositions().split(",", -1));
                                ArrayList<String> scenePositions = new ArrayList<>();
                                for (Object item : scenePositionsList) {
                                    scenePositions.add(item.toString());
                                }
                                ArrayList<String> sceneNamesList = new ArrayList<>();
                                for (String sceneId : scenePositions) {
                                    // Names are looked up in the local database and keep the
                                    // stored order.
                                    sceneNamesList.add(dbManager.getSceneNameFromSceneId(sceneId));
                                }

                                // Joins the names with commas and no trailing comma; for example,
                                // names X and Y give "X,Y".
                                StringBuilder scenePositionNameBuilder = new StringBuilder();
                                if (sceneNamesList.size() > 0) {
                                    int scenePosSize = sceneNamesList.size();
                                    for (int idx = 0; idx < scenePosSize; idx++) {
                                        if (idx != 0) {
                                            scenePositionNameBuilder.append(",");
                                        }
                                        scenePositionNameBuilder.append(sceneNamesList.get(idx));
                                    }
                                }

                                // Rooms get the same id-to-name conversion. There is no size check
                                // here, but the join loop does nothing on an empty list anyway.
                                List<String> roomPositionsList = Arrays.asList(uiDataModel.getRoomPositions().split(",", -1));
                                ArrayList<String> roomPositions = new ArrayList<>();
                                for (Object item : roomPositionsList) {
                                    roomPositions.add(item.toString());
                                }
                                ArrayList<String> roomNameList = new ArrayList<>();
                                for (String roomId : roomPositions) {
                                    roomNameList.add(dbManager.getRoomNameFromRoomId(roomId));
                                }

                                StringBuilder roomPositionNamesBuilder = new StringBuilder();
                                int roomPosSize = roomNameList.size();
                                for (int idx = 0; idx < roomPosSize; idx++) {
                                    if (idx != 0) {
                                        roomPositionNamesBuilder.append(",");
                                    }
                                    roomPositionNamesBuilder.append(roomNameList.get(idx));
                                }

                                // The joined names are kept on the model for onBindViewHolder to
                                // show. The raw id strings stay on it for copying.
                                uiDataModel.setScenePositionNames(scenePositionNameBuilder.toString());
                                uiDataModel.setRoomPositionNames(roomPositionNamesBuilder.toString());
                                Log.d("UI_DATA", "scenePositions = " + sceneNamesList);
                                mProfileDatalist.add(uiDataModel);
                            }

                            // This needs the fragment view. The adapter set in onViewCreated picks
                            // up the refilled list when notified.
                            RecyclerView.Adapter<?> adapter = ((RecyclerView) getView().findViewById(R.id.profiles_recycler_view)).getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            ((RecyclerView) getView().findViewById(R.id.profiles_recycler_view)).scheduleLayoutAnimation();
                            // Closes the dialog that onResume opened, once the list has been
                            // refreshed.
                            if (mLoadingDialog != null){
                                mLoadingDialog.dismiss();
                            }
                        });
                    }

                }, Throwable::printStackTrace);
    }

    /**
     * Adapter for profiles recycler view
     */
    public final class ProfileInfoAdapter extends RecyclerView.Adapter<ProfileInfoAdapter.ProfileInfoViewHolder> {

        /**
         * Holds no child references, so onBindViewHolder looks up every child view with
         * findViewById on each bind.
         */
        public final class ProfileInfoViewHolder extends RecyclerView.ViewHolder {

            public ProfileInfoViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Inflates a row without attaching it to parent; the RecyclerView attaches it itself.
         */
        @Override
        public ProfileInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.profiles_view_item, parent, false);

            return new ProfileInfoViewHolder(v); // pass the view to View Holder
        }

        /**
         * Fills the row at position from mProfileDatalist. It also wires the header to expand the
         * row, the expansion listener to change the hint text, and the copy action.
         */
        @Override
        public void onBindViewHolder(ProfileInfoViewHolder holder, int position) {

            // Closes any row that is not the tracked open row, since a recycled view may still be
            // open from an earlier item.
            if (holder.getAdapterPosition() != lastExpandedPosition) {
                ((ExpandableLayout) holder.itemView.findViewById(R.id.profile_info_expandable)).collapse(false);
            }

            holder.itemView.findViewById(R.id.profile_info_header).setOnClickListener(view -> {

                // When isExpanded() is false on the tapped row, the row opened before is closed and
                // this row becomes the tracked one. After that, toggle(true) is called on this row
                // in every case.
                if (!((ExpandableLayout) holder.itemView.findViewById(R.id.profile_info_expandable)).isExpanded()) {

                    if (lastExpandedView != null) {
                        lastExpandedView.collapse();
                    }
                    lastExpandedPosition = holder.getAdapterPosition();
                    lastExpandedView = (ExpandableLayout) holder.itemView.findViewById(R.id.profile_info_expandable);
                }

                ((ExpandableLayout) holder.itemView.findViewById(R.id.profile_info_expandable)).toggle(true);

            });

            ((ExpandableLayout) holder.itemView.findViewById(R.id.profile_info_expandable)).setOnExpansionUpdateListener((expansionFraction, state) -> {
                // COLLAPSED sets the "tap to view more" hint and EXPANDED sets the "tap to hide
                // details" hint. COLLAPSING and EXPANDING leave the text as it is.
                switch (state) {
                    case ExpandableLayout.State.COLLAPSED:

                        ((TextView) holder.itemView.findViewById(R.id.profile_expand_text)).setText(R.string.tap_to_view_more);
                        break;
                    case ExpandableLayout.State.COLLAPSING:
                        // moving
                        break;
                    case ExpandableLayout.State.EXPANDING:
                        // moving
                        break;
                    case ExpandableLayout.State.EXPANDED:
                        ((TextView) holder.itemView.findViewById(R.id.profile_expand_text)).setText(R.string.tap_to_hide_details);
                        break;
                }
            });

            // The title is the nickname the local database holds for the profile's device id.
            String nickName = dbManager.getDeviceIdNickName(mProfileDatalist.get(position).getDeviceId());

            ((TextView) holder.itemView.findViewById(R.id.profile_name_text)).setText(nickName);
            ((TextView) holder.itemView.findViewById(R.id.theme_text_2)).setText(mProfileDatalist.get(position).getSelectedTheme());
            ((TextView) holder.itemView.findViewById(R.id.room_layout_text_2)).setText(mProfileDatalist.get(position).getRoomLayoutType());
            ((TextView) holder.itemView.findViewById(R.id.scene_layout_text_2)).setText(mProfileDatalist.get(position).getSceneLayoutType());
            ((TextView) holder.itemView.findViewById(R.id.scene_position_text_2)).setText(mProfileDatalist.get(position).getScenePositionNames());
            ((TextView) holder.itemView.findViewById(R.id.room_position_text_2)).setText(mProfileDatalist.get(position).getRoomPositionNames());

            // The flag is compared as text: a value that prints as "1" shows Enabled, and anything
            // else shows Disabled. The same rule applies to the two flags below.
            if (String.valueOf(mProfileDatalist.get(position).getRoomShowQuickBtn()).equals("1")){
                ((TextView) holder.itemView.findViewById(R.id.room_show_quick_button_text_2)).setText("Enabled");
            } else{
                ((TextView) holder.itemView.findViewById(R.id.room_show_quick_button_text_2)).setText("Disabled");
            }

            if (String.valueOf(mProfileDatalist.get(position).getRoomShowToolbar()).equals("1")){
                ((TextView) holder.itemView.findViewById(R.id.show_room_tool_bar_text_2)).setText("Enabled");
            } else{
                ((TextView) holder.itemView.findViewById(R.id.show_room_tool_bar_text_2)).setText("Disabled");
            }

            if (String.valueOf(mProfileDatalist.get(position).getShowRoomFavourites()).equals("1")){
                ((TextView) holder.itemView.findViewById(R.id.show_room_favourites_text_2)).setText("Enabled");
            } else{
                ((TextView) holder.itemView.findViewById(R.id.show_room_favourites_text_2)).setText("Disabled");
            }

            ((TextView) holder.itemView.findViewById(R.id.copy_txt)).setOnClickListener(view -> {

                // The theme is read before copying, so updateUIDataTable can tell whether the copy
                // changed it.
                String currentTheme = dbManager.getCurrentTheme(currentDeviceId);
                UiDataModel uiDataModel = mProfileDatalist.get(position);
                // Changes the device id on the list item itself, using the position captured when
                // the row was bound; from then on that model refers to this device.
                uiDataModel.setDeviceId(currentDeviceId);

                Log.d("UI_DATA", "copy clicked");
                // copy the profile only if there is network connection
                if (NetworkConnectionDetector.Companion.getConnectivityStatus(getContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    // Stored in mLoadingDialog so that updateUIDataTable can close it when the
                    // save finishes.
                    mLoadingDialog = new LoadingDialog(getContext(), R.string.copying_data);
                    mLoadingDialog.show();
                    updateUIDataTable(currentTheme,uiDataModel);
                }
                else{
                    Toast.makeText(getContext(),getResources().getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                }

            });
        }

        @Override
        public int getItemCount() {
            // The count follows mProfileDatalist, so it changes only when fetchData refills the
            // list and notifies the adapter.
            return mProfileDatalist.size();
        }

    }

    /**
     * Empty public constructor
     */
    public ProfilesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.profiles_fragment_layout, container, false);

        // Created on every view creation, so fetchData and binding use the instance from the
        // current view.
        dbManager = new DatabaseManager(getContext());

        // This value identifies the current device both when filtering rows and when copying a
        // profile.
        currentDeviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        view.setOnClickListener(view1 -> {
            // to consume the click event and avoid propagation to parent fragments
        });

        return view;
    }

    @Override
    public void onResume() {

        // Runs on every resume, so each return to this screen fetches again under a new dialog,
        // closing first a dialog still open from before, whose reference it replaces. With no
        // connection, the earlier list stays and a toast is shown.
        super.onResume();
        Activity activity = getActivity();
        if (activity != null){
            // The title is set while this screen is visible, and onStop puts back the settings
            // title.
            activity.setTitle(R.string.profiles);
        }

        // get sync data if there is network connection
        if (NetworkConnectionDetector.Companion.getConnectivityStatus(getContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = new LoadingDialog(getContext(), R.string.fetching_profiles);
            mLoadingDialog.show();
            fetchData();
        }
        else{
            Toast.makeText(getContext(),getResources().getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity != null){
            // Puts back the settings title that was replaced in onResume.
            activity.setTitle(R.string.bottom_settings);
        }
    }

    /**
     * Setup the adapter for recyclerview once the fragment view is ready
     * @param view root view
     * @param savedInstanceState bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView and before onResume, so the adapter already exists when
        // fetchData later notifies it.
        super.onViewCreated(view,savedInstanceState);
        ((RecyclerView) getView().findViewById(R.id.profiles_recycler_view)).setAdapter(new ProfileInfoAdapter());
        ((RecyclerView) getView().findViewById(R.id.profiles_recycler_view)).scheduleLayoutAnimation();
        ((RecyclerView) getView().findViewById(R.id.profiles_recycler_view)).setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Update UI data
     * @param uiData model
     * @return emitting "done" on success or "exception" on failure
     */
    public final Observable<String> updateUIData(UiDataModel uiData) {
        // Builds a UIDataMapper keyed by the account email and dbManager's current device id,
        // holding the profile's theme, positions, layouts and two of its flags plus every locally
        // stored favourite button. It then passes the mapper, with UPDATE_SKIP_NULL_ATTRIBUTES, to
        // save on the client from initDynamoClient, so null fields leave stored attributes
        // unchanged.
        return Observable.create((emitter) -> {

           try {
               Manager manager = Manager.Companion.objectCreationMethod();
               CognitoCredentialsProvider credentialsProvider = manager.getCredentials(getContext());
               UIDataMapper uiDataMapper = new UIDataMapper();
               uiDataMapper.setEmail(dbManager.getEmail());
               // The device id comes from dbManager, not from uiData or currentDeviceId.
               uiDataMapper.setDeviceId(dbManager.getCurrentDeviceId());
               uiDataMapper.setSelectedTheme(uiData.getSelectedTheme());
               uiDataMapper.setScenePosition(uiData.getScenePositions());
               uiDataMapper.setRoomPosition(uiData.getRoomPositions());

               //fetching favourite buttons
               ArrayList<RemoteFavouriteButtonModel> remoteFavBtnsMap = dbManager.getAllRemoteFavouriteButton();
               ArrayList<UIDataMapper.RemoteFavouriteButtons> remoteFavBtnList = new ArrayList<>();
               // When no favourites are stored, an empty list is set rather than null.
               if (remoteFavBtnsMap != null && !remoteFavBtnsMap.isEmpty()) {
                   for (RemoteFavouriteButtonModel btnFavModelInt: remoteFavBtnsMap ) {
                       UIDataMapper.RemoteFavouriteButtons remoteFavouriteButtons = new UIDataMapper.RemoteFavouriteButtons();
                       remoteFavouriteButtons.setApplianceId(btnFavModelInt.getApplianceId());
                       // The favourite buttons come from the local database, not from uiData.
                       remoteFavouriteButtons.setFavouriteButtons(btnFavModelInt.getFavButtons());
                       remoteFavBtnList.add(remoteFavouriteButtons);
                   }
               }
               uiDataMapper.setRemoteFavButtons(remoteFavBtnList);

               uiDataMapper.setRoomLayout(uiData.getRoomLayoutType());
               uiDataMapper.setSceneLayout(uiData.getSceneLayoutType());
               uiDataMapper.setRoomShowQuickBtn(uiData.getRoomShowQuickBtn());
               uiDataMapper.setRoomShowToolbar(uiData.getRoomShowToolbar());

               // When no credentials are returned nothing is written, yet "done" is still passed
               // to emitter.onNext below.
               if (credentialsProvider != null) {
                   manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider)
                           .save(uiDataMapper, new
                           DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
               }
               // updateUIDataTable treats this exact string as success.
               emitter.onNext("done");
           }
           catch (DynamoDBMappingException mappingException) {
               mappingException.printStackTrace();
               // Failures send the string "exception" through the same onNext call, so callers
               // tell the outcomes apart only by the string.
               emitter.onNext("exception");
           }
           catch (Exception exception) {
               exception.printStackTrace();
               emitter.onNext("exception");
           }
        });
    }


    /**
     * Update All data in one go
     * @param currentTheme current theme
     * @param uiDataModel UI data model
     */
    public final void updateUIDataTable(String currentTheme, UiDataModel uiDataModel) {
        // Both outcomes close the copy dialog. Only "done" writes the model to the local database;
        // if the theme stored for this device then differs from currentTheme, HomeActivity is
        // started and this activity is finished.
        updateUIData(uiDataModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    Activity activity = getActivity();
                    if (activity != null){
                        activity.runOnUiThread(() -> {

                            //Update is completed
                            if (mLoadingDialog != null){
                                mLoadingDialog.dismiss();
                            }

                            if ("done".equals(result)){

                                dbManager.upsertUiData(uiDataModel);

                                // Compares with the theme read after upsertUiData, so copying a
                                // profile whose theme differs triggers the restart.
                                if (!currentTheme.equals(dbManager.getCurrentTheme(currentDeviceId))){
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    startActivity(intent);
                                    if (getActivity() != null) getActivity().finish();
                                }

                            }
                        });
                    }
                }, Throwable::printStackTrace);
    }

}

/*
 * Keeps the stored comma-separated scene order (the "scenePosition" UI-data value, "NA" when
 * empty) in step with the scene ids from getAllSceneTimestampList(0), and builds the ordered scene
 * list from it. getScenePosition reconciles the two and writes corrections through
 * updateScenePosStrAndSetFlag. addTimestampInScenePositionString and
 * removeTimestampFromScenePositionString edit the stored string directly when one scene changes.
 * getSceneDataList calls getScenePosition and then looks up each id in order. Every write goes
 * through updateUiDataFor with its result ignored, so unlike the room code no row is inserted when
 * none is updated.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.SceneData;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ScenePositionUtil {

    private final DatabaseManager dbManager;
    private final String logTag = "scenePosition==";

    public ScenePositionUtil(final DatabaseManager dbManagerParam) {
        dbManager = dbManagerParam;
    }

    public final DatabaseManager getDbManager() {
        return dbManager;
    }

    /**
     * Same parsing as the room version: "" or "NA" gives an empty list and one id a one-item list;
     * otherwise the string is split on commas with empty pieces kept. Callers mutate the result.
     */
    private final ArrayList<String> getScenePositionArrayFromString(String scenePosString) {
        ArrayList<String> posStrArr;

        if ((scenePosString.length()==0) || Intrinsics.areEqual(scenePosString, "NA"))
            posStrArr = new ArrayList<>();
        else {
            if ((StringsKt.contains((CharSequence) scenePosString, (CharSequence) ",", false)))
                posStrArr = (ArrayList<String>) StringsKt.split((CharSequence) scenePosString, new String[]{","},
                        false, 0);
            else
                posStrArr = CollectionsKt.arrayListOf(scenePosString);
        }
        return posStrArr;
    }

    /**
     * Updates the value only: no flag is set, and the returned row count is not checked.
     */
    private final void updateScenePosStrAndSetFlag(String posStrToUpdate) {
        dbManager.updateUiDataFor("scenePosition", posStrToUpdate, 0);
    }

    /**
     * Each branch that changes the order writes it back and returns it. Stored order is kept, and
     * scenes missing from the string are appended in database order.
     */
    public final String getScenePosition()
    {
        final ArrayList<String> sceneTsArrList = dbManager.getAllSceneTimestampList(0);
        Log.e(logTag," sceneTsArrList = "+sceneTsArrList.size()+"  "+sceneTsArrList);

        String posStrToUpdate;
        final String sceneStr = dbManager.getStringUiDataFor("scenePosition");

        // No scenes and no stored order: nothing to write.
        if (sceneTsArrList.size() == 0 && Intrinsics.areEqual(sceneStr,"NA") )
        {
            return sceneStr;
        } else if (sceneTsArrList.size() == 0 && !Intrinsics.areEqual(sceneStr,"NA") )
        {
            Log.e(logTag, "in ScenePosition() of getScenePosition() SCENE IS NOT PRESENT IN DB BUT PRESENT IN POSITION STRING SO, " +
                    "UPDATE STRING AND SET FLAG posStrToUpdate = "+ "NA");
            // No scenes but an order is stored: reset it to "NA".
            posStrToUpdate = "NA";
            updateScenePosStrAndSetFlag(posStrToUpdate);

            return  posStrToUpdate;
        }
        else if (sceneTsArrList.size() > 0 && Intrinsics.areEqual(sceneStr,"NA") )
        {
            // Scenes but no stored order: the order is the database list, joined with commas.
            posStrToUpdate = CollectionsKt.joinToString(sceneTsArrList, ",", "", "",
                    -1, "...", ScenePositionIdentityMapper.instance);

            Log.e(logTag, "in ScenePosition() of getScenePosition() SCENE IS PRESENT IN DB BUT NOT IN POSITION STRING SO, " +
                    "MAKE AND UPDATE STRING AND SET FLAG posStrToUpdate = "+ posStrToUpdate);

            updateScenePosStrAndSetFlag(posStrToUpdate);

            return  posStrToUpdate;
        } else if (sceneTsArrList.size() > 0 && !Intrinsics.areEqual(sceneStr,"NA") )
        { //both are not empty
            final ArrayList<String> existingScenePosArr = getScenePositionArrayFromString(sceneStr);
            // copy array to prevent concurrent modification exception
            final ArrayList<String> tempSceneTsArrList = new ArrayList<>();

            tempSceneTsArrList.addAll(sceneTsArrList.subList(0, sceneTsArrList.size()));

            // A stored value of "" parses to an empty list, so matching is skipped and every scene
            // counts as new.
            if (sceneTsArrList.size() > 0 && existingScenePosArr.size() > 0)
            {
                // Each match removes one copy from both sides. This leaves stale stored ids in
                // existingScenePosArr and database ids missing from the string in
                // tempSceneTsArrList.
                for (String ts : sceneTsArrList) {
                    if (existingScenePosArr.contains(ts)) {
                        existingScenePosArr.remove(ts);
                        tempSceneTsArrList.remove(ts);
                    }
                }
            }

            // Same ids on both sides: the stored string is returned unchanged, with no write.
            if (existingScenePosArr.isEmpty() && tempSceneTsArrList.isEmpty()) {
                return sceneStr;
            } else {
                // Only stale ids: rebuild the string from the stored order, skipping them.
                if (existingScenePosArr.size() > 0 && tempSceneTsArrList.size() == 0)
                {
                    // some wrong timestamps are present in position string so remove it from string and update it
                    final ArrayList<String> sceneArr = getScenePositionArrayFromString(sceneStr);
                    final StringBuilder posBuilder = new StringBuilder();

                    if (sceneArr.size() > 0)
                    {
                        // remove both tests and consumes. For stored "A,X,B" with stale [X], A and
                        // B are appended and X is skipped, giving "A,B," and then "A,B" after the
                        // suffix is dropped.
                        for (String ps : sceneArr)
                        {
                            // Each stale entry drops only one copy of its id.
                            if (!existingScenePosArr.remove(ps))
                            {
                                posBuilder.append(ps);
                                posBuilder.append(",");
                            }
                        }
                    } else {
                        posBuilder.append("NA");
                    }

                    posStrToUpdate = posBuilder.toString();
                    posStrToUpdate = StringsKt.removeSuffix(posStrToUpdate,",");

                    // By now the loop has removed every stale id it matched from
                    // existingScenePosArr, so the log shows what is left of it.
                    Log.e(logTag, "in ScenePosition() of getScenePosition() after sync with sceneTs in db " +
                            "scenePosArr = "+existingScenePosArr + " remove extra ts from string");

                    updateScenePosStrAndSetFlag(posStrToUpdate);

                    return  posStrToUpdate;

                } else  {
                    if (existingScenePosArr.size() == 0 && tempSceneTsArrList.size() > 0)
                    {
                        // some correct timestamps present in db are not present in position string so add it
                        final StringBuilder scPos = new StringBuilder(sceneStr);

                        // Skips the leading comma when the stored value is "". Example: stored "A"
                        // with database [A,C] builds "A,C," and then "A,C".
                        if (sceneStr.length() > 0)
                            scPos.append(",");

                        for(String sceneTsStr : tempSceneTsArrList )
                        {
                            scPos.append(sceneTsStr);
                            scPos.append(",");
                        }

                        posStrToUpdate = scPos.toString();
                        posStrToUpdate = StringsKt.removeSuffix(posStrToUpdate,",");

                        Log.e(logTag, "in ScenePosition() of getScenePosition() SOME TS PRESENT IN DB BUT NOT IN POS STRING " +
                                "SO APPEND IT AND UPDATE STRING ");

                        updateScenePosStrAndSetFlag(posStrToUpdate);
                        return  posStrToUpdate;
                    }else if (existingScenePosArr.size() > 0 && tempSceneTsArrList.size() > 0) {
                        final ArrayList<String> sceneArr = getScenePositionArrayFromString(sceneStr);

                        for (String ts : existingScenePosArr) {
                            if (sceneArr.contains(ts)) {
                                sceneArr.remove(ts);
                            }
                        }
                        sceneArr.addAll(tempSceneTsArrList);
                        // make string from updated array
                        posStrToUpdate = CollectionsKt.joinToString(sceneArr, ",", "", "", -1,
                                "...", ScenePositionSyncIdentityMapper.instance);

                        Log.e(logTag, "in ScenePosition() of getScenePosition() SOME MISS MATCH FOUND REMOVE AND ADD TS " +
                                "posStrToUpdate = " + posStrToUpdate);

                        updateScenePosStrAndSetFlag(posStrToUpdate);
                        return  posStrToUpdate;
                    }
                }
            }
        }
         return "NA";
    }

    /**
     * Appends after a comma, or stores the id alone when the stored value is "" or "NA". Nothing
     * checks whether the id is already present, so a repeated call stores it twice.
     */
    public final void addTimestampInScenePositionString(String newSceneTs)
    {
        final String sceneStr = dbManager.getStringUiDataFor("scenePosition");
        final ArrayList<String> scenePosArr = getScenePositionArrayFromString(sceneStr);

        final String scPosTsStringToUpdate;
        if (scenePosArr.size() > 0) {
            scPosTsStringToUpdate = sceneStr + "," + newSceneTs;
        } else {
            scPosTsStringToUpdate = newSceneTs;
        }

        Log.e(logTag, "ScenePositionUtil addTimestampInScenePositionString  newSceneTs = " + newSceneTs +
                " scPosTsStringToUpdate = " + scPosTsStringToUpdate);

        dbManager.updateUiDataFor("scenePosition", scPosTsStringToUpdate, 0);
    } // addTimestampInScenePositionString

    /**
     * Removes one copy of the deleted id and writes the rest back in order, or "NA" when none
     * remain; returns without writing when the id is absent.
     */
    public final void removeTimestampFromScenePositionString(String deletedSceneTs)
    {
        final String scenePosStr = dbManager.getStringUiDataFor("scenePosition");
        final ArrayList<String> scPosArr = getScenePositionArrayFromString(scenePosStr);

        if (!(scPosArr.size() > 0 && scPosArr.contains(deletedSceneTs))) return;

        scPosArr.remove(deletedSceneTs);

        final String scPosTsStringToUpdate;
        if (scPosArr.size() == 0)
        {
            scPosTsStringToUpdate = "NA";
        } else {
            scPosTsStringToUpdate = CollectionsKt.joinToString(scPosArr, ",", "", "", -1,
                    "...", ScenePositionRemoveIdentityMapper.instance);
        }

        Log.e(logTag, "ScenePositionUtil removeTimestampFromScenePositionString  deletedSceneTs = " + deletedSceneTs +
                                " scPosTsStringToUpdate = " + scPosTsStringToUpdate);

        dbManager.updateUiDataFor("scenePosition", scPosTsStringToUpdate, 0);
    }

    /**
     * getScenePosition may write a corrected order first. Each id is then looked up with
     * getSceneNameAndImageFromSceneId in stored order; "NA" yields an empty list, and a string
     * without commas is one id.
     */
    public final ArrayList<SceneData> getSceneDataList() {
        final String scenePosStr = getScenePosition();
        final ArrayList<SceneData> sceneList = new ArrayList<>();

        if (!Intrinsics.areEqual(scenePosStr,"NA")) {
            ArrayList<String> idArr;
            if (StringsKt.contains(scenePosStr,",",false)) {
                idArr = (ArrayList<String>) StringsKt.split(scenePosStr, new String[]{","},
                        false, 0);
                if(idArr.size() > 0)
                {
                    for (String id : idArr )
                    {
                        sceneList.add(dbManager.getSceneNameAndImageFromSceneId(id));
                    }
                }
            } else {
                sceneList.add(dbManager.getSceneNameAndImageFromSceneId(scenePosStr));
            }
        }
        return sceneList;
    }
}

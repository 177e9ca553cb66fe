package com.syroza.internetofthings.utility;

import com.syroza.internetofthings.database.DatabaseManager;

import java.util.ArrayList;

public final class DeleteDataWhenApplianceDelete {

    /**
     * Called after deleting an appliance: marks the location rules ("2") and the
     * schedules ("200000") that refer to the given scene.
     *
     * @param sceneId   scene id of the deleted appliance
     * @param dbManager DatabaseManager used for the lookups and updates
     */
    public final void checkAndDeleteRuleSchedule(String sceneId, DatabaseManager dbManager) {
        // Each id is updated on its own, rules before schedules. An empty list skips its loop, and
        // an id listed twice is updated twice.
        ArrayList<String> ruleIdListForSceneId = dbManager.getRuleIdListForSceneId(sceneId);
        if (ruleIdListForSceneId.size() > 0) {
            int size = ruleIdListForSceneId.size();
            for (int i = 0; i < size; i++) {
                dbManager.updateFlagForLocationRule(ruleIdListForSceneId.get(i), "2");
            }
        }
        // Schedules are flagged even when no rule matched, because the two lookups are
        // independent.
        ArrayList<String> scheduleIdList = dbManager.getScheduleIdListForSceneId(sceneId);
        if (scheduleIdList.size() > 0) {
            int size = scheduleIdList.size();
            for (int i = 0; i < size; i++) {
                dbManager.updateFlagForSchedule(scheduleIdList.get(i), "200000");
            }
        }
    }
}

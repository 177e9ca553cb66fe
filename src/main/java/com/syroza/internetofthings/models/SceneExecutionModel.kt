/*
 * Bundles what one scene execution request needs, with every property nullable and null by
 * default.
 */
package com.syroza.internetofthings.models

import java.util.concurrent.ConcurrentHashMap

/**
 * mReqHashMap is a ConcurrentHashMap, so threads can share it, but it rejects null keys or values.
 */
data class SceneExecutionModel(

    var sceneIdToExecute: String?=null,
    var fromWhere: String?=null,
    var image: String?= null,
    var applianceDataList: ArrayList<ApplianceData>?= null,
    var whatToDo: String?= null,
    var mReqHashMap: ConcurrentHashMap<String, ArrayList<String>>?=null

)

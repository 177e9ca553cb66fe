/*
 * Callback receiving a scene's id, its result text and execution model together.
 */
package com.syroza.internetofthings.utility;

import com.syroza.internetofthings.models.SceneExecutionModel;

public interface SceneResultListener {
    void onSceneResultListenerCalled(String sceneId, String sceneResultText, SceneExecutionModel model);
}

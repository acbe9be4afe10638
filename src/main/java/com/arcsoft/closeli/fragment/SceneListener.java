package com.arcsoft.closeli.fragment;

import com.arcsoft.closeli.SceneList;

/** Told by the devices page when its scenes change and when it shows or hides them. */
public interface SceneListener {
    void onSceneListUpdated(SceneList sceneList);

    void onSceneListShown(boolean shown);
}

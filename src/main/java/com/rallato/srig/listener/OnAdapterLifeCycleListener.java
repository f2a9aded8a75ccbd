/*
 * Two callbacks that an implementer receives when its host resumes or pauses.
 */
package com.rallato.srig.listener;

/**
 * Fragment适配器生命周期
 */
public interface OnAdapterLifeCycleListener {
    void onResume();
    void onPause();
}

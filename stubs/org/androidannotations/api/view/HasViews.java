/*
 * Stand-in for org.androidannotations.api.view.HasViews of androidannotations-api 3.0.1 (whose
 * other classes stay in use from the jar). The jar declares "View findViewById(int)", which
 * View and Activity of SDK 26+ cannot implement because their findViewById is a final generic
 * method; this declaration has the same erasure (same bytecode descriptor), so the jar's
 * OnViewChangedNotifier and the hand-kept X_ classes work unchanged.
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}

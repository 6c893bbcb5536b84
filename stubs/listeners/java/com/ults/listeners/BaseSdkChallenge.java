// Stand-in for the outside 3DS test-harness API com.ults.listeners: only the members this project implements or calls.
package com.ults.listeners;

import android.view.View;

/** One shown challenge screen, driven by the harness. */
public interface BaseSdkChallenge {
    ChallengeType getChallengeType();

    void clickCancelButton();

    void expandTextsBeforeScreenshot();

    void setLandscapeOrientation(boolean isLandscape);

    View findCachedView(int id);

    void clearViewCache();
}

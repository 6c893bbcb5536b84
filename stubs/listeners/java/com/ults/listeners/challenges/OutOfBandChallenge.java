// Stand-in for the outside 3DS test-harness API com.ults.listeners: only the members this project implements or calls.
package com.ults.listeners.challenges;

import com.ults.listeners.BaseSdkChallenge;

public interface OutOfBandChallenge extends BaseSdkChallenge {
    void clickContinueButton();

    void setWhitelistChecked(boolean isChecked);
}

// Stand-in for the outside 3DS test-harness API com.ults.listeners: only the members this project implements or calls.
package com.ults.listeners.challenges;

import com.ults.listeners.BaseSdkChallenge;

public interface MultiSelectChallenge extends BaseSdkChallenge {
    void selectObject(int index);

    void clickSubmitButton();

    void setWhitelistChecked(boolean isChecked);
}

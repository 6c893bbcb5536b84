// Stand-in for the outside 3DS test-harness API com.ults.listeners: only the members this project implements or calls.
package com.ults.listeners;

public enum ChallengeType {
    SINGLE_TEXT_INPUT,
    SINGLE_SELECT,
    MULTI_SELECT,
    OUT_OF_BAND,
    HTML_UI
}

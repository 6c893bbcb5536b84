// Stand-in for the outside 3DS test-harness API com.ults.listeners: only the members this project implements or calls.
package com.ults.listeners;

/** Implemented by the challenge activity; the harness asks it for the shown screen. */
public interface SdkChallengeInterface {
    BaseSdkChallenge getCurrentChallenge();
}

/*
 * Stand-in for the iFlytek speech SDK's SpeechError (the SDK is not served by any registry):
 * the error a synthesis reports on completion. See README, "Stand-ins".
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }
}

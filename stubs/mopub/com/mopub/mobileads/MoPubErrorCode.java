// Stand-in for the MoPub ad SDK's error codes (an ad service, not rebuilt here): a few codes, each
// with a number and a readable message.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1, "No ad was available to fill the request."),
    NETWORK_TIMEOUT(2, "The ad network did not answer in time."),
    NETWORK_INVALID_STATE(3, "The ad network is in an invalid state."),
    INTERNAL_ERROR(4, "An internal error happened while loading the ad."),
    UNSPECIFIED(5, "An unspecified error happened.");

    private final int intCode;
    private final String message;

    MoPubErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    @Override
    public String toString() {
        return message;
    }
}

// Stand-in for the MoPub ad SDK's waterfall response (an ad service, not rebuilt here): the ad
// responses of one load, in order.
package com.mopub.network;

import java.util.List;

public class MultiAdResponse {
    private final List<AdResponse> adResponseList;

    public MultiAdResponse(List<AdResponse> adResponseList) {
        this.adResponseList = adResponseList;
    }

    public List<AdResponse> getAdResponseList() {
        return adResponseList;
    }
}

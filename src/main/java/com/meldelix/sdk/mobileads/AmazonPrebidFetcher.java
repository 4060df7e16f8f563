package com.meldelix.sdk.mobileads;

/**
 * Fetches an Amazon bid before a mediated ad loads. The fetchers are loaded by class name and are
 * not bundled with the SDK; without one, an ad loads with no bid.
 */
public interface AmazonPrebidFetcher {
    interface FetcherCallback {
        void onFailed(Object error);

        void onSuccess(Object response);
    }

    void performPrebidAdLoad(FetcherCallback callback);
}

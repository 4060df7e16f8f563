/*
 * Remembers which network last loaded an ad. It keeps at most one entry per ad unit in a
 * thread-safe deque, ordered by when each unit was last set.
 */
package com.meldelix.sdk.mobileads;

import androidx.core.util.Pair;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public class LoadedNetworks {
    private final ConcurrentLinkedDeque<Pair<String, String>> lastLoadedNetworks = new ConcurrentLinkedDeque<>();

    public void clearLastLoadedNetworkName(String adUnitId) {
        if (adUnitId != null) {
            Iterator<Pair<String, String>> iterator = this.lastLoadedNetworks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().first.equals(adUnitId)) {
                    iterator.remove();
                }
            }
        }
    }

    public String getLastLoadedNetworkName() {
        if (this.lastLoadedNetworks.isEmpty()) {
            return null;
        }
        return this.lastLoadedNetworks.getLast().second;
    }

    public void setLastLoadedNetworkName(String networkName, String adUnitId) {
        // Clearing first moves the unit to the end. set(A,u1), set(B,u2), set(C,u1) leaves
        // (u2,B),(u1,C), so the last name is C. A null network name only clears the unit.
        clearLastLoadedNetworkName(adUnitId);
        if (networkName != null && adUnitId != null) {
            this.lastLoadedNetworks.add(new Pair<>(adUnitId, networkName));
        }
    }
}

// Stand-in for Google Ad Manager's (DFP) PublisherAdRequest: a request keeping the test devices it names.
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashSet;
import java.util.Set;

public class PublisherAdRequest {
    private final Set<String> testDevices;

    private PublisherAdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashSet<>(testDevices));
        }
    }
}

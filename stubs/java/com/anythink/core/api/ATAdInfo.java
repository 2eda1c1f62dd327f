// Stand-in for the TopOn SDK (an ad service, not rebuilt): what it tells of a filled ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final String topOnPlacementId;
    private final int networkFirmId;
    private final String networkName;
    private final double ecpm;

    public ATAdInfo(String topOnPlacementId, int networkFirmId, String networkName, double ecpm) {
        this.topOnPlacementId = topOnPlacementId;
        this.networkFirmId = networkFirmId;
        this.networkName = networkName;
        this.ecpm = ecpm;
    }

    public String getTopOnPlacementId() {
        return topOnPlacementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Composed here; the SDK returns the ad network's own placement id.
     */
    public String getNetworkPlacementId() {
        return networkName + "-" + topOnPlacementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getPublisherRevenue() {
        return ecpm / 1000.0;
    }

    /**
     * Always empty here, unlike the SDK's country code.
     */
    public String getCountry() {
        return "";
    }
}

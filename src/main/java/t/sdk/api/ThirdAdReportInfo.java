package t.sdk.api;

import t.sdk.tp.logic.model.AdLibType;

/**
 * What a network reports of one ad: its unit, network, format, price and revenue.
 */
public class ThirdAdReportInfo {
    public String mediation;
    public String adUnitId;
    public String adFormat;
    public String countryCode;
    public String networkName;
    public int network_firm_id;
    public String networkplacement;
    public double cpm;
    public double vl_revenue;
    public double revenue;
    public String custom_data;
    public boolean skip;

    public ThirdAdReportInfo(AdLibType libType) {
        this.mediation = libType.name();
    }

    @Override
    public String toString() {
        return "[" + mediation + "][" + adUnitId + "][" + networkName + "] cpm:" + cpm;
    }
}

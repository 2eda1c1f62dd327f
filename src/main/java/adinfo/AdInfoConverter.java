/*
 * Turns a TopOn ATAdInfo into the ThirdAdReportInfo that the rest of the ad code reports.
 */
package adinfo;

import com.anythink.core.api.ATAdInfo;

import adutil.AdUtils;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

public class AdInfoConverter {
    /**
     * The report of a TopOn ad; adUnitId is the TopOn placement that was loaded.
     */
    public static ThirdAdReportInfo convert(ATAdInfo adInfo, boolean skip) {
        ThirdAdReportInfo info = new ThirdAdReportInfo(AdLibType.TopOn);
        // With a null adInfo, the report carries only the TopOn mediation name and default values.
        if (adInfo != null) {
            info.adUnitId = adInfo.getTopOnPlacementId();
            // The format is always Interstitial, whatever the ad.
            info.adFormat = TpAdType.Interstitial.name();
            info.countryCode = adInfo.getCountry();
            info.networkName = adInfo.getNetworkName();
            info.network_firm_id = adInfo.getNetworkFirmId();
            info.networkplacement = adInfo.getNetworkPlacementId();
            info.cpm = adInfo.getEcpm();
            info.vl_revenue = adInfo.getPublisherRevenue();
            // Revenue is the publisher revenue times the config's mediation_discount: 0.002 with a
            // discount of 0.8 gives 0.0016.
            info.revenue = AdUtils.calcRevenue(info.vl_revenue);
            info.skip = skip;
        }
        return info;
    }
}

/*
 * Builds the ThirdAdReportInfo records sent to IAdListeners from the SDK's KwaiAdInfo, the ad type
 * and optional custom data.
 */
package kwai.adapter;

import android.util.Log;

import adutil.AdUtils;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.model.KwaiAdInfo;

public abstract class KwaiReportInfoFactory {

    public static ThirdAdReportInfo createReportInfo(KwaiAdInfo adInfo, TpAdType adType) {
        // Reports built this way carry an empty custom_data.
        return createReportInfo(adInfo, adType, "");
    }

    public static ThirdAdReportInfo createReportInfo(KwaiAdInfo adInfo, TpAdType adType, String customData) {
        ThirdAdReportInfo info = new ThirdAdReportInfo(AdLibType.Kwai);

        // With a null adInfo, the record has only its library type set.
        if (adInfo != null) {
            info.countryCode = adInfo.country;
            info.networkName = adInfo.adNetwork;
            info.networkplacement = adInfo.adUnitId;
            info.adFormat = adType.name();
            info.adUnitId = adInfo.adUnitId;
            // cpm scales price by the multiplier set at SDK init, while vl_revenue divides price
            // by 1000, so a price of 2.5 gives 0.0025.
            info.cpm = adInfo.price * KwaiSdkHelper.cpmMultiplier;
            info.vl_revenue = adInfo.price / 1000.0;
            info.revenue = AdUtils.calcRevenue(info.vl_revenue);
            info.custom_data = customData;
            Log.d("ISAdReportInfo", "Create: info:[" + info.adFormat + "]" + customData);
        }
        return info;
    }

}

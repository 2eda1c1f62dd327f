package ad.group;

import t.sdk.tp.logic.model.FusingInfo;

/**
 * What one group records of its ads: clicks, impressions, the last cpm shown and the last close.
 */
public class AdGroupBase {
    protected FusingInfo fusingInfo;
    protected String source;
    protected String id;
    protected int clickCount;
    protected int impressionCount;
    protected double lastCpm;
    public long lastCloseTime;

    public AdGroupBase(FusingInfo fusingInfo, String source, String id) {
        this.fusingInfo = fusingInfo;
        this.source = source;
        this.id = id;
    }

    public void recordClick() {
        clickCount++;
    }

    public void countImpression() {
        impressionCount++;
    }

    public void updateCpm(double cpm) {
        lastCpm = cpm;
    }
}

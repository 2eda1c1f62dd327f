/*
 * A configured group: its id, the ad keys it holds and a price.
 */
package t.sdk.tp.logic.model;

import java.util.List;

public class AdGroupInfo {
    public String id;
    public List<AdKeyInfo> adInfos;
    public double price;
}

// Stand-in for the Kwai ad SDK (an ad service, not rebuilt): what the SDK tells of a filled ad.
package tp.ad.kwai.model;

public class KwaiAdInfo {
    public String country = "";
    public String adNetwork = "";
    public String adUnitId;
    public double price;

    public String getAdNetwork() {
        return adNetwork;
    }
}

// Stand-in for the Kwai ad SDK (an ad service, not rebuilt).
package tp.ad.kwai.model;

public class SDKConfig {
    public String aesKey;
    public String rootUrl;
    public String appId;
}

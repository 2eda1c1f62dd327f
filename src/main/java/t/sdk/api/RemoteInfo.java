package t.sdk.api;

import java.util.ArrayList;
import java.util.List;

import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.FusingInfo;

/**
 * One network's part of a slot in the config: its groups, and the group settings.
 */
public class RemoteInfo {
    public List<AdGroupInfo> groups = new ArrayList<>();
    public FusingInfo fusingInfo = new FusingInfo();
    /** Group load timeout in ms; 0 keeps AdGroup's default, a negative value turns it off. */
    public int timeout;
}

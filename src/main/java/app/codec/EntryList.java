package app.codec;

import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * Holds the network condition of an opening trigger: the rule that decides, per reader, whether to open over the network.
 */
public class EntryList {
    private NetworkCondition networkCondition;

    public NetworkCondition getNetworkCondition() {
        return networkCondition;
    }

    public void setNetworkCondition(NetworkCondition networkCondition) {
        this.networkCondition = networkCondition;
    }

    /**
     * Decides whether a reader that supports network openings should be opened over the network.
     */
    public interface NetworkCondition {
        boolean shoudlUseNetwork(Reader reader);
    }
}

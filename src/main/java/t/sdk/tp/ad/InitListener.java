package t.sdk.tp.ad;

/**
 * Handed in by the game: told once whether the ad config was fetched and the networks started.
 */
public interface InitListener {
    void OnInited(boolean success);
}

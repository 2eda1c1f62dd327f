package t.sdk.tp.logic.model;

/**
 * A group's fusing (circuit-breaker) settings from the config; no rule reads them yet.
 */
public class FusingInfo {
}

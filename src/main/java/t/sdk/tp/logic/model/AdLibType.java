/*
 * The two ad networks; their names are the network keys used in the config.
 */
package t.sdk.tp.logic.model;

public enum AdLibType {
    Kwai,
    TopOn
}

/*
 * Carries an emulator verdict and its reason, which starts empty rather than null.
 */
package t.securit.api.model;

public class EmulatorCheckInfo {
    public boolean isEmulator;
    public String reason = "";
}

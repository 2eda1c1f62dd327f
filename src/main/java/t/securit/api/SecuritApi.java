/*
 * Runs the environment probes of EnvDetector and folds their answers into one CheckEnvResult,
 * which reaches the caller as JSON once every asynchronous probe has answered. The root check and
 * the accessibility check are plain synchronous calls to EnvDetector.
 */
package t.securit.api;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;

import device.security.EnvDetector;
import t.device.api.WithString;
import t.securit.api.model.CheckEnvResult;
import t.securit.api.model.EmulatorCheckInfo;

/**
 * The environment check: gathers the EnvDetector probes into one CheckEnvResult JSON.
 */
public class SecuritApi {

    /** The callback gets the JSON once all three probes have answered (each counts once). */
    public static void CheckEnv(Context context, WithString callback) {
        final CheckEnvResult result = new CheckEnvResult();
        // One flag per probe, and the array is also the lock. A repeated answer from a probe is
        // ignored, and only the answer that sets the last flag sees all three set, so the callback
        // fires at most once. If any probe never answers, the callback never fires.
        final boolean[] answered = new boolean[3];
        result.isOpenDebug = EnvDetector.isAdbEnabled(context);
        WithString[] probes = new WithString[3];
        for (int i = 0; i < probes.length; i++) {
            final int probe = i;
            probes[i] = answer -> {
                synchronized (answered) {
                    if (answered[probe]) return;
                    answered[probe] = true;
                    // Answers arrive as text: Boolean.parseBoolean gives true only for "true" in
                    // any letter case, and probe 1 answers with EmulatorCheckInfo JSON.
                    if (probe == 0) result.IsGaidChanged = Boolean.parseBoolean(answer);
                    if (probe == 1) result.IsRunEmu = GsonUtils.fromJson(answer, EmulatorCheckInfo.class).isEmulator;
                    if (probe == 2) result.IsRunVirtual = Boolean.parseBoolean(answer);
                    if (!(answered[0] && answered[1] && answered[2])) return;
                }
                // The JSON is built and sent outside the lock, after the result is complete.
                if (callback != null) {
                    callback.Call(GsonUtils.toJson(result));
                }
            };
        }
        // All the wrappers are built before the first probe starts, so a probe that answers
        // synchronously is counted the same way as a late one.
        EnvDetector.checkAnidChanged(context, probes[0]);
        EnvDetector.checkEmulator(context, probes[1]);
        EnvDetector.checkVirtualApk(context, probes[2]);
    }

    public static boolean HasRoot() {
        return EnvDetector.isRooted();
    }

    /** The enabled accessibility services as a JSON array of "package|label". */
    public static String GetAppList(Context context) {
        return GsonUtils.toJson(EnvDetector.getEnabledAccessibilityServices(context));
    }
}

package t.securit.api.model;

/**
 * The environment probes' answers, as SecuritApi.CheckEnv gathers them.
 */
public class CheckEnvResult {
    public boolean isOpenDebug;
    public boolean IsGaidChanged;
    public boolean IsRunEmu;
    public boolean IsRunVirtual;
}

// Stand-in for the Kwai ad SDK (an ad service, not rebuilt): a load or show error.
package tp.ad.kwai.model;

public class ADError {
    public int code;
    public String desc;

    public ADError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ADError{code=" + code + ", desc=" + desc + "}";
    }
}

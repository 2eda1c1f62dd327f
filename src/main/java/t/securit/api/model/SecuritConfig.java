package t.securit.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Which findings ban the device; blackList holds package patterns ('*' is stripped).
 */
public class SecuritConfig {
    public boolean debugmodeBan;
    public boolean gaidBan;
    public boolean virtualBan;
    public List<String> blackList = new ArrayList<>();
}

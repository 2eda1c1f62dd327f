package adutil;

import java.util.Locale;
import java.util.UUID;

import adconfig.AppConfig;

public class AdUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String format(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The revenue of one impression after the mediation discount of the config.
     */
    public static double calcRevenue(double revenue) {
        return revenue * AppConfig.getConfig().mediation_discount;
    }
}

package ad.logic;

/**
 * The AES key shared with the ad back end: request bodies and the Kwai SDK config use it.
 */
public final class CryptoKeys {
    public static final byte[] aesKey = {
            0x54, 0x70, 0x53, 0x64, 0x6b, 0x2d, 0x41, 0x65,
            0x73, 0x4b, 0x65, 0x79, 0x2d, 0x31, 0x32, 0x38
    };
}

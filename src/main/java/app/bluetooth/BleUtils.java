package app.bluetooth;

public final class BleUtils {
    private BleUtils() {
    }

    /**
     * Upper-case hex of each byte, separated by spaces, e.g. "DD DD FF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}

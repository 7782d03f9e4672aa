package app.bluetooth;

public final class ByteUtil {
    private ByteUtil() {
    }

    /**
     * The 8 bits of b, most significant first, e.g. 0x05 gives "00000101".
     */
    public static String toBinaryString(byte b) {
        String bits = Integer.toBinaryString(b & 0xFF);
        return "00000000".substring(bits.length()) + bits;
    }
}

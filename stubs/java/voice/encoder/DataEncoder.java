/*
 * Stand-in for the sonic Wi-Fi setup library (package voice.encoder), which no registry serves.
 * Written from the callers (AddSonicConfigeActivity): it turns the Wi-Fi name and password into
 * the symbol string that VoicePlayer plays as tones.
 */
package voice.encoder;

import java.nio.charset.Charset;

public class DataEncoder {

    /** The symbols of an encoded string; VoicePlayer plays symbol i on carrier i. */
    static final String SYMBOLS = "0123456789abcdef-";

    private static final char SEPARATOR = '-';

    /**
     * Encodes the pair as the hex digits of the UTF-8 bytes of the SSID, a '-', then the hex
     * digits of the UTF-8 bytes of the password.
     */
    public static String encodeSSIDWiFi(String ssid, String password) {
        return toHex(ssid) + SEPARATOR + toHex(password);
    }

    private static String toHex(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(SYMBOLS.charAt((b >> 4) & 0x0f));
            sb.append(SYMBOLS.charAt(b & 0x0f));
        }
        return sb.toString();
    }
}

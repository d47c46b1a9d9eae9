/*
 * Splits the body at "--boundary" delimiters and maps each part's quoted header name to its bytes
 * after the blank line, up to the CRLF before the next delimiter.
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a multipart/form-data body into its parts by name.
 */
final class Multipart {

    private Multipart() {
    }

    static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headerStart = at + delimiter.length + 2;
            if (headerStart > body.length || body[at + delimiter.length] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerEnd);
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = header.indexOf("name=\"") + 6;
            String name = header.substring(nameAt, header.indexOf('"', nameAt));
            parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

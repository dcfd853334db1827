/*
 * Reads a channel string hidden in the name of an entry inside a jar or zip archive such as an
 * APK. getChannel passes straight to readChannelId, which scans the entries whose names start with
 * a fixed prefix and sends the rest of each name through decodeHex. The last matching entry wins,
 * and an empty string comes back when none matches.
 */
package com.fentenix.channel;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ChannelReader {
    /**
     * Throws when the file is missing or unreadable, and wraps any IOException from opening or
     * reading the archive. The archive is still closed in the finally block on those paths, and
     * failures from close are ignored.
     */
    private static String readChannelId(File file) throws Exception {
        String channel = "";
        JarFile jar = null;
        try {
            if (file.exists() && file.canRead()) {
                jar = new JarFile(file);
                Enumeration entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = (JarEntry) entries.nextElement();
                    String name = entry.getName();
                    // The prefix is 12 characters long, so substring(12) keeps only the encoded
                    // part after it.
                    if (name.startsWith("META-INF/ia1")) {
                        // Each match overwrites channel, so with several matching entries only the
                        // last in enumeration order counts.
                        channel = decodeHex(name.substring(12));
                    }
                }
                return channel;
            }
            throw new Exception("Cannot read file or not exists");
        } catch (IOException e) {
            throw new Exception(e);
        } finally {
            try {
                if (jar != null){
                    jar.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static String getChannel(File apkFile) throws Exception {
        return readChannelId(apkFile);
    }

    // Each byte is stored as two hex digits, low nibble first.
    private static String decodeHex(String str) {
        // One output byte per two input characters, so a 6-character suffix yields 3 bytes.
        byte[] data = new byte[str.length() / 2];
        byte[] src = str.getBytes();
        for (int i = 0; i < src.length; i += 2) {
            if ((src[i] >= 48) && (src[i] <= 57)) {
                src[i] = (byte) (src[i] - 48);
            } else if ((src[i] >= 97) && (src[i] <= 102)) {
                src[i] = (byte) (src[i] - 97 + 10);
            }
            if ((src[(i + 1)] >= 48) && (src[(i + 1)] <= 57)) {
                src[(i + 1)] = (byte) (src[(i + 1)] - 48);
            } else if ((src[(i + 1)] >= 97) && (src[(i + 1)] <= 102)) {
                src[(i + 1)] = (byte) (src[(i + 1)] - 97 + 10);
            }
            // Example: the pair "41" maps to digits 4 and 1, giving 4 + (1 << 4) = 20, the byte
            // 0x14.
            data[(i / 2)] = (byte) (src[i] + (src[(i + 1)] << 4));
        }
        // The bytes become text through the platform default charset.
        return new String(data);
    }
}

/*
 * Stand-in server: PNG images made in code (no image files): the square code picture of the
 * QR-code service (a pattern drawn from the MD5 of the text it stands for, with the three corner
 * marks of a QR code), and plain pictures for the resource hosts. A small 8-bit grey PNG encoder.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {

    private static final int MODULES = 25;
    private static final int QUIET = 4;
    private static final int SCALE = 8;

    private Png() {
    }

    /** A QR-code-like picture for the text (same text, same picture). */
    static byte[] code(String text) {
        boolean[][] dark = new boolean[MODULES][MODULES];
        byte[] bits = bitsOf(text, MODULES * MODULES);
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                int i = y * MODULES + x;
                dark[y][x] = ((bits[i / 8] >> (i % 8)) & 1) == 1;
            }
        }
        finder(dark, 0, 0);
        finder(dark, MODULES - 7, 0);
        finder(dark, 0, MODULES - 7);
        int size = (MODULES + 2 * QUIET) * SCALE;
        byte[][] pixels = new byte[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / SCALE - QUIET;
                int my = y / SCALE - QUIET;
                boolean on = mx >= 0 && my >= 0 && mx < MODULES && my < MODULES && dark[my][mx];
                pixels[y][x] = on ? (byte) 0 : (byte) 255;
            }
        }
        return encode(pixels);
    }

    /** A plain picture: a grey gradient with a frame, size w × h. */
    static byte[] picture(int w, int h, String seed) {
        int base = Math.abs(seed.hashCode()) % 128;
        byte[][] pixels = new byte[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean frame = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
                int v = frame ? 40 : base + (x + y) * 127 / Math.max(1, w + h);
                pixels[y][x] = (byte) Math.min(255, v);
            }
        }
        return encode(pixels);
    }

    private static void finder(boolean[][] dark, int left, int top) {
        for (int y = -1; y < 8; y++) {
            for (int x = -1; x < 8; x++) {
                int px = left + x;
                int py = top + y;
                if (px < 0 || py < 0 || px >= MODULES || py >= MODULES) {
                    continue;
                }
                boolean ring = x == 0 || y == 0 || x == 6 || y == 6;
                boolean centre = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                boolean inside = x >= 0 && y >= 0 && x <= 6 && y <= 6;
                dark[py][px] = inside && (ring || centre);
            }
        }
    }

    private static byte[] bitsOf(String text, int count) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] block = text.getBytes(Charset.forName("UTF-8"));
            while (out.size() * 8 < count) {
                block = md.digest(block);
                out.write(block);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encodes 8-bit grey pixels [row][column] as PNG. */
    static byte[] encode(byte[][] pixels) {
        int h = pixels.length;
        int w = pixels[0].length;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                raw.write(pixels[y]);
            }
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                compressed.write(buffer, 0, n);
            }
            deflater.end();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8); // bit depth
            d.writeByte(0); // grey
            d.writeByte(0); // deflate
            d.writeByte(0); // adaptive filtering
            d.writeByte(0); // no interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(Charset.forName("US-ASCII"));
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

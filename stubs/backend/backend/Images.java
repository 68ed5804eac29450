/*
 * Backend stand-in (stubs/backend): the image hosts (leaflet covers and pages, article photos,
 * ads and home images, offer pictures, store service icons, nomenclature pictures, static maps).
 * Every image URL the stand-in hands out answers with a small plain PNG of one colour, the
 * colour taken from the URL so that different pictures look different.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {

    private Images() {
    }

    /** Whether this request is for one of the pictures the stand-in hands out. */
    static boolean isImage(Http h) {
        String p = h.path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")
                || p.contains("/image/pdv/") || p.startsWith("/maps/api/staticmap")
                || h.host.startsWith("media-");
    }

    static void serve(Http h) throws IOException {
        if (!h.method.equals("GET")) {
            h.empty(405);
            return;
        }
        int hash = (h.host + h.path).hashCode();
        int w = 64;
        int ht = 64;
        if (h.path.contains("/page") || h.path.contains("/cover") || h.path.contains("/home/")
                || h.path.contains("/ad/") || h.path.startsWith("/maps/api/staticmap")) {
            w = 120;
            ht = 160;
        }
        // mid-range colours: text drawn over them stays readable
        int r = 64 + (hash & 0x7f);
        int g = 64 + ((hash >> 8) & 0x7f);
        int b = 64 + ((hash >> 16) & 0x7f);
        h.bytes(200, "image/png", png(w, ht, r, g, b));
    }

    /** A w x h PNG filled with one RGB colour. */
    static byte[] png(int w, int h, int r, int g, int b) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}

// Stand-in for the app's API server, written from the app's calls: the placeholder files it serves
// itself (solid-colour PNG posters, a few-hundred-byte "mp4", short HTML pages). Nothing here is
// real media; it only gives the app's image loader, player and web views something to fetch.
package servidor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Recursos {
    private Recursos() {}

    /** A w x h PNG of one RGB colour (8-bit truecolour, filter 0 rows, zlib IDAT, CRC per chunk). */
    static byte[] png(int w, int h, int rgb) {
        int fila = 1 + 3 * w;
        byte[] crudo = new byte[h * fila];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * fila + 1 + 3 * x;
                crudo[o] = (byte) (rgb >> 16);
                crudo[o + 1] = (byte) (rgb >> 8);
                crudo[o + 2] = (byte) rgb;
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(crudo);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        bloque(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        bloque(out, "IDAT", z.toByteArray());
        bloque(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void bloque(ByteArrayOutputStream out, String tipo, byte[] datos) {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        out.writeBytes(ByteBuffer.allocate(4).putInt(datos.length).array());
        out.writeBytes(t);
        out.writeBytes(datos);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A colour per anime: the hue steps by the golden ratio with the numeric id (or its hash). */
    static int color(String animeId, double brillo) {
        long n;
        try {
            n = Long.parseLong(animeId.trim());
        } catch (NumberFormatException e) {
            n = animeId.hashCode();
        }
        double h = (n * 0.6180339887) % 1.0;
        if (h < 0) h += 1;
        double s = 0.6, v = brillo;
        int i = (int) (h * 6) % 6;
        double f = h * 6 - Math.floor(h * 6), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        double[] rgb = switch (i) {
            case 0 -> new double[]{v, t, p};
            case 1 -> new double[]{q, v, p};
            case 2 -> new double[]{p, v, t};
            case 3 -> new double[]{p, q, v};
            case 4 -> new double[]{t, p, v};
            default -> new double[]{v, p, q};
        };
        return ((int) Math.round(rgb[0] * 255) << 16) | ((int) Math.round(rgb[1] * 255) << 8) | (int) Math.round(rgb[2] * 255);
    }

    /** A few hundred bytes shaped like an MP4 file (ftyp box + free box with a note); no frames. */
    static byte[] mp4(String animeId, int cap) {
        byte[] nota = ("Stand-in placeholder video: anime " + animeId + ", chapter " + cap
                + ". It holds no playable frames.").getBytes(StandardCharsets.US_ASCII);
        int libre = Math.max(8 + nota.length, 296);
        ByteBuffer b = ByteBuffer.allocate(24 + libre);
        b.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isom")).put(ascii("mp41"));
        b.putInt(libre).put(ascii("free")).put(nota);
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String pagina(String titulo, String cuerpo) {
        return "<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(titulo) + "</title></head>\n<body><h1>" + esc(titulo) + "</h1>\n"
                + cuerpo + "\n</body></html>\n";
    }

    static String politica() {
        return pagina("Pol\u00edtica de privacidad",
                "<p>Esta es la p\u00e1gina de pol\u00edtica del servidor de prueba. La aplicaci\u00f3n solo env\u00eda "
                        + "el identificador del dispositivo para guardar favoritos, terminados, vistos y reportes; "
                        + "el servidor de prueba los guarda en memoria y los olvida al detenerse.</p>"
                        + "<p>This is the test server's policy page. The app only sends the device identifier to keep "
                        + "favourites, finished, watched and reports; the test server keeps them in memory and forgets "
                        + "them when it stops.</p>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

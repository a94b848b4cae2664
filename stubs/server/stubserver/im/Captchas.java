/*
 * The login identity codes of the IM half of the stand-in (see ImServer): the picture that
 * GET {mt.http.base}/im/identity?userName=..&equipment=.. answers as {code, imageData} (base64
 * PNG, biz/LoginBiz.gainIdentityCode), and the check of the code a later login carries
 * (need_identify, identity_code). Test scope only.
 */
package stubserver.im;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

final class Captchas {

    /** An identity code is good for five minutes, then the login answers 10022. */
    static final long TTL_MS = 5 * 60 * 1000L;
    static final int OK = 0;
    static final int WRONG = 10021;
    static final int EXPIRED = 10022;

    /** Digits 0-9 in a 5x7 pixel font, one int per row, bit 4 the leftmost pixel. */
    private static final int[][] DIGITS = {
            {0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E},
            {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
            {0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F},
            {0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E},
            {0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02},
            {0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E},
            {0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E},
            {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
            {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E},
            {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C},
    };
    private static final int SCALE = 4;

    private static final class Issued {
        final String code;
        final long time;

        Issued(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    private final Random random = new SecureRandom();
    private final Map<String, Issued> issued = new HashMap<>();

    /** A new code for the account (the one before it stops counting); the PNG as base64. */
    synchronized String issue(String account) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        issued.put(key(account), new Issued(code.toString(), System.currentTimeMillis()));
        return Base64.getEncoder().encodeToString(png(code.toString()));
    }

    /** OK (the code is used up), WRONG, or EXPIRED (none issued, or too old). */
    synchronized int check(String account, String code) {
        Issued i = issued.get(key(account));
        if (i == null || System.currentTimeMillis() - i.time > TTL_MS) {
            issued.remove(key(account));
            return EXPIRED;
        }
        if (!i.code.equals(code == null ? "" : code.trim())) {
            return WRONG;
        }
        issued.remove(key(account));
        return OK;
    }

    /** The code last issued for the account, or null (for tests, which cannot read the picture). */
    synchronized String codeOf(String account) {
        Issued i = issued.get(key(account));
        return i == null ? null : i.code;
    }

    private static String key(String account) {
        return account == null ? "" : account.trim().toLowerCase(Locale.ROOT);
    }

    private byte[] png(String code) {
        int glyphW = 5 * SCALE;
        int glyphH = 7 * SCALE;
        int w = code.length() * (glyphW + 2 * SCALE) + 4 * SCALE;
        int h = glyphH + 4 * SCALE;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, random.nextInt(8) == 0 ? 0xC8D2DC : 0xF0F4F8);
            }
        }
        for (int c = 0; c < code.length(); c++) {
            int[] rows = DIGITS[code.charAt(c) - '0'];
            int left = 2 * SCALE + c * (glyphW + 2 * SCALE);
            int top = 2 * SCALE + random.nextInt(SCALE + 1) - SCALE / 2;
            int color = 0x1E3A8A + random.nextInt(0x40) * 0x10000;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((rows[row] & (0x10 >> col)) != 0) {
                        fill(image, left + col * SCALE, top + row * SCALE, SCALE, color);
                    }
                }
            }
        }
        return write(image);
    }

    /** A plain square picture of one color: the head of a user without an uploaded one. */
    static byte[] head(String headId) {
        int size = 64;
        int[] colors = {0x5B8DEF, 0x43B581, 0xF5A623, 0xE26D5C, 0x8E6CEF, 0x3FB8C6};
        int color = colors[Math.abs((headId == null ? "" : headId).hashCode()) % colors.length];
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, size, color);
        return write(image);
    }

    private static void fill(BufferedImage image, int x0, int y0, int size, int color) {
        for (int y = Math.max(0, y0); y < Math.min(image.getHeight(), y0 + size); y++) {
            for (int x = Math.max(0, x0); x < Math.min(image.getWidth(), x0 + size); x++) {
                image.setRGB(x, y, color);
            }
        }
    }

    private static byte[] write(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for the vendor cloud's picture-book recognition (the "brs" page matcher and the "fds" fingertip
 * detector). Not the vendor's algorithm: it compares small grey thumbnails of the uploaded image with the
 * catalogue's page images, and finds a fingertip as the topmost point of the area where the upload differs
 * clearly from the matched page. Part of the cloud stand-in, see CloudServer.
 */
package cloudstub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class PageImages {
    static final int THUMB = 32;
    static final int MATCH_MAX_DIFF = 32;   // mean absolute difference (0..255) of thumbnails for a page match
    static final int FINGER_PAGE_MAX_DIFF = 64; // looser: a finger covers part of the page
    static final int PIXEL_DIFF = 64;       // a pixel "differs clearly" above this
    static final int CELL = 8;              // fingertip search grid, pixels
    static final int MIN_CELLS = 4;         // smallest finger region, cells

    /** A grey image: w*h bytes, row by row. */
    static class Grey {
        final int w, h;
        final byte[] p;

        Grey(int w, int h, byte[] p) {
            this.w = w;
            this.h = h;
            this.p = p;
        }

        int at(int x, int y) {
            return p[y * w + x] & 0xff;
        }
    }

    /** Decodes a binary PGM (P5) or anything javax.imageio reads; null if it is neither. */
    static Grey decode(byte[] data) throws IOException {
        if (data.length > 2 && data[0] == 'P' && data[1] == '5') {
            int[] pos = {2};
            int w = pgmInt(data, pos), h = pgmInt(data, pos), max = pgmInt(data, pos);
            int start = pos[0] + 1; // one whitespace after maxval
            if (w <= 0 || h <= 0 || max <= 0 || max > 255 || start + w * h > data.length) {
                return null;
            }
            byte[] p = new byte[w * h];
            System.arraycopy(data, start, p, 0, p.length);
            return new Grey(w, h, p);
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        return img == null ? null : grey(img);
    }

    static Grey read(File f) throws IOException {
        BufferedImage img = ImageIO.read(f);
        if (img == null) {
            throw new IOException("not an image: " + f);
        }
        return grey(img);
    }

    private static int pgmInt(byte[] d, int[] pos) {
        int i = pos[0];
        while (i < d.length && (Character.isWhitespace(d[i]) || d[i] == '#')) {
            if (d[i] == '#') {
                while (i < d.length && d[i] != '\n') i++;
            } else {
                i++;
            }
        }
        int v = 0;
        boolean any = false;
        while (i < d.length && d[i] >= '0' && d[i] <= '9') {
            v = v * 10 + (d[i++] - '0');
            any = true;
        }
        pos[0] = i;
        return any ? v : -1;
    }

    private static Grey grey(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        byte[] p = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                p[y * w + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
        }
        return new Grey(w, h, p);
    }

    /** THUMB x THUMB area averages. */
    static int[] thumb(Grey g) {
        int[] t = new int[THUMB * THUMB];
        for (int ty = 0; ty < THUMB; ty++) {
            int y0 = ty * g.h / THUMB, y1 = Math.max(y0 + 1, (ty + 1) * g.h / THUMB);
            for (int tx = 0; tx < THUMB; tx++) {
                int x0 = tx * g.w / THUMB, x1 = Math.max(x0 + 1, (tx + 1) * g.w / THUMB);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += g.at(x, y);
                    }
                }
                t[ty * THUMB + tx] = (int) (sum / ((long) (y1 - y0) * (x1 - x0)));
            }
        }
        return t;
    }

    /** Mean absolute difference of two thumbnails, 0..255. */
    static int diff(int[] a, int[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return (int) (sum / a.length);
    }

    /**
     * The fingertip in image pixels: the topmost point of the largest region where {@code img} differs
     * clearly from {@code page} (scaled to the image's size); null when there is no such region.
     */
    static int[] fingertip(Grey img, Grey page) {
        int cw = (img.w + CELL - 1) / CELL, ch = (img.h + CELL - 1) / CELL;
        boolean[] differs = new boolean[img.w * img.h];
        boolean[] marked = new boolean[cw * ch];
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int n = 0, total = 0;
                for (int y = cy * CELL; y < Math.min(img.h, (cy + 1) * CELL); y++) {
                    for (int x = cx * CELL; x < Math.min(img.w, (cx + 1) * CELL); x++) {
                        int pv = page.at(x * page.w / img.w, y * page.h / img.h);
                        boolean d = Math.abs(img.at(x, y) - pv) > PIXEL_DIFF;
                        differs[y * img.w + x] = d;
                        if (d) n++;
                        total++;
                    }
                }
                marked[cy * cw + cx] = n * 4 >= total;
            }
        }
        // largest 4-connected region of marked cells
        int[] label = new int[cw * ch];
        List<Integer> best = null;
        int next = 0;
        for (int start = 0; start < marked.length; start++) {
            if (!marked[start] || label[start] != 0) continue;
            List<Integer> region = new ArrayList<>();
            label[start] = ++next;
            region.add(start);
            for (int i = 0; i < region.size(); i++) {
                int c = region.get(i), cx = c % cw, cy = c / cw;
                int[] nb = {cx > 0 ? c - 1 : -1, cx < cw - 1 ? c + 1 : -1, cy > 0 ? c - cw : -1, cy < ch - 1 ? c + cw : -1};
                for (int m : nb) {
                    if (m >= 0 && marked[m] && label[m] == 0) {
                        label[m] = next;
                        region.add(m);
                    }
                }
            }
            if (best == null || region.size() > best.size()) best = region;
        }
        if (best == null || best.size() < MIN_CELLS) {
            return null;
        }
        int topRow = Integer.MAX_VALUE;
        for (int c : best) topRow = Math.min(topRow, c / cw);
        for (int y = topRow * CELL; y < Math.min(img.h, (topRow + 1) * CELL); y++) {
            long sx = 0;
            int n = 0;
            for (int c : best) {
                if (c / cw != topRow) continue;
                for (int x = (c % cw) * CELL; x < Math.min(img.w, (c % cw + 1) * CELL); x++) {
                    if (differs[y * img.w + x]) {
                        sx += x;
                        n++;
                    }
                }
            }
            if (n > 0) {
                return new int[]{(int) (sx / n), y};
            }
        }
        return null;
    }
}

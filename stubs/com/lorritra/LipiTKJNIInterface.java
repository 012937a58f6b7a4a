package com.lorritra;

import android.graphics.PointF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the LipiTK handwriting recognizer, a native library that is not available here.
 * It knows only the digits 0-9 (shape id = digit): the written path is resampled to evenly spaced
 * points, fitted into a unit box and compared point by point, in position and writing direction,
 * with prototype paths of how digits are usually written; the closest digits are returned. Shape
 * ids are mapped to symbols with the map file in the project's config folder.
 */
public class LipiTKJNIInterface {
    private static final String TAG = "LipiTKJNIInterface";
    private static final String MAP_FILE = "unicodeMapfile_alphanumeric.ini";
    private static final int SAMPLES = 32;
    /** At most this many candidates, and only those within CHOICE_MARGIN of the best distance. */
    private static final int MAX_CHOICES = 3;
    private static final double CHOICE_MARGIN = 0.05;
    /** A path drawn in the opposite direction of a prototype still matches it, at a cost. */
    private static final double REVERSED_PENALTY = 1.2;
    /** A side of the box shorter than this share of the other is not stretched to full size. */
    private static final double MIN_RATIO = 0.35;
    /** Weight of the mean angle between steps (in half turns) against the mean point distance. */
    private static final double DIRECTION_WEIGHT = 1;
    /** Distance at which a candidate's weight for its confidence drops by a factor e. */
    private static final double SPREAD = 0.1;

    /**
     * Per digit, one or more ways to write it: x,y pairs with y downwards, in writing order. Pen
     * lifts are not seen by the recognizer, so a two-stroke digit is one path with a jump.
     */
    private static final float[][][] PROTOTYPES = {
        { // 0: an oval from the top, anticlockwise or clockwise
            {50, 0, 30, 8, 20, 30, 20, 70, 30, 92, 50, 100, 70, 92, 80, 70, 80, 30, 70, 8, 50, 0},
            {50, 0, 70, 8, 80, 30, 80, 70, 70, 92, 50, 100, 30, 92, 20, 70, 20, 30, 30, 8, 50, 0}},
        { // 1: a vertical line, plain or with a short lead-in at the top
            {50, 0, 50, 100},
            {35, 20, 50, 0, 50, 100}},
        { // 2: an arc at the top, a diagonal down-left, a base line to the right
            {25, 25, 35, 7, 50, 0, 65, 7, 75, 25, 70, 45, 50, 65, 25, 100, 80, 100}},
        { // 3: two bulges to the right
            {25, 10, 45, 0, 70, 8, 75, 25, 65, 40, 45, 48, 65, 55, 78, 72, 70, 92, 45, 100, 22, 90},
            {20, 0, 75, 0, 45, 40, 70, 52, 78, 72, 70, 92, 45, 100, 22, 90}},
        { // 4: slanted or upright corner and a bar, then the stem; or stem first in one stroke
            {55, 0, 15, 65, 85, 65, 65, 30, 65, 100},
            {25, 0, 25, 60, 80, 60, 70, 0, 70, 100},
            {65, 100, 65, 0, 15, 65, 85, 65}},
        { // 5: stem and belly, then the top bar; or the bar first in one stroke
            {30, 0, 27, 45, 50, 38, 72, 50, 78, 72, 68, 93, 45, 100, 22, 92, 30, 0, 75, 0},
            {75, 0, 30, 0, 27, 45, 50, 38, 72, 50, 78, 72, 68, 93, 45, 100, 22, 92}},
        { // 6: a curve down the left side into a loop at the bottom
            {70, 5, 50, 0, 30, 20, 20, 50, 22, 80, 40, 100, 62, 97, 78, 80, 75, 60, 55, 50, 35, 55,
                22, 70}},
        { // 7: a top bar, then a slanted or steep line down-left
            {20, 0, 80, 0, 40, 100},
            {20, 0, 80, 0, 65, 100}},
        { // 8: an S down, then back up to the start
            {70, 10, 50, 0, 30, 10, 30, 30, 50, 45, 70, 60, 75, 80, 60, 97, 40, 97, 25, 80, 30, 60,
                50, 45, 70, 30, 70, 10}},
        { // 9: a loop at the top, then the stem down
            {75, 15, 60, 0, 35, 5, 25, 20, 35, 38, 60, 40, 75, 25, 75, 15, 75, 60, 72, 100}}
    };

    private static final double[][][] SHAPES = new double[PROTOTYPES.length][][];

    static {
        for (int digit = 0; digit < PROTOTYPES.length; digit++) {
            SHAPES[digit] = new double[PROTOTYPES[digit].length][];
            for (int v = 0; v < PROTOTYPES[digit].length; v++) {
                float[] path = PROTOTYPES[digit][v];
                double[] xy = new double[path.length];
                for (int i = 0; i < path.length; i++) xy[i] = path[i];
                SHAPES[digit][v] = describe(xy);
            }
        }
    }

    private String lipiDirectory;
    private String project;
    private String mapDirectory;
    private Map<Integer, String> symbols;

    public LipiTKJNIInterface(String lipiRoot, String project) {
        this.lipiDirectory = lipiRoot;
        this.project = project;
    }

    /** The prototypes are built in, so there is nothing to load. */
    public void initialize() {
        Log.d(TAG, "initialize " + project + " in " + lipiDirectory);
    }

    public String getLipiDirectory() {
        return lipiDirectory;
    }

    /**
     * The closest digits, best first, with confidences from 0 to 1. Empty when the strokes hold no
     * ink (no points, or all at one spot).
     */
    public LipitkResult[] recognize(Stroke[] strokes) {
        int count = 0;
        for (Stroke stroke : strokes) {
            if (stroke != null) count += stroke.getNumberOfPoints();
        }
        double[] xy = new double[2 * count];
        int k = 0;
        for (Stroke stroke : strokes) {
            if (stroke == null) continue;
            for (int i = 0; i < stroke.getNumberOfPoints(); i++) {
                PointF p = stroke.getPointAt(i);
                xy[k++] = p.x;
                xy[k++] = p.y;
            }
        }
        double[] shape = count > 0 ? describe(xy) : null;
        if (shape == null) return new LipitkResult[0];

        final double[] distance = new double[SHAPES.length];
        Integer[] order = new Integer[SHAPES.length];
        double weights = 0;
        for (int digit = 0; digit < SHAPES.length; digit++) {
            distance[digit] = Double.MAX_VALUE;
            for (double[] prototype : SHAPES[digit]) {
                distance[digit] = Math.min(distance[digit], Math.min(compare(shape, prototype, false),
                        REVERSED_PENALTY * compare(shape, prototype, true)));
            }
            weights += Math.exp(-distance[digit] / SPREAD);
            order[digit] = digit;
        }
        Arrays.sort(order, (a, b) -> Double.compare(distance[a], distance[b]));

        ArrayList<LipitkResult> results = new ArrayList<LipitkResult>();
        for (Integer digit : order) {
            if (results.size() == MAX_CHOICES || distance[digit] > distance[order[0]] + CHOICE_MARGIN) break;
            results.add(new LipitkResult(digit, (float) (Math.exp(-distance[digit] / SPREAD) / weights)));
        }
        return results.toArray(new LipitkResult[results.size()]);
    }

    /** The symbol of a shape id from the map file in configDir, or "?" when it has none. */
    public String getSymbolName(int id, String configDir) {
        // An empty map (file not installed yet) is read again next time.
        if (symbols == null || symbols.isEmpty() || !configDir.equals(mapDirectory)) {
            symbols = readMap(new File(configDir, MAP_FILE));
            mapDirectory = configDir;
        }
        String symbol = symbols.get(id);
        return symbol != null ? symbol : "?";
    }

    /** Lines "id = 0x0030"; blank lines and lines starting with # are skipped. */
    private static Map<Integer, String> readMap(File file) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] parts = line.split("\\s*=\\s*");
                    if (parts.length == 2) {
                        map.put(Integer.parseInt(parts[0]), new String(Character.toChars(Integer.decode(parts[1]))));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Cannot read " + file + ": " + e);
        }
        return map;
    }

    /** SAMPLES points evenly spaced along the path, or null for a path without length. */
    private static double[] resample(double[] xy) {
        int n = xy.length / 2;
        double length = 0;
        for (int i = 1; i < n; i++) {
            length += Math.hypot(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
        }
        if (length <= 0) return null;
        double step = length / (SAMPLES - 1);
        double[] out = new double[2 * SAMPLES];
        out[0] = xy[0];
        out[1] = xy[1];
        int k = 1;
        double walked = 0;
        double px = xy[0], py = xy[1];
        for (int i = 1; i < n && k < SAMPLES; i++) {
            double qx = xy[2 * i], qy = xy[2 * i + 1];
            double d = Math.hypot(qx - px, qy - py);
            while (walked + d >= step && d > 0 && k < SAMPLES) {
                double t = (step - walked) / d;
                px += t * (qx - px);
                py += t * (qy - py);
                out[2 * k] = px;
                out[2 * k + 1] = py;
                k++;
                walked = 0;
                d = Math.hypot(qx - px, qy - py);
            }
            walked += d;
            px = qx;
            py = qy;
        }
        for (; k < SAMPLES; k++) {
            out[2 * k] = xy[xy.length - 2];
            out[2 * k + 1] = xy[xy.length - 1];
        }
        return out;
    }

    /**
     * The points centred on their bounding box, with each side scaled to 1 except that a side
     * shorter than MIN_RATIO of the other grows only to MIN_RATIO (so a thin 1 stays thin),
     * followed by the unit vector of each step as written. Null for a path without length.
     */
    private static double[] describe(double[] xy) {
        double[] path = resample(xy);
        if (path == null) return null;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < path.length; i += 2) {
            minX = Math.min(minX, path[i]);
            maxX = Math.max(maxX, path[i]);
            minY = Math.min(minY, path[i + 1]);
            maxY = Math.max(maxY, path[i + 1]);
        }
        double size = Math.max(maxX - minX, maxY - minY);
        double width = Math.max(maxX - minX, MIN_RATIO * size);
        double height = Math.max(maxY - minY, MIN_RATIO * size);
        double[] out = new double[2 * path.length];
        for (int i = 0; i < path.length; i += 2) {
            out[i] = (path[i] - (minX + maxX) / 2) / width;
            out[i + 1] = (path[i + 1] - (minY + maxY) / 2) / height;
            if (i > 0) {
                double dx = path[i] - path[i - 2], dy = path[i + 1] - path[i - 1];
                double length = Math.hypot(dx, dy);
                if (length > 0) {
                    out[path.length + i] = dx / length;
                    out[path.length + i + 1] = dy / length;
                }
            }
        }
        return out;
    }

    /**
     * Mean distance between corresponding points plus a share of the mean angle between
     * corresponding steps, so the writing direction counts too. The prototype is read backwards
     * if reversed.
     */
    private static double compare(double[] shape, double[] prototype, boolean reversed) {
        int n = 2 * SAMPLES;
        double sum = 0;
        double turn = 0;
        for (int i = 0; i < SAMPLES; i++) {
            int j = reversed ? SAMPLES - 1 - i : i;
            sum += Math.hypot(shape[2 * i] - prototype[2 * j], shape[2 * i + 1] - prototype[2 * j + 1]);
            if (i > 0) {
                // Read backwards, step i runs against the prototype's step into point j + 1.
                int k = reversed ? j + 1 : j;
                double dot = shape[n + 2 * i] * prototype[n + 2 * k] + shape[n + 2 * i + 1] * prototype[n + 2 * k + 1];
                turn += Math.acos(Math.max(-1, Math.min(1, reversed ? -dot : dot))) / Math.PI;
            }
        }
        return sum / SAMPLES + DIRECTION_WEIGHT * turn / (SAMPLES - 1);
    }
}

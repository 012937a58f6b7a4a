package com.lorritra;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The touch points of one written character, in the order they were drawn, as handed to the
 * recognizer. Pen lifts are not marked, so several pen strokes follow each other as one path.
 */
public class Stroke {
    private ArrayList<PointF> points = new ArrayList<PointF>();

    public Stroke() {

    }

    public void addPoint(PointF p) {
        points.add(p);
    }

    public int getNumberOfPoints() {
        return points.size();
    }

    public PointF getPointAt(int index) {
        return points.get(index);
    }
}

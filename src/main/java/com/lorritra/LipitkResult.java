package com.lorritra;

/**
 * One recognizer candidate: the shape id, which the project's map file turns into a symbol, and
 * its confidence from 0 to 1.
 */
public class LipitkResult {
    public int Id;
    public float Confidence;

    public LipitkResult(int id, float confidence) {
        Id = id;
        Confidence = confidence;
    }
}

/*
 * Keeps three parallel lists with one entry per written character: drawn points for display, a
 * Stroke for the recognizer, and recognizer candidates. index is the character that receives new
 * points. next() only moves index ahead. The lists are padded together up to an index when it is
 * first used, so they always have the same length.
 */
package com.lorritra;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

// Holds, per written character, the drawn points, the stroke for the recognizer and its results.
class MultipleStrokeSets {
    private ArrayList<SetOfStrokes> list = new ArrayList<SetOfStrokes>();
    private ArrayList<Stroke> strokeList = new ArrayList<Stroke>();
    private ArrayList<String[]> resultList = new ArrayList<String[]> ();
    /**
     * May be ahead of the list size after next(); the entries appear on the next add.
     */
    private int index = 0;

    public void reset() {
        list = new ArrayList<SetOfStrokes>();
        strokeList = new ArrayList<Stroke>();
        resultList = new ArrayList<String[]> ();
        // Replaces all three lists and starts again at the first character.
        index = 0;
    }

    public void next() {
        index++;
    }

    public void setResults(String[] result, int ix) {
        // ix must already exist, since set does not grow the list.
        resultList.set(ix, result);
    }

    /**
     * Keeps digits and maps 'I' to '1', using only the first character of each candidate. Example:
     * {"4","I","A"} gives ['4','1']. A missing entry, a null entry or any exception gives an empty
     * array.
     */
    public char[] getNumericResult(int ix) {
        char[] result;
        try {
            if (resultList != null && ix < resultList.size()) {
                if (resultList.get(ix) != null) {
                    List<Character> chrs = new ArrayList<Character>();
                    String[] ss = resultList.get(ix);
                    for (String s : ss) {
                        Character ch = new Character(s.charAt(0));
                        if (Character.isDigit(ch)) {
                            chrs.add(ch);
                        } else if (ch == 'I') {
                            chrs.add(new Character('1'));
                        }
                    }
                    result = new char[chrs.size()]; //trim the result to the actual size.
                    int L = chrs.size();
                    for ( int jj =0; jj < L; jj++) {
                        result[jj] = chrs.get(jj);
                    }
                } else {
                    result = new char[0];
                }
            } else {
                result = new char[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new char[0];
        }

        return result;
    }


    public void addPoint(PointF p) {
        dynamicallyAdd(index);
        strokeList.get(index).addPoint(p);
    }

    public int size() {
        return list.size();
    }

    public void addValueToStrokeSet(Values values) {
        dynamicallyAdd(index);
        list.get(index).add(values);
    }

    public SetOfStrokes getStrokeSet(int ix) {
        // Unlike getStrokes, this pads the lists instead of failing on an index that is too large.
        dynamicallyAdd(ix);
        return list.get(ix);
    }

    public Stroke getStrokes(int index) {
        return strokeList.get(index);
    }


    // If an index is unknown, it's easier to dynamically add entries as needed. Otherwise exceptions.
    private void dynamicallyAdd(int max) {
        // Example: size 1 and max 2 add entries at 1 and 2, whose results start as null.
        while (list.size() <= max) {
            list.add(new SetOfStrokes());
            strokeList.add(new Stroke());
            resultList.add(null);
        }
    }

}

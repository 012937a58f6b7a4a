package com.lorritra;

import java.util.ArrayList;

// SetOfStrokes is a simple list of drawn points, and has a method to determine if it holds any.
class SetOfStrokes {
    public ArrayList<Values> set = new ArrayList<Values>();

    public SetOfStrokes() {

    }

    /**
     * Copies lose clr_start, because clone keeps only x and y, so a copied set draws as one joined
     * line.
     */
    public SetOfStrokes(ArrayList<Values> vals) {
        set = new ArrayList<Values>();
        for(Values v:vals){
            set.add(v.clone());
        }
    }

    public boolean isActive() {
        return set != null && set.size() > 0;
    }

    public void add(Values values) {
        set.add(values);
    }
}

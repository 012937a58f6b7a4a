package com.lorritra;

/**
 * represents each touch point of a stroke from user
 */
class Values {
    int x;//coordinate from evt
    int y;//coordinate from evt
    boolean clr_start =false;

    public Values(){

    }
    public Values(int _x, int _y){
        x=_x;
        y=_y;
    }

    /**
     * Copies only x and y; the copy's clr_start is false.
     */
    @Override
    public Values clone(){
        return new Values (x,y);
    }


    @Override
    public String toString(){
        return ""+x+", "+y;
    }
}

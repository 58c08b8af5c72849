/*
 * Holds one mutable integer index, set when the event is built and changeable afterward.
 */
package com.fenmefen.jrmobile.event;

public class IndexEvent {

    private int index;

    public IndexEvent(int index){
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

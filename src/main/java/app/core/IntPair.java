/*
 * Both ints are set once in the constructor and only read afterwards, so a deserialised copy
 * carries the same two values in the same order.
 */
package app.core;

import java.io.Serializable;

/**
 * Two ints passed together through an intent extra, e.g. the x and y of the point a reveal
 * starts from ("extra_reveal_coordinate").
 */
public class IntPair implements Serializable {
    private static final long serialVersionUID = 1L;

    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}

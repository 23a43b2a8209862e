/*
 * Pairs a display label with an int; toString returns the label, so an adapter that shows toString
 * lists the label.
 */
package com.bridara.gpstrackercontrol;

/**
 * A spinner entry: the label is shown, the value is what the command is built from.
 */
public class TimePeriod {

    private String label;
    private int value;

    public TimePeriod(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}

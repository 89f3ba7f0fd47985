package com.wellebex.widget.view.wheel.base;

/** One item of a wheel: its text. */
public class WheelItem {

    private final String text;

    public WheelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

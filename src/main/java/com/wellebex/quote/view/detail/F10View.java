package com.wellebex.quote.view.detail;

/**
 * Company fundamentals page; gestureEnabled switches the stock-switch swipes on and off.
 */
public class F10View {
    public static boolean gestureEnabled = false;
}

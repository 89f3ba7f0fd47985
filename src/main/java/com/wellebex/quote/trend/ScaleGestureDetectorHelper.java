package com.wellebex.quote.trend;

/**
 * Pinch-zoom helper of the trend charts.
 */
public class ScaleGestureDetectorHelper {
}

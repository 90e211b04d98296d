package com.dravenix.onecorporative.inifinityscroll;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state. If the Guava library is in use, this class is
 * essentially redundant.
 *
 */
public class Preconditions {

    public static void checkNotNull(Object reference, String message){
        if (reference == null) throw new IllegalArgumentException(message);
    }

    /**
     * Zero is rejected too, so a count or size of 0 fails the same way as a negative value.
     */
    public static void checkIfPositive(int actual, String message) {
        if (actual <= 0) throw new IllegalArgumentException(message);
    }
}

package com.wellebex.plugin;

/**
 * Loads optional plugin classes by name.
 */
public class ClassManager {

    /**
     * @return the class, or null when it is not part of this build
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

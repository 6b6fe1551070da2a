/*
 * Each overload copies element by element into a newly allocated array of the input's length, so
 * the input is never modified and the result never shares storage with it. No state is kept
 * between calls. toPrimitive applied after toObject gives back equal values, but toObject applied
 * after toPrimitive turns every null element into a zero.
 */
package com.garsadex.pocket.utils;

/**
 * Converts between primitive arrays and their boxed forms; null gives null, and a null boxed
 * element becomes the primitive zero (false for booleans).
 */
public class BoxingUtils {

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * methods.
     */
    private BoxingUtils() {
    }

    public static Boolean[] toObject(boolean[] array) {
        // A null array returns null, while an empty array falls through and returns a new empty
        // array, so callers can still tell the two apart.
        if (array == null) {
            return null;
        }
        Boolean[] result = new Boolean[array.length];
        for (int i = 0; i < array.length; i++) {
            // Each element is autoboxed on assignment.
            result[i] = array[i];
        }
        return result;
    }

    public static boolean[] toPrimitive(Boolean[] array) {
        if (array == null) {
            return null;
        }
        boolean[] result = new boolean[array.length];
        for (int i = 0; i < array.length; i++) {
            // The null test must come before unboxing, because unboxing a null element would throw
            // NullPointerException. For example, {TRUE, null, FALSE} gives {true, false, false},
            // so a null and FALSE can no longer be told apart.
            result[i] = array[i] == null ? false : array[i];
        }
        return result;
    }

    public static Byte[] toObject(byte[] array) {
        if (array == null) {
            return null;
        }
        Byte[] result = new Byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static byte[] toPrimitive(Byte[] array) {
        if (array == null) {
            return null;
        }
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            // For example, {1, null, -3} gives {1, 0, -3}.
            result[i] = array[i] == null ? (byte) 0 : array[i];
        }
        return result;
    }

    public static Character[] toObject(char[] array) {
        if (array == null) {
            return null;
        }
        Character[] result = new Character[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static char[] toPrimitive(Character[] array) {
        if (array == null) {
            return null;
        }
        char[] result = new char[array.length];
        for (int i = 0; i < array.length; i++) {
            // '\0' is the char with value zero, the same value a new char array already holds.
            result[i] = array[i] == null ? '\0' : array[i];
        }
        return result;
    }

    public static Short[] toObject(short[] array) {
        if (array == null) {
            return null;
        }
        Short[] result = new Short[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static short[] toPrimitive(Short[] array) {
        if (array == null) {
            return null;
        }
        short[] result = new short[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? (short) 0 : array[i];
        }
        return result;
    }

    public static Integer[] toObject(int[] array) {
        if (array == null) {
            return null;
        }
        Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            // For example, {7, null, 9} gives {7, 0, 9}, so a null element and a real 0 look the
            // same in the result.
            result[i] = array[i] == null ? 0 : array[i];
        }
        return result;
    }

    public static Long[] toObject(long[] array) {
        if (array == null) {
            return null;
        }
        Long[] result = new Long[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static long[] toPrimitive(Long[] array) {
        if (array == null) {
            return null;
        }
        long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element becomes 0L, the same default a new long array holds.
            result[i] = array[i] == null ? 0L : array[i];
        }
        return result;
    }

    public static Float[] toObject(float[] array) {
        if (array == null) {
            return null;
        }
        Float[] result = new Float[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static float[] toPrimitive(Float[] array) {
        if (array == null) {
            return null;
        }
        float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element becomes positive zero, not NaN, so sums and averages over the result
            // count it as 0.
            result[i] = array[i] == null ? 0f : array[i];
        }
        return result;
    }

    public static Double[] toObject(double[] array) {
        if (array == null) {
            return null;
        }
        Double[] result = new Double[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static double[] toPrimitive(Double[] array) {
        if (array == null) {
            return null;
        }
        double[] result = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element becomes 0.0, not NaN, so it is indistinguishable from a stored 0.0.
            result[i] = array[i] == null ? 0d : array[i];
        }
        return result;
    }
}

/*
 * Base type for a form's value: each subclass says when it is empty, how to push itself into a
 * form of type T, and how it travels in a Parcel. valuesEqual compares two values field by field
 * through reflection rather than through their equals methods, and treats null and empty values as
 * equal to each other.
 */
package com.garsadex.pocket.uin.widget.forms;

import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.uin.widget.Form;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

public abstract class FormValue<T extends Form> implements Parcelable, Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a shallow copy from Object.clone; fields that hold objects are shared with the
        // copy.
        return super.clone();
    }

    public abstract boolean isEmpty();

    public static boolean isFilled(FormValue val) {
        // A null value counts as not filled, so callers need not check for null first.
        return val != null && !val.isEmpty();
    }

    public abstract void applyTo(T form);

    public static boolean valuesEqual(FormValue fv1, FormValue fv2) {
        boolean v1Filled = isFilled(fv1);
        boolean v2Filled = isFilled(fv2);

        if (fv1 == fv2) { // 引用相等，自然是值相等
            return true;
        }

        if (!v1Filled && !v2Filled) { // 当两者都是空的时候认为其值相等
            return true;
        }

        // Values of different classes, or one filled and one empty, are unequal; for example
        // SimpleFormValue("a") against EditableFormValue("a") returns false.
        if (v1Filled && v2Filled && fv1.getClass() == fv2.getClass()) {
            // getDeclaredFields returns only the fields declared on that exact class, not
            // inherited ones, so only the subclass's own fields are compared; static ones such as
            // CREATOR are skipped below.
            Field[] fields = fv1.getClass().getDeclaredFields();
            if (fields == null) {
                return true;
            }
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                field.setAccessible(true);
                Class<?> clz = field.getType();
                try {
                    Object v1 = field.get(fv1);
                    Object v2 = field.get(fv2);

                    // Field.get boxes primitives, so v1 and v2 are non-null wrappers and equals
                    // compares their values, e.g. Integer 3 against Integer 3.
                    if (clz.isPrimitive()) {
                        if (!v1.equals(v2)) {
                            return false;
                        }
                        continue;
                    } else if (!clz.isArray()) {
                        if (CharSequence.class.isAssignableFrom(clz)) {
                            CharSequence c1 = (CharSequence) v1;
                            CharSequence c2 = (CharSequence) v2;

                            // Null and zero-length text count as the same: for fields null and ""
                            // the loop moves on, while "a" against null reaches c1.equals and
                            // returns false.
                            if (TextUtils.isEmpty(c1) && TextUtils.isEmpty(c2)) {
                                continue;
                            } else if (c1 != null) {
                                if (!c1.equals(c2)) {
                                    return false;
                                }
                            } else if (c2 != null) {
                                if (!c2.equals(c1)) {
                                    return false;
                                }
                            }
                        } else {
                            // Other objects are compared with their own equals, and two nulls
                            // count as equal.
                            if (v1 != null) {
                                if (!v1.equals(v2)) {
                                    return false;
                                }
                            } else if (v2 != null) {
                                if (!v2.equals(v1)) {
                                    return false;
                                }
                            }
                        }
                    } else { // array deep equal
                        // Objects.deepEquals exists from API 19; older devices compare the arrays
                        // by hand below.
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (!Objects.deepEquals(v1, v2)) {
                                return false;
                            }
                        } else {
                            int length1 = Array.getLength(v1);
                            if (length1 != Array.getLength(v2)) {
                                return false;
                            }
                            // Element types whose items Array.get boxes, compared item by item
                            // with a null-tolerant equals.
                            if (clz == int[].class || clz == Integer[].class
                                    || clz == long[].class || clz == Long[].class
                                    || clz == float[].class || clz == Float[].class
                                    || clz == double[].class || clz == Double[].class
                                    || clz == short[].class || clz == Short[].class
                                    || clz == boolean[].class || clz == Boolean[].class
                                    || clz == byte[].class || clz == Byte[].class
                                    || clz == char[].class || clz == Character[].class) {
                                for (int i = 0; i < length1; i++) {
                                    Object item1 = Array.get(v1, i);
                                    Object item2 = Array.get(v2, i);
                                    if (item1 == null ? item2 != null : !item1.equals(item2)) {
                                        return false;
                                    }
                                }
                            } else {
                                // Other arrays compare each item by calling equals on the first
                                // array's item.
                                for (int i = 0; i < length1; i++) {
                                    if (!Array.get(v1, i).equals(Array.get(v2, i))) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped, so it does not make the
                    // result false.
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Uses reflection to copy fields marked with the AutoSave annotation between a submit activity and
 * its stored AutoSave slot. Both saveFields and restoreFields walk from the activity's runtime
 * class up through its superclasses and stop before BaseSubmitActivity. Each field is keyed by the
 * annotation's key or, when that is empty, by the field name. Saving reads the stored list first
 * and merges into it. Restoring parses each string back by field type or hands it to the activity,
 * and clearFields drops the slot.
 */
package com.garsadex.pocket.model.autosave;

import android.util.Log;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.common.AutoSaveSubmitActivity;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;

import java.lang.reflect.Field;

public class AutoSaveUtils {

    public static void saveFields(AutoSaveSubmitActivity activity, String suffix) {
        if (activity == null) {
            return;
        }
        // 获取到当前实际用于保存数据的对象
        final AutoSave autoSave = AutoSave.create(activity, suffix);
        // Reading first loads earlier values, so keys not overwritten below stay in the saved
        // list, including those whose field is now null.
        AutoSave.SaveList list = autoSave.readList();

        Class<?> clz = activity.getClass();
        Field[] fields;

        // The loop ends only on reaching BaseSubmitActivity, so the activity's class must descend
        // from it; fields declared in that class itself are never scanned.
        while (clz != BaseSubmitActivity.class) {
            fields = clz.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    if (f.isAnnotationPresent(com.garsadex.pocket.model.autosave.annotation.AutoSave.class)) {
                        com.garsadex.pocket.model.autosave.annotation.AutoSave a = f
                                .getAnnotation(com.garsadex.pocket.model.autosave.annotation.AutoSave.class);
                        f.setAccessible(true);
                        String key = a.key();
                        if ("".equals(key)) {
                            key = f.getName();
                        }

                        try {
                            Object oval = f.get(activity);
                            if (oval != null) {
                                // A superclass field with the same key is visited later and
                                // overwrites a subclass value; an int field count holding 3 is
                                // stored as "3".
                                list.put(key, String.valueOf(oval));
                            }
                        } catch (IllegalAccessException e) {
                            AppLogger.error(AutoSaveUtils.class.getSimpleName(), Log.getStackTraceString(e));
                        }

                    }
                }
            }
            clz = clz.getSuperclass();
        }
        // 自动保存属性
        autoSave.save();
    }

    /**
     * Returns false only for a null activity or an empty saved list, and true otherwise, even when
     * no field matched a saved key.
     */
    public static boolean restoreFields(AutoSaveSubmitActivity activity, String suffix) {
        if (activity == null) {
            return false;
        }
        // 获取到当前实际用于保存数据的对象
        final AutoSave autoSave = AutoSave.create(activity, suffix);
        AutoSave.SaveList list = autoSave.readList();
        if (list.size() <= 0) {
            return false;
        }

        Class<?> clz = activity.getClass();
        Field[] fields;

        while (clz != BaseSubmitActivity.class) {
            fields = clz.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    if (f.isAnnotationPresent(com.garsadex.pocket.model.autosave.annotation.AutoSave.class)) {
                        com.garsadex.pocket.model.autosave.annotation.AutoSave a = f
                                .getAnnotation(com.garsadex.pocket.model.autosave.annotation.AutoSave.class);
                        String key = a.key();
                        if ("".equals(key)) {
                            key = f.getName();
                        }

                        String val = list.get(key);
                        if (val == null) {
                            continue;
                        }

                        // With byActivity the raw string goes to the activity's restoreValue, and
                        // the field itself is left untouched.
                        boolean byObj = a.byActivity();
                        if (byObj) {
                            activity.restoreValue(key, val);
                        } else {
                            f.setAccessible(true);
                            try {
                                // A parse failure, such as "abc" for an int field, is logged below
                                // and leaves the field as it was.
                                setFieldValue(f, activity, val);
                            } catch (Exception e) {
                                AppLogger.error(AutoSaveUtils.class.getSimpleName(), Log.getStackTraceString(e));
                            }
                        }

                    }
                }
            }
            clz = clz.getSuperclass();
        }
        return true;
    }

    /**
     * Converts the stored string by the field's exact type, covering String plus each primitive
     * and its wrapper; a field of any other type is left unchanged.
     */
    private static void setFieldValue(Field field, Object refecttObj, String value) throws Exception {
        Class<?> fieldType = field.getType();
        if (fieldType == String.class) {
            field.set(refecttObj, value);
        } else if (fieldType == Integer.TYPE) {
            field.setInt(refecttObj, Integer.parseInt(value));
        } else if (fieldType == Long.TYPE) {
            field.setLong(refecttObj, Long.parseLong(value));
        } else if (fieldType == Boolean.TYPE) {
            // parseBoolean gives true only for "true" in any letter case, so any other text sets
            // false.
            field.setBoolean(refecttObj, Boolean.parseBoolean(value));
        } else if (fieldType == Float.TYPE) {
            field.setFloat(refecttObj, Float.parseFloat(value));
        } else if (fieldType == Double.TYPE) {
            field.setDouble(refecttObj, Double.parseDouble(value));
        } else if (fieldType == Short.TYPE) {
            field.setShort(refecttObj, Short.parseShort(value));
        } else if (fieldType == Byte.TYPE) {
            field.setByte(refecttObj, Byte.parseByte(value));
        } else if (fieldType == Character.TYPE) {
            // A char keeps only the first character, and an empty string leaves the field
            // unchanged.
            if (value.length() > 0) {
                field.setChar(refecttObj, value.charAt(0));
            }
        } else if (fieldType == Integer.class) {
            field.set(refecttObj, Integer.parseInt(value));
        } else if (fieldType == Long.class) {
            field.set(refecttObj, Long.parseLong(value));
        } else if (fieldType == Boolean.class) {
            field.set(refecttObj, Boolean.parseBoolean(value));
        } else if (fieldType == Float.class) {
            field.set(refecttObj, Float.parseFloat(value));
        } else if (fieldType == Double.class) {
            field.set(refecttObj, Double.parseDouble(value));
        } else if (fieldType == Short.class) {
            field.set(refecttObj, Short.parseShort(value));
        } else if (fieldType == Byte.class) {
            field.set(refecttObj, Byte.parseByte(value));
        } else if (fieldType == Character.class) {
            if (value.length() > 0) {
                field.set(refecttObj, value.charAt(0));
            }
        }
    }

    public static void clearFields(AutoSaveSubmitActivity activity, String suffix) {
        // load removes the stored slot for this screen and suffix, so a later restore with the
        // same suffix returns false.
        AutoSave.create(activity, suffix).load();
    }

}

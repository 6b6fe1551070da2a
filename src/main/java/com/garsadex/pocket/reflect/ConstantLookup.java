/*
 * Maps an int value back to the name of a matching constant in the NetOperations class by
 * reflection. It returns an empty string when the class can't be loaded, the first matching
 * field's name when one matches, and null otherwise. The field array is cached in a static field
 * and shared by every instance.
 */
package com.garsadex.pocket.reflect;

import java.lang.reflect.Field;

/**
 * 通过反射在NetOperations中查找取值对应的常量名
 */
public class ConstantLookup {

    public final String findConstantName(int checkValue){
        if(loadTargetClass() == null){
            return "";
        }

        if(declaredFields == null){
            // Filled once and reused on later calls, since the static array outlives this
            // instance.
            declaredFields = loadTargetClass().getDeclaredFields();
        }

        if(declaredFields != null){
            for(Field field:declaredFields){
                if(field == null){
                    continue;
                }

                try {
                    // Any field that getInt rejects, such as a non-integer type or one it can't
                    // access, is skipped by the catch. When several fields share a value, the
                    // first one in array order wins.
                    int fieldValue = field.getInt(loadTargetClass());
                    if(fieldValue == checkValue){
                        return field.getName();
                    }
                }catch (Exception e){
                    // 无法按int读取的字段跳过
                }
            }
        }

        return null;
    }

    /**
     * The class is resolved by name on every call; any failure to load it yields null.
     */
    private Class loadTargetClass(){
        try{
            return Class.forName("com.garsadex.pocket.common.request.NetOperations");
        }catch (Exception e){
            return null;
        }
    }
    public static Field[] declaredFields;
}

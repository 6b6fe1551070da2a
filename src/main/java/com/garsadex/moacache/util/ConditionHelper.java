/*
 * Checks a CacheCondition annotation against a method's arguments. checkCondition picks one
 * argument through getParam using a one-based index, parses the annotation's string value as the
 * declared data type, and compares the two with the annotation's operator. It returns false only
 * when a supported comparison fails. A missing argument, an unknown type or operator, or an
 * exception while casting or parsing all fall through to true.
 */
package com.garsadex.moacache.util;

import com.garsadex.moacache.CacheLog;
import com.garsadex.moacache.annotation.CacheCondition;

/**
 * <p/>
 * 条件检查
 *
 */

public class ConditionHelper {

    public ConditionHelper() {
    }

    /**
     * 校验传入参数并与条件值进行比较
     *
     * @return 条件是否成立，参数不存在时返回true
     */

    public static boolean checkCondition(CacheCondition cacheCondition, Object[] parems){
        // A null array or an index outside 1..length gives null, which skips every check and
        // returns true.
        Object currentParam = getParam(cacheCondition.paramerIndex(), parems);
        if (currentParam != null) {
            String dataType = cacheCondition.dataType();
            try {
                // Boolean is handled before the operator switch, so it always means equality. For
                // example, value "true" matches only a Boolean.TRUE argument.
                if ("Boolean".equals(dataType)) {
                    return currentParam.equals(Boolean.valueOf(cacheCondition.value()));
                }
                // Each case either returns false when the comparison fails or breaks to the final
                // true. The >= branches for Long, Double and Float return directly on both
                // outcomes.
                switch (cacheCondition.operator()) {
                    case ">=":
                        if ("Long".equals(dataType)) {
                            // The cast assumes the argument's runtime type matches dataType. A
                            // mismatch throws ClassCastException, which is caught below, and the
                            // method then returns true.
                            return (Long) currentParam >= Long.valueOf(cacheCondition.value());
                        } else if ("Double".equals(dataType)) {
                            if ((Double) currentParam >= Double.valueOf(cacheCondition.value())) {
                                return true;
                            }
                            return false;
                        } else if ("Float".equals(dataType)) {
                            if ((Float) currentParam >= Float.valueOf(cacheCondition.value())) {
                                return true;
                            }
                            return false;
                        } else if ("Integer".equals(dataType)) { //  当前值>=表保存值才返回真true
                            // The empty then-branch lets success fall through to break and the
                            // final true. For example, argument 5 against value "3" passes, while
                            // argument 2 returns false.
                            if ((Integer) currentParam >= Integer.valueOf(cacheCondition.value())) {
                            } else return false;
                        }
                        break;
                    case "==":
                        if ("Long".equals(dataType)) {
                            // The argument is unboxed and compared numerically, so a Long argument
                            // of 7 equals the value string "7".
                            if (((Long) currentParam).longValue() == Long.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Double".equals(dataType)) {
                            // Double and Float use primitive ==, so the parsed value must equal
                            // the argument exactly, and NaN never matches.
                            if (((Double) currentParam).doubleValue() == Double.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Float".equals(dataType)) {
                            if (((Float) currentParam).floatValue() == Float.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Integer".equals(dataType)) {
                            if (((Integer) currentParam).intValue() == Integer.valueOf(cacheCondition.value())) {
                            } else return false;
                        }
                        break;
                    case "<=":
                        if ("Long".equals(dataType)) {
                            // This is written as a negation: it returns false only when the
                            // argument exceeds the value, so equal values pass.
                            if ((Long) currentParam > Long.valueOf(cacheCondition.value())) {
                                return false;
                            }
                        } else if ("Double".equals(dataType)) {
                            if ((Double) currentParam <= Double.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Float".equals(dataType)) {
                            if ((Float) currentParam <= Float.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Integer".equals(dataType)) {//  当前值<=表保存值才返回真true
                            if ((Integer) currentParam <= Integer.valueOf(cacheCondition.value())) {
                            } else return false;
                        }
                        break;
                    case ">":
                        if ("Long".equals(dataType)) {
                            if ((Long) currentParam > Long.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Double".equals(dataType)) {
                            if ((Double) currentParam > Double.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Float".equals(dataType)) {
                            if ((Float) currentParam > Float.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Integer".equals(dataType)) {//  当前值>表保存值才返回true
                            if ((Integer) currentParam > Integer.valueOf(cacheCondition.value())) {
                            } else return false;
                        }
                        break;
                    case "<":
                        if ("Long".equals(dataType)) {
                            // This is the negated form of <, so an argument equal to the value,
                            // such as 4 against "4", returns false.
                            if ((Long) currentParam >= Long.valueOf(cacheCondition.value())) {
                                return false;
                            }
                        } else if ("Double".equals(dataType)) {
                            if ((Double) currentParam < Double.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Float".equals(dataType)) {
                            if ((Float) currentParam < Float.valueOf(cacheCondition.value())) {
                            } else return false;
                        } else if ("Integer".equals(dataType)) {//  当前值<表保存值才返回真true
                            if ((Integer) currentParam < Integer.valueOf(cacheCondition.value())) {
                            } else return false;
                        }
                        break;
                    // An unrecognised operator applies no check, just like an unrecognised
                    // dataType inside a case.
                    default:
                        break;
                }
            } catch (Exception e) {
                // Errors such as NumberFormatException from an unparsable value are logged and
                // swallowed, so the condition counts as met.
                CacheLog.log("ConditionHelper", "checkCondition", e);
            }

        }
        return true;
    }


    private static Object getParam(int index, Object[] parems) {
        // The test is index > length, not >=, because the index is one-based. With three
        // arguments, index 3 reads parems[2] and index 4 is rejected.
        if (parems == null || index >parems.length || index <1) {
            CacheLog.log("ConditionHelper", "getObjectParems parems == null || index >= parems.length");
            return null;
        }
        return parems[index -1];
    }


}

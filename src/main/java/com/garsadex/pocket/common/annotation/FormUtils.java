/*
 * Copies values by reflection between a submit screen and an entity, checks screen fields against
 * annotated rules, runs backup and change-check hooks, and saves and restores annotated fields of
 * activities and fragments in an Android Bundle. Each form operation finds the nearest class
 * carrying FormEntity and works over that class and its superclasses below BaseSubmitActivity.
 * Screen members are matched to public entity members by integer keys. An annotation whose
 * formType is 0 applies to every form type. State saving runs AnnotationScanner over the host's
 * class chain through forEachClass, and the keyOf-style helpers resolve annotations that offer
 * several names for one setting.
 */
package com.garsadex.pocket.common.annotation;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;
import com.garsadex.pocket.utils.BoxingUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 表单录入基础框架的工具方法<br/>
 * <p/>
 * <p>
 * 这些方法对表单录入过程中的处理逻辑进行了抽象封装.
 * 根据{@link FormEntity},{@link FormField},{@link FormMethod},
 * {@link Validate},{@link CollectionType},{@link ConstructMethod},
 * {@link Backup},{@link BackupWithMethod},{@link Getter}
 * 等注解提供的信息完成表单的处理逻辑.
 * </p>
 */
public class FormUtils {


    /**
     * Values of this type are reduced to getLabel() when buildEntity copies a direct field into
     * the entity and when validateForm checks a field as text.
     */
    public interface LabelProvider {
        public String getLabel();
    }

    /**
     * 实体方法的分类信息
     *
     * @see FormMethod
     * @see FormMethod#type()
     */
    public enum EntityMethodType {
        /**
         * 在{@link FormUtils#buildEntity(BaseSubmitActivity, Object, int)}
         * 执行时调用
         */
        BUILD,

        /**
         * 在{@link FormUtils#fillActivity(BaseSubmitActivity, Object, int)}
         * 执行时调用
         */
        ATTACH
    }

    /**
     * 备份相关方法的分类信息
     */
    public enum BackupMethodType {
        /**
         * 在{@link FormUtils#backupActivity(BaseSubmitActivity, int)}时调用
         */
        BACKUP,

        /**
         * 在{@link FormUtils#isBackupNeeded(BaseSubmitActivity, int)} 时调用
         */
        CHECK
    }

    /**
     * Uses getMethods, so only public methods are searched, inherited ones included. The list
     * keeps reflection order, which is not sorted, and callers pick by position (the first match,
     * or index 0). Returns null only when an argument is null; otherwise it returns a possibly
     * empty list.
     */
    private static List<Method> findMethodsWithAnnotation(Class<?> target, Class<? extends Annotation> anno) {
        if (target == null || anno == null) return null;
        Method[] methods = target.getMethods();
        List<Method> result = new ArrayList<Method>();
        for (Method m : methods) {
            if (m.isAnnotationPresent(anno)) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * 将字段以key为索引，保存到map中
     *
     * @param fields 要处理的字段
     * @category FormUtils internal method
     */
    private static Map<Integer, Field> mapFieldsByKey(Field[] fields) {
        Map<Integer, Field> result = new HashMap<Integer, Field>();
        if (fields != null) {
            for (Field f : fields) {
                if (f.isAnnotationPresent(EntityField.class)) {
                    EntityField ef = f.getAnnotation(EntityField.class);
                    int key = keyOf(ef);
                    // The key is resolved by keyOf. When two fields share a key, put keeps only
                    // the one met later in the array, and a null array yields an empty map.
                    result.put(key, f);
                }
            }
        }
        return result;
    }

    /**
     * 将方法以key为索引，保存到map中
     *
     * @param methods 要处理的方法
     * @category FormUtils internal method
     */
    private static Map<Integer, Method> mapMethodsByKey(Method[] methods) {
        Map<Integer, Method> result = new HashMap<Integer, Method>();
        if (methods != null) {
            for (Method m : methods) {
                if (m.isAnnotationPresent(EntityMethod.class)) {
                    EntityMethod em = m.getAnnotation(EntityMethod.class);
                    int key = em.key();
                    // Methods use em.key() alone. A method and a field may share a key, but
                    // callers try the field map first, so such a method is never reached.
                    result.put(key, m);
                }
            }
        }
        return result;
    }

    /**
     * 根据表单数据填充实体对象<br/>
     * 所有用户输入的信息的获取都通过反射进行
     *
     * @param activity 包含表单的Activity
     * @param bean     可选的实体对象。如果该参数为空，会尝试根据{@link FormEntity}注解来生成一个。
     * @param formType 反射操作中使用的表单类型。该值会传递给{@link FormField#formType()}和{@link FormMethod#formType()}
     * @return 根据表单填充的实体对象
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException    创建不了实体对象时抛出
     * @throws NoSuchMethodException
     * @throws InvocationTargetException 当通过反射调用实体方法或界面对象的成员方法时如果抛出异常，会被合并到这里。
     * @throws NoSuchFieldException
     */
    public static Object buildEntity(
            final BaseSubmitActivity activity,
            Object bean,
            final int formType)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException,
            NoSuchMethodException, InvocationTargetException, NoSuchFieldException {
        // A null activity yields null even when a bean was passed in, so the caller's bean is not
        // handed back.
        if (activity == null) return null;

        Class<?> activityClass = activity.getClass();
        while (activityClass != null) {
            if (activityClass.isAnnotationPresent(FormEntity.class)) {
                break;
            }
            activityClass = activityClass.getSuperclass();
        }
        // Reached when neither the runtime class nor any superclass carries FormEntity; no entity
        // is created in that case.
        if (activityClass == null) return null;

        FormEntity formEntity = activityClass.getAnnotation(FormEntity.class);
        Class cls = entityClassOf(formEntity);
        if (bean == null) {
            // A new entity needs a public no-argument constructor on the entity class, otherwise
            // the reflection exception propagates. A bean that was passed in is used as is, and
            // the members found on cls are applied to it.
            bean = cls.newInstance();
        }

        // 收集所有的成员和方法，在后面的处理循环中反复操作
        Field[] fields = cls.getFields();
        Method[] methods = cls.getMethods();
        // The entity is read through public members only, inherited ones included. These two maps
        // are built once and shared by every class in the chain below.
        Map<Integer, Field> keyedFields = mapFieldsByKey(fields);
        Map<Integer, Method> keyedMethods = mapMethodsByKey(methods);

        // The chain starts at the FormEntity class, not at the runtime class, and stops before
        // BaseSubmitActivity. For a runtime class A extending B (marked FormEntity), which extends
        // BaseSubmitActivity, the chain is [B], so fields declared only in A are not copied.
        List<Class> classChain = new ArrayList<Class>(3);
        while (activityClass != BaseSubmitActivity.class) {
            classChain.add(activityClass);
            activityClass = activityClass.getSuperclass();
        }

        //从最上层的父类开始做字段和方法的处理
        for (int ci = classChain.size() - 1; ci >= 0; --ci) {
            // The loop runs from the topmost superclass down to the FormEntity class, so a
            // subclass member mapped to the same entity key is applied later and its value wins.
            final Class clazz = classChain.get(ci);

            // Declared members include private ones but not inherited ones, so each class in the
            // chain contributes only what it declares itself.
            fields = clazz.getDeclaredFields();
            methods = clazz.getDeclaredMethods();

            // 通过反射获取用户输入的字段值
            if (fields != null && fields.length > 0) {
                Object formValue = null;
                for (Field f : fields) {
                    if (!f.isAnnotationPresent(FormField.class)) continue;
                    FormField formField = f.getAnnotation(FormField.class);
                    //如果该字段不和当前表单处理相关，略过
                    if (formField.formType() != formType
                            && formField.formType() != 0) {
                        continue;
                    }

                    // The key chooses the entity member, and getterType picks which Getter of the
                    // field's type supplies the value.
                    int entityKey = keyOf(formField);
                    int formFieldType = formField.getterType();
                    // Needed because screen fields may be private; without it f.get throws
                    // IllegalAccessException.
                    f.setAccessible(true);
                    Object inputValue = f.get(activity);
                    // A null screen field writes nothing, so the entity member keeps its prior
                    // value, whether it came from the constructor or from the passed-in bean.
                    if (inputValue == null) {
                        continue;
                    }
                    // A direct field hands over its own object, or the object's label when it is a
                    // LabelProvider, instead of calling a Getter on it.
                    if (isDirect(formField)) {
                        if (inputValue instanceof LabelProvider) {
                            formValue = ((LabelProvider) inputValue).getLabel();
                        } else {
                            formValue = inputValue;
                        }
                    } else {
                        // 通过FieldType进行选择，获得正确的getter
                        List<Method> getterMethods = findMethodsWithAnnotation(f.getType(), Getter.class);
                        // Getters are looked up on the field's declared type, not on the runtime
                        // class of the value it holds.
                        if (getterMethods != null && getterMethods.size() > 0) {
                            int gi = 0;
                            // Takes the first Getter whose type equals getterType. A negative
                            // getterType skips the search and leaves index 0.
                            while (formFieldType >= 0 && gi < getterMethods.size()) {
                                Method m = getterMethods.get(gi);
                                int ftype = m.getAnnotation(Getter.class).type();
                                if (ftype == formFieldType) {
                                    break;
                                }
                                ++gi;
                            }
                            // With getters of types [1, 2], getterType 2 stops at index 1.
                            // getterType 5 runs on to index 2, which is reset here to 0, the first
                            // getter.
                            if (gi >= getterMethods.size()) gi = 0;
                            Method getterMethod = getterMethods.get(gi);
                            // The getter takes no arguments; anything it throws reaches the caller
                            // wrapped in InvocationTargetException.
                            formValue = getterMethod.invoke(inputValue);
                        }
                    }

                    // A public entity field with the key takes precedence. The keyed entity method
                    // is called, with the value as its single argument, only when no field
                    // matches; with neither, the value is dropped.
                    Field entityField = keyedFields.get(entityKey);
                    if (entityField != null) {
                        entityField.set(bean, formValue);
                    } else {
                        Method entityMethod = keyedMethods.get(entityKey);
                        if (entityMethod != null) {
                            entityMethod.invoke(bean, formValue);
                        }
                    }
                }
            }

            //调用方法来处理数据
            if (methods != null && methods.length > 0) {
                // 处理实体BUILD过程中的方法调用
                for (Method m : methods) {
                    if (!m.isAnnotationPresent(FormMethod.class)) continue;
                    FormMethod formMethod = m.getAnnotation(FormMethod.class);
                    //如果该字段不和当前表单处理相关，略过
                    if (formMethod.formType() != formType
                            && formMethod.formType() != 0) {
                        continue;
                    }
                    // FormMethods of type ATTACH belong to fillActivity and are skipped here.
                    if (formMethod.type() != EntityMethodType.BUILD) continue;
                    m.setAccessible(true);
                    int entityKey = keyOf(formMethod);
                    // The screen method takes no arguments. Its return value, null included, is
                    // written to the entity member with the method's key. This happens after all
                    // field values of the same class, so it can override them.
                    Object execResult = m.invoke(activity);
                    Field entityField = keyedFields.get(entityKey);
                    if (entityField != null) {
                        entityField.set(bean, execResult);
                    } else {
                        Method entityMethod = keyedMethods.get(entityKey);
                        if (entityMethod != null) {
                            entityMethod.invoke(bean, execResult);
                        }
                    }
                }
            }
        }

        return bean;
    }

    /**
     * 根据实体对象填充相关表单<br/>
     * 所有数据设置都通过反射完成
     *
     * @param activity 包含表单的的Activity
     * @param bean     用于填充表单的实体对象
     * @param formType 反射过程中使用的表单类型. 该值匹配{@link FormField#formType()} <b>和</b> {@link FormMethod#formType()}标记的值
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws NoSuchFieldException
     * @throws InvocationTargetException 当表单方法在ATTACH过程中调用时抛出异常，这里会把他们一并
     *   抛给调用者
     */
    public static void fillActivity(BaseSubmitActivity activity, Object bean, int formType)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, NoSuchFieldException, InvocationTargetException {
        // A null activity, like a missing FormEntity below, leaves the screen untouched without
        // error.
        if (activity == null) return;

        Class<?> activityClass = activity.getClass();
        while (activityClass != null) {
            if (activityClass.isAnnotationPresent(FormEntity.class)) {
                break;
            }
            activityClass = activityClass.getSuperclass();
        }
        if (activityClass == null) return;

        FormEntity formEntity = activityClass.getAnnotation(FormEntity.class);
        Class cls = entityClassOf(formEntity);

        Field[] fields = cls.getFields();
        Method[] methods = cls.getMethods();
        // These are the same public-member maps as in buildEntity, so the form and the entity
        // agree on keys in both directions.
        Map<Integer, Field> keyedFields = mapFieldsByKey(fields);
        Map<Integer, Method> keyedMethods = mapMethodsByKey(methods);

        List<Class> classChain = new ArrayList<Class>(3);
        while (activityClass != BaseSubmitActivity.class) {
            classChain.add(activityClass);
            activityClass = activityClass.getSuperclass();
        }

        //从最上层的父类开始做字段和方法的处理
        for (int ci = classChain.size() - 1; ci >= 0; --ci) {
            final Class clazz = classChain.get(ci);

            fields = clazz.getDeclaredFields();
            methods = clazz.getDeclaredMethods();

            // 通过反射把字段值填充到表单
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    if (!f.isAnnotationPresent(FormField.class)) continue;
                    FormField formField = f.getAnnotation(FormField.class);
                    //如果该字段不和当前表单处理相关，略过
                    if (formField.formType() != formType
                            && formField.formType() != 0) {
                        continue;
                    }
                    f.setAccessible(true);
                    int entityKey = keyOf(formField);
                    // Filling uses setterType, a setting separate from the getterType used by
                    // buildEntity, so one field can read and write through different methods.
                    int formFieldType = formField.setterType();
                    // For a non-direct field this is the widget object whose Setter receives the
                    // entity value; for a direct field it is replaced.
                    Object inputValue = f.get(activity);

                    // The keyed entity method is invoked here with no arguments and its return
                    // value is used, whereas buildEntity calls the same keyed method with one
                    // argument. A key with no entity member gives null.
                    Object entityFieldValue = null;
                    Field entityField = keyedFields.get(entityKey);
                    if (entityField != null) {
                        entityFieldValue = entityField.get(bean);
                    } else {
                        Method entityMethod = keyedMethods.get(entityKey);
                        if (entityMethod != null) {
                            entityFieldValue = entityMethod.invoke(bean);
                        }
                    }

                    if (isDirect(formField)) {
                        // The entity value, null included, replaces the screen field's object
                        // itself.
                        f.set(activity, entityFieldValue);
                    } else {
                        // 通过FieldType进行选择，获得正确的setter
                        List<Method> setterMethods = findMethodsWithAnnotation(f.getType(), Setter.class);
                        if (setterMethods != null && setterMethods.size() > 0) {
                            int gi = 0;
                            // Selection works as for getters: the first Setter whose type equals
                            // setterType is used, otherwise index 0.
                            while (formFieldType >= 0 && gi < setterMethods.size()) {
                                Method m = setterMethods.get(gi);
                                int ftype = m.getAnnotation(Setter.class).type();
                                if (ftype == formFieldType) {
                                    break;
                                }
                                ++gi;
                            }
                            if (gi >= setterMethods.size()) gi = 0;
                            Method setterMethod = setterMethods.get(gi);
                            // The setter receives the entity value as its one argument. When the
                            // screen field is null and the setter is an instance method,
                            // Method.invoke throws NullPointerException.
                            setterMethod.invoke(inputValue, entityFieldValue);
                        }
                    }
                }
            }

            // 调用实体方法，以实体为参数，把实体的数据填充到表单
            if (methods != null && methods.length > 0) {
                for (Method m : methods) {
                    if (!m.isAnnotationPresent(FormMethod.class)) continue;
                    FormMethod formMethod = m.getAnnotation(FormMethod.class);
                    //如果该字段不和当前表单处理相关，略过
                    if (formMethod.formType() != formType
                            && formMethod.formType() != 0) {
                        continue;
                    }
                    // Only ATTACH methods run here; BUILD methods are left to buildEntity.
                    if (formMethod.type() != EntityMethodType.ATTACH) continue;

                    m.setAccessible(true);
                    int entityKey = keyOf(formMethod);
                    Object entityMethodResult = null;
                    Field entityField = keyedFields.get(entityKey);
                    if (entityField != null) {
                        entityMethodResult = entityField.get(bean);
                    } else {
                        Method entityMethod = keyedMethods.get(entityKey);
                        if (entityMethod != null) {
                            entityMethodResult = entityMethod.invoke(bean);
                        }
                    }
                    // The screen method takes the entity value as its single argument, or null
                    // when no entity member has the key. It runs after the class's fields have
                    // been filled.
                    m.invoke(activity, entityMethodResult);
                }
            }
        }
    }

    /**
     * 验证表单内容
     *
     * @param activity 包含表单的Activity
     * @param formType 要验证的表单类型。该值匹配{@link Validate#formType()}<br/>
     * @return 返回一个Boolean值表示表单是否检验通过
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException 当通过反射调用表单字段的{@link Getter}方法时，引发的异常会被这里一并抛出
     */
    public static boolean validateForm(final BaseSubmitActivity activity, final int formType)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Without an activity, or without FormEntity anywhere in its hierarchy, there is nothing
        // to check and the form counts as valid.
        if (activity == null) return true;

        Class<?> activityClass = activity.getClass();
        while (activityClass != null) {
            if (activityClass.isAnnotationPresent(FormEntity.class)) {
                break;
            }
            activityClass = activityClass.getSuperclass();
        }
        if (activityClass == null) return true;

        // A one-element array lets the anonymous callback record the outcome, since it may capture
        // only final locals.
        final boolean[] valid = new boolean[]{true};
        ValidatorCallback callback = new ValidatorCallback() {
            @Override
            public void onValid(String info) {
                // A passing rule sets the flag back to true, so the flag holds only the most
                // recent callback's result.
                valid[0] = true;
            }

            @Override
            public void onInvalid(String err) {
                valid[0] = false;
                // Each failing rule reports its message through the activity before validateForm
                // returns false.
                activity.showValidateError(err);
            }
        };
        //从标记了FormEntity的类开始向上做验证，只验证{@link BaseSubmitActivity}的子类中标记的字段。
        while (activityClass != BaseSubmitActivity.class) {
            // Unlike the other form operations, validation starts at the FormEntity class and
            // moves up toward BaseSubmitActivity, one class's declared fields at a time.
            Field[] fields = activityClass.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                // 通过有序的SparseArray来保证验证顺序
                SparseArray<Field> validateOrderFields = new SparseArray<Field>();
                List<Field> unorderedFields = new ArrayList<Field>();

                // 根据formType和order把需要验证的字段筛选并排列好
                for (Field f : fields) {
                    if (f.isAnnotationPresent(Validate.class)) {
                        Validate validateAnno = f.getAnnotation(Validate.class);
                        if (formTypeOf(validateAnno) == formType
                                || formTypeOf(validateAnno) == 0) {
                            // order() is used when it is non-negative, otherwise g(). A result of
                            // -1 or below marks the field as unordered.
                            int order = validateAnno.order() >= 0 ? validateAnno.order() : validateAnno.g();
                            if (order <= -1) {
                                unorderedFields.add(f);
                            } else {
                                validateOrderFields.put(order, f);
                            }
                        }
                    }
                }

                if (unorderedFields.size() > 0) {// 添加未排序的字段到已经排序过的列表里
                    // Unordered fields go after the highest order, in declaration order. With
                    // ordered keys 2 and 5, two unordered fields get 6 and 7; with no ordered
                    // fields they start at 0.
                    int lastIndex = -1;
                    if (validateOrderFields.size() > 0) {
                        lastIndex = validateOrderFields.keyAt(validateOrderFields.size() - 1);
                    }
                    for (Field f : unorderedFields) {
                        ++lastIndex;
                        validateOrderFields.put(lastIndex, f);
                    }
                }

                for (int fi = 0; fi < validateOrderFields.size(); ++fi) {
                    Field f = validateOrderFields.valueAt(fi);
                    Validate validateAnno = f.getAnnotation(Validate.class);
                    if (formTypeOf(validateAnno) != formType
                            && formTypeOf(validateAnno) != 0) {
                        continue;
                    }
                    f.setAccessible(true);

                    String[] rules = rulesOf(validateAnno);
                    int[] idrs = messagesOf(validateAnno);
                    Validator.Validation.Direction[] directions = validateAnno.directions();
                    // A field that leaves directions empty uses its single direction() for every
                    // rule.
                    if (directions == null || directions.length == 0) {
                        directions = new Validator.Validation.Direction[]{validateAnno.direction()};
                    }
                    // A null rule or message array skips the field without failing the form.
                    if (rules == null || idrs == null) continue;

                    // Rules and messages pair up by index, and extras on the longer side are
                    // ignored: 3 rules with 2 messages give 2 validations. When messagesOf finds
                    // no message, the count is 0 and no validation is built for the field.
                    int rlen = rules.length < idrs.length ? rules.length : idrs.length;
                    List<Validator.Validation> validations = new ArrayList<Validator.Validation>();

                    for (int i = 0; i < rlen; ++i) {
                        // The direction index is clamped to the last entry: directions [A, B] with
                        // 3 rules give A, B, B.
                        int directionIndex = i < directions.length ? i : directions.length - 1;
                        Validator.Validation validation = new Validator.Validation(
                                directions[directionIndex],
                                rules[i],
                                activity.getString(idrs[i]));
                        validations.add(validation);
                    }

                    Class<?> fieldCls = f.getType();
                    Object rf = f.get(activity); // rf标识了该字段对象
                    // Every Validator shares the one callback, so valid[0] carries the result of
                    // each field's check in turn.
                    Validator validator = new Validator(validations, callback);
                    String targetString = "";
                    int getterType = validateAnno.getterType();

                    // Any of these settings, including a non-empty expected(), makes the activity
                    // supply the text through getErrorMessage, which receives the field's object.
                    if (validateAnno.fromActivity() || validateAnno.customValue() || validateAnno.byMethod()
                            || validateAnno.expected().length() > 0) {
                        /*
                        由{@link BaseSubmitActivity}的子类通过getErrorMessage()方法
                        提供该字段要验证的内容
                         */
                        targetString = activity.getErrorMessage(rf);
                    } else if (validateAnno.asText() || validateAnno.mode() == 2) {
                        // Text mode uses the field's value itself. A LabelProvider gives its
                        // label; anything else goes through String.valueOf, which yields "null"
                        // for a null field.
                        Object fvalue = f.get(activity);
                        if (fvalue instanceof LabelProvider) {
                            targetString = ((LabelProvider) fvalue).getLabel();
                        } else {
                            targetString = String.valueOf(fvalue);
                        }
                    } else {
                        /*
                          需要用反射方式进行字段值的获取。注解信息提供了getter type值来完成getter的定位；
                          如果没有找到合适的getter type值，会默认采用序号0方法
                          */
                        List<Method> getterMethods = findMethodsWithAnnotation(fieldCls, Getter.class);
                        // The chosen Getter must return a String, or the cast throws
                        // ClassCastException. When the field's type has no Getter, the text keeps
                        // its initial value.
                        if (getterMethods != null && getterMethods.size() > 0) {
                            int gi = 0;
                            while (getterType >= 0 && gi < getterMethods.size()) {
                                Method m = getterMethods.get(gi);
                                int ftype = m.getAnnotation(Getter.class).type();
                                if (ftype == getterType) {
                                    break;
                                }
                                ++gi;
                            }
                            if (gi >= getterMethods.size()) gi = 0;
                            Method getterMethod = getterMethods.get(gi);
                            targetString = (String) getterMethod.invoke(rf);
                        }
                    }

                    validator.setInput(targetString);
                    validator.validate();
                    // valid[0] is read right after validate(), so only callbacks made during that
                    // call count. The first failing field ends validation, and later fields and
                    // superclasses are not checked.
                    if (!valid[0]) {
                        return false;
                    }
                }
            }

            activityClass = activityClass.getSuperclass();
        }

        // Reached only when no check failed on the way up, so this returns the last recorded
        // outcome.
        return valid[0];
    }

    /**
     * 备份那些即使表单未提交也要保留的内容。
     *
     * @param activity 含有表单的Activity
     * @param formType 要进行备份操作的表单类型。该值匹配{@link Backup#formType()}
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static void backupActivity(BaseSubmitActivity activity, int formType)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // With a null activity, or no FormEntity in the hierarchy, nothing is backed up.
        if (activity == null) return;

        Class<?> activityClass = activity.getClass();
        while (activityClass != null) {
            if (activityClass.isAnnotationPresent(FormEntity.class)) {
                break;
            }
            activityClass = activityClass.getSuperclass();
        }
        if (activityClass == null) return;

        List<Class> classChain = new ArrayList<Class>(3);
        while (activityClass != BaseSubmitActivity.class) {
            classChain.add(activityClass);
            activityClass = activityClass.getSuperclass();
        }

        //从最上层的父类开始
        for (int ci = classChain.size() - 1; ci >= 0; --ci) {
            // Within each class, fields are handled before methods, and the topmost superclass
            // comes first.
            final Class clazz = classChain.get(ci);

            //收集所有的成员和方法
            Field[] fields = clazz.getDeclaredFields();
            Method[] methods = clazz.getDeclaredMethods();
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    if (!f.isAnnotationPresent(Backup.class)) continue;
                    Backup backupAnno = f.getAnnotation(Backup.class);
                    if (backupAnno.formType() != formType
                            && backupAnno.formType() != 0) {
                        continue;
                    }
                    f.setAccessible(true);
                    Class<?> fieldCls = f.getType();
                    Object rf = f.get(activity);
                    // A null field has no object to back up and is skipped.
                    if (rf == null) continue;
                    List<Method> backupMethods = findMethodsWithAnnotation(fieldCls, BackupMethod.class);
                    if (backupMethods == null || backupMethods.size() <= 0) continue;
                    // Only the first BackupMethod found on the field's declared type runs, with no
                    // arguments. Since getMethods order is not sorted, a type with several such
                    // methods does not fix which one runs.
                    backupMethods.get(0).invoke(rf);
                }
            }

            //调用Activity子类标记了@BackupWithMethod的方法实现备份
            if (methods != null && methods.length > 0) {
                for (Method m : methods) {
                    if (m.isAnnotationPresent(BackupWithMethod.class)) {
                        BackupWithMethod backupAnno = m.getAnnotation(BackupWithMethod.class);
                        if (backupAnno.formType() != formType
                                && backupAnno.formType() != 0) {
                            continue;
                        }
                        // CHECK methods belong to isBackupNeeded and are skipped here.
                        if (backupAnno.type() != BackupMethodType.BACKUP) {
                            continue;
                        }
                        m.setAccessible(true);
                        // Backup methods on the screen take no arguments, and their return value
                        // is ignored.
                        m.invoke(activity);
                    }
                }
            }
        }
    }

    /**
     * 判断是否是要进行备份的表单<br/>
     *
     * @param activity 包含了表单的Activity
     * @param formType 要判断的表单类型。该值匹配{@link Backup#formType()}
     * @throws IllegalAccessException    通过反射访问成员或调用成员方法时，由于信息不完整而产生的异常
     * @throws NoSuchMethodException
     * @throws InvocationTargetException 通过反射调用具体方法时，如果该方法抛出了异常，会在这里被一并抛出
     */
    public static boolean isBackupNeeded(BaseSubmitActivity activity, int formType)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null activity, or a hierarchy without FormEntity, never needs a backup.
        if (activity == null) return false;

        Class<?> activityClass = activity.getClass();
        while (activityClass != null) {
            if (activityClass.isAnnotationPresent(FormEntity.class)) {
                break;
            }
            activityClass = activityClass.getSuperclass();
        }
        if (activityClass == null) return false;

        List<Class> classChain = new ArrayList<Class>(3);
        while (activityClass != BaseSubmitActivity.class) {
            classChain.add(activityClass);
            activityClass = activityClass.getSuperclass();
        }

        //从最上层的父类开始
        for (int ci = classChain.size() - 1; ci >= 0; --ci) {
            final Class clazz = classChain.get(ci);

            //收集所有的成员和方法
            Field[] fields = clazz.getDeclaredFields();
            Method[] methods = clazz.getDeclaredMethods();
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    if (!f.isAnnotationPresent(Backup.class)) continue;
                    Backup backupAnno = f.getAnnotation(Backup.class);
                    if (backupAnno.formType() != formType
                            && backupAnno.formType() != 0) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object rf = f.get(activity);
                    Class<?> fieldCls = f.getType();
                    // Checks are looked up on the field's declared type, and only the first
                    // CheckMethod found is used.
                    List<Method> checkMethods = findMethodsWithAnnotation(fieldCls, CheckMethod.class);
                    if (checkMethods == null
                            || checkMethods.size() <= 0) continue;
                    if (rf == null && !Modifier.isStatic(checkMethods.get(0).getModifiers())) continue;
                    // CheckMethod must return a boolean. A null field is skipped unless the method
                    // is static, and the first true result ends the search.
                    boolean checkResult = (Boolean) checkMethods.get(0).invoke(rf);
                    // The search short-circuits at the first true result, so later fields, screen
                    // methods and subclasses are not asked.
                    if (checkResult) {
                        return true;
                    }
                }
            }

            if (methods != null && methods.length > 0) {
                for (Method m : methods) {
                    if (m.isAnnotationPresent(BackupWithMethod.class)) {
                        BackupWithMethod backupAnno = m.getAnnotation(BackupWithMethod.class);
                        if (backupAnno.formType() != formType
                                && backupAnno.formType() != 0) {
                            continue;
                        }
                        // BACKUP methods are skipped; only CHECK methods answer here.
                        if (backupAnno.type() != BackupMethodType.CHECK) {
                            continue;
                        }
                        m.setAccessible(true);
                        // The screen method takes no arguments and must return a boolean; a null
                        // return throws NullPointerException when unboxed.
                        boolean isBackupNeeded = (Boolean) m.invoke(activity);
                        if (isBackupNeeded) {
                            return true;
                        }
                    }
                }
            }
        }
        // Returns false only after every applicable check in the chain answered false.
        return false;
    }

    /**
     * Callback that AnnotationScanner calls for each matching field. anno is the matched
     * annotation, or null when the scanner has no field annotation filter.
     */
    private static interface FieldVisitor {
        /**
         * 访问类中声明的成员变量
         *
         * @param field 要访问的成员变量
         * @param anno  成员变量标注的注解对象，如果没有为成员变量指定注解类型，将为NULL
         * @return 是否中止后续的访问
         */
        public boolean visit(Field field, Annotation anno);
    }

    /**
     * Method counterpart of FieldVisitor. AnnotationScanner calls it during its method pass, which
     * runs only when the field pass did not ask to stop.
     */
    private static interface MethodVisitor {
        /**
         * 访问类中声明的成员方法
         *
         * @param method 要访问的成员方法
         * @param anno   成员方法标注的注解对象，如果没有为成员方法指定注解类型，将为NULL
         * @return 是否中止后续的访问
         */
        public boolean visit(Method method, Annotation anno);
    }

    /**
     * Only these two host kinds have a known stopper class for classChain. null is neither, so
     * save and restore log and return for it.
     */
    private static boolean isFormHost(Object host) {
        return host instanceof BaseActivity || host instanceof BaseFragment;
    }

    private static List<Class> classChain(Object host, Class stopper) {
        List<Class> classChain = null;
        if (host == null) return classChain;
        classChain = new LinkedList<Class>();
        if (stopper == null) {
            classChain.add(stopper);
        } else {
            // Walks up from the runtime class, adding each class until the next superclass is the
            // stopper, so the stopper is excluded. MyFragment extending FormFragment extending
            // BaseFragment gives [MyFragment, FormFragment], subclass first.
            Class clz = host.getClass();
            do {
                classChain.add(clz);
                clz = clz.getSuperclass();
            } while (clz != stopper);
        }
        return classChain;
    }

    /**
     * Visits one class's own declared fields and then its declared methods. Each member that
     * carries a listed annotation, or every member when the list is null, goes to the matching
     * visitor; a null visitor skips that pass.
     */
    private static class AnnotationScanner implements ClassVisitor {
        /**
         * Null means every declared field is offered to the field visitor; otherwise only fields
         * carrying one of these annotations are.
         */
        private Class[] fieldAnnotations;
        /**
         * Same rule as fieldAnnotations, applied to declared methods.
         */
        private Class[] methodAnnotations;
        private FieldVisitor fieldVisitor;
        private MethodVisitor methodVisitor;

        public AnnotationScanner(
                FieldVisitor fieldVisitor,
                MethodVisitor methodVisitor,
                Class[] fieldAnnotations,
                Class[] methodAnnotations) {
            this.fieldVisitor = fieldVisitor;
            this.methodVisitor = methodVisitor;
            this.fieldAnnotations = fieldAnnotations;
            this.methodAnnotations = methodAnnotations;
        }

        @Override
        public boolean visit(Class clz) {
            boolean shouldStop = false;
            if (fieldVisitor != null) {
                Field[] fields = clz.getDeclaredFields();
                if (fields != null) {
                    for (Field f : fields) {
                        // Every declared field is made accessible before filtering, so a visitor
                        // can read and write private fields without further setup.
                        f.setAccessible(true);
                        if (fieldAnnotations == null) {
                            shouldStop = shouldStop || fieldVisitor.visit(f, null);
                            if (shouldStop) {
                                break;
                            }
                        } else {
                            // A field carrying several listed annotations is offered once per
                            // annotation, until a visit returns true.
                            for (Class fieldAnnotation : fieldAnnotations) {
                                if (f.isAnnotationPresent(fieldAnnotation)) {
                                    Annotation a = f.getAnnotation(fieldAnnotation);
                                    if (fieldVisitor.visit(f, a)) {
                                        shouldStop = true;
                                        // This break leaves only the annotation loop, so later
                                        // fields are still offered. The method pass is skipped,
                                        // and visit reports true.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The method pass runs only when no field visit asked to stop.
            if (!shouldStop && methodVisitor != null) {
                Method[] methods = clz.getDeclaredMethods();
                if (methods != null) {
                    for (Method m : methods) {
                        m.setAccessible(true);
                        if (methodAnnotations == null) {
                            shouldStop = shouldStop || methodVisitor.visit(m, null);
                            if (shouldStop) break;
                        } else {
                            for (Class methodAnnotation : methodAnnotations) {
                                if (m.isAnnotationPresent(methodAnnotation)) {
                                    Annotation a = m.getAnnotation(methodAnnotation);
                                    if (methodVisitor.visit(m, a)) {
                                        shouldStop = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // forEachClass uses this result to skip the remaining classes in the chain.
            return shouldStop;
        }
    }

    /**
     * One step of forEachClass; returning true ends the walk.
     */
    private interface ClassVisitor {
        public boolean visit(Class clz);
    }

    /**
     * Does nothing for a null chain or visitor. Otherwise classes are visited in list order, which
     * for classChain is subclass first.
     */
    private static void forEachClass(List<Class> classChain, ClassVisitor visitor) {
        if (classChain == null || visitor == null) return;
        for (Class c : classChain) {
            boolean shouldStop = visitor.visit(c);
            if (shouldStop) break;
        }
    }

    /**
     * 保存BaseActivity或BaseFragment子类中配置了SaveInstance注解的成员变量，
     * 或这些成员变量对象的内部状态
     *
     * @param host   要保持状态的BaseActivity或BaseFragment实例
     * @param bundle Bundle
     */
    public static void saveInstanceState(final Object host, final Bundle bundle) {
        // Anything other than a BaseActivity or BaseFragment, null included, is only logged.
        if (!isFormHost(host)) {
            AppLogger.error("FormUtils", "not instance of BaseActivity or BaseFragment");
            return;
        }
        // The stopper leaves out the framework base class and everything above it. An object that
        // is both kinds uses BaseActivity.
        List<Class> classChain = classChain(host, host instanceof BaseActivity ?
                BaseActivity.class : BaseFragment.class);
        // Returning false keeps the scan going over every field and class. An
        // IllegalAccessException on one field is logged, and the remaining fields are still saved.
        FieldVisitor visitor = new FieldVisitor() {
            @Override
            public boolean visit(Field field, Annotation anno) {
                try {
                    saveField(host, field, (SaveInstance) anno, bundle);
                } catch (IllegalAccessException e) {
                    AppLogger.error("FormUtils", Log.getStackTraceString(e));
                }
                return false;
            }
        };
        // Only fields annotated SaveInstance are scanned. Methods are not visited because no
        // method visitor is given.
        AnnotationScanner scanner = new AnnotationScanner(visitor, null,
                new Class[]{SaveInstance.class}, null);
        forEachClass(classChain, scanner);
    }

    /**
     * 恢复BaseActivity或BaseFragment子类中之前保存的配置了SaveInstance注解的成员变量，
     * 或这些成员变量对象的内部状态
     *
     * @param host 要恢复状态的BaseActivity或BaseFragment实例
     * @param bundle 之前保存了状态的Bundle
     */
    public static void restoreInstanceState(final Object host, final Bundle bundle) {
        if (!isFormHost(host)) {
            AppLogger.error("FormUtils", "not instance of BaseActivity or BaseFragment");
            return;
        }
        // Uses the same chain and filter as saveInstanceState, so restore sees the same fields and
        // keys that the save wrote.
        List<Class> classChain = classChain(host, host instanceof BaseActivity ? BaseActivity.class
                : BaseFragment.class);
        FieldVisitor visitor = new FieldVisitor() {
            @Override
            public boolean visit(final Field field, Annotation anno) {
                // 字段不要求恢复内部状态时直接恢复字段值；否则恢复该字段对象的内部状态。
                try {
                    restoreField(host, field, (SaveInstance) anno, bundle);
                } catch (IllegalAccessException e) {
                    // A failed field is reported and skipped; the other fields are still restored.
                    e.printStackTrace();
                }
                return false;
            }
        };
        AnnotationScanner scanner = new AnnotationScanner(visitor, null, new Class[]{SaveInstance.class}, null);
        forEachClass(classChain, scanner);
    }

    private static void saveField(Object host, Field field, SaveInstance anno, final Bundle bundle) throws IllegalAccessException {
        final Class type = field.getType();
        final Object value = field.get(host);
        // Without deep, the field's own value is stored under the field's name.
        if (!anno.deep()) {
            putFieldToBundle(host, field, null, bundle);
        } else {
            // With deep, the field's object is kept and its own SaveInstance fields are saved
            // instead; a null object saves nothing.
            if (value != null) {
                FieldVisitor visitor = new FieldVisitor() {
                    @Override
                    public boolean visit(Field field1, Annotation anno) {
                        try {
                            putFieldToBundle(value, field1, field1.getName() + "@" + type.getName(), bundle);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                };
                AnnotationScanner scanner = new AnnotationScanner(visitor, null, new Class[]{SaveInstance.class}, null);
                // Only fields declared by the field's declared type are scanned, not those of its
                // superclasses or of the value's runtime subclass.
                scanner.visit(type);
            }
        }
    }

    private static void restoreField(Object host, Field field, SaveInstance anno, final Bundle bundle) throws IllegalAccessException {
        final Class type = field.getType();
        final Object value = field.get(host);
        // Mirrors saveField: a plain field gets its value back under its own name, and a deep
        // field's existing object gets its inner fields back.
        if (!anno.deep()) {
            restoreFieldValue(host, field, null, bundle);
        } else {
            // A deep field that is null at restore time has no object to receive inner values, so
            // nothing is restored for it.
            if (value != null) {
                FieldVisitor visitor = new FieldVisitor() {
                    @Override
                    public boolean visit(Field field1, Annotation anno) {
                        try {
                            restoreFieldValue(value, field1, field1.getName() + "@" + type.getName(), bundle);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                };
                AnnotationScanner scanner = new AnnotationScanner(visitor, null, new Class[]{SaveInstance.class}, new Class[]{SaveInstance.class});
                scanner.visit(type);
            }
        }
    }

    private static void putFieldToBundle(Object host, Field f, String saveKey, Bundle bundle) throws IllegalAccessException {
        final Class type = f.getType();
        // A null saveKey marks a top-level field, which is stored under its own name.
        final String key = saveKey == null ? f.getName() : saveKey;
        final Object value = f.get(host);
        // A null value leaves no entry, so restore later finds the key missing.
        if (value == null) return;

        // putValueToBundle declines only collections, maps and types it does not know. Those fall
        // through to the strategies below.
        if (!putValueToBundle(key, value, type, bundle)) {
            // A Serializable collection, such as an ArrayList whose CollectionType element is
            // String, is stored whole with putSerializable. Otherwise its elements are written by
            // element type.
            if (Serializable.class.isAssignableFrom(type)) {
                if (Collection.class.isAssignableFrom(type)) {
                    if (isCollectionOf(f, Serializable.class)) {
                        bundle.putSerializable(key, (Serializable) value);
                    } else {
                        putCollectionToBundle(f, key, bundle, (Collection) value);
                    }
                } else if (Map.class.isAssignableFrom(type)) {
                    if (isMapOf(f, Serializable.class)) {
                        bundle.putSerializable(key, (Serializable) value);
                    } else {
                        putMapToBundle(key, (Map) value, f, bundle);
                    }
                }
            } else if (Collection.class.isAssignableFrom(type)) {
                // Collections and maps that are not Serializable are written element by element.
                // Without a CollectionType or MapType annotation, nothing is written.
                putCollectionToBundle(f, key, bundle, (Collection) value);
            } else if (Map.class.isAssignableFrom(type)) {
                putMapToBundle(key, (Map) value, f, bundle);
            }
        }
    }

    // 返回true，表示该值已经写入bundle
    private static boolean putValueToBundle(String key, Object value, Class type, Bundle bundle) {
        // Branch order matters. String is matched before CharSequence, and Parcelable before the
        // Serializable catch-all, so a class implementing both is stored as Parcelable. A false
        // result tells the caller nothing was written.
        boolean processed = true;
        if (type == String.class) {
            bundle.putString(key, (String) value);
        } else if (type == int.class) {
            // The cast from Object unboxes, so the value's runtime class must match the declared
            // primitive type, or a ClassCastException is thrown.
            bundle.putInt(key, (int) value);
        } else if (type == long.class) {
            bundle.putLong(key, (long) value);
        } else if (type == boolean.class) {
            bundle.putBoolean(key, (boolean) value);
        } else if (type == float.class) {
            bundle.putFloat(key, (float) value);
        } else if (type == double.class) {
            bundle.putDouble(key, (double) value);
        } else if (type == short.class) {
            bundle.putShort(key, (short) value);
        } else if (type == byte.class) {
            bundle.putByte(key, (byte) value);
        } else if (type == char.class) {
            bundle.putChar(key, (char) value);
        } else if (CharSequence.class.isAssignableFrom(type)) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (Parcelable.class.isAssignableFrom(type)) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (type == Integer.class
                || type == Long.class
                || type == Boolean.class
                || type == Float.class
                || type == Double.class
                || type == Short.class
                || type == Byte.class
                || type == Character.class) {
            // Boxed values are stored as one-element primitive arrays. readBoxedFromBundle reads
            // element 0 back and returns null when the key is missing.
            putBoxedArrayToBundle(type, key, value, bundle);
        } else if (type.isArray()) {
            putArrayToBundle(type, key, value, bundle);
        } else if (Enum.class.isAssignableFrom(type)) {
            // Enums are stored by name() and read back with valueOf.
            putEnumToBundle(key, (Enum) value, bundle);
        } else if (Serializable.class.isAssignableFrom(type)
                && !Collection.class.isAssignableFrom(type)
                && !Map.class.isAssignableFrom(type)) {
            // Collections and maps were refused by the condition above even when Serializable, so
            // putFieldToBundle can choose between whole and element-wise storage.
            bundle.putSerializable(key, (Serializable) value);
        } else {
            processed = false;
        }
        return processed;
    }

    /**
     * Wraps the single value in a one-element array. The casts unbox, so a null value throws
     * NullPointerException.
     */
    private static void putBoxedArrayToBundle(Class type, String key, Object value, Bundle bundle) {
        if (type == Integer.class) {
            bundle.putIntArray(key, new int[]{(int) value});
        } else if (type == Long.class) {
            bundle.putLongArray(key, new long[]{(long) value});
        } else if (type == Boolean.class) {
            bundle.putBooleanArray(key, new boolean[]{(boolean) value});
        } else if (type == Float.class) {
            bundle.putFloatArray(key, new float[]{(float) value});
        } else if (type == Double.class) {
            bundle.putDoubleArray(key, new double[]{(double) value});
        } else if (type == Short.class) {
            bundle.putShortArray(key, new short[]{(short) value});
        } else if (type == Byte.class) {
            bundle.putByteArray(key, new byte[]{(byte) value});
        } else if (type == Character.class) {
            bundle.putCharArray(key, new char[]{(char) value});
        }
    }

    private static void putArrayToBundle(Class type, String key, Object value, Bundle bundle) {
        // 数组类型
        if (type == int[].class) {
            bundle.putIntArray(key, (int[]) value);
        } else if (type == Integer[].class) {
            // Boxed arrays are stored as primitive arrays through BoxingUtils.toPrimitive and
            // converted back with toObject on restore.
            bundle.putIntArray(key, BoxingUtils.toPrimitive((Integer[]) value));
        } else if (type == long[].class) {
            bundle.putLongArray(key, (long[]) value);
        } else if (type == Long[].class) {
            bundle.putLongArray(key, BoxingUtils.toPrimitive((Long[]) value));
        } else if (type == float[].class) {
            bundle.putFloatArray(key, (float[]) value);
        } else if (type == Float[].class) {
            bundle.putFloatArray(key, BoxingUtils.toPrimitive((Float[]) value));
        } else if (type == double[].class) {
            bundle.putDoubleArray(key, (double[]) value);
        } else if (type == Double[].class) {
            bundle.putDoubleArray(key, BoxingUtils.toPrimitive((Double[]) value));
        } else if (type == short[].class) {
            bundle.putShortArray(key, (short[]) value);
        } else if (type == Short[].class) {
            bundle.putShortArray(key, BoxingUtils.toPrimitive((Short[]) value));
        } else if (type == byte[].class) {
            bundle.putByteArray(key, (byte[]) value);
        } else if (type == Byte[].class) {
            bundle.putByteArray(key, BoxingUtils.toPrimitive((Byte[]) value));
        } else if (type == boolean[].class) {
            bundle.putBooleanArray(key, (boolean[]) value);
        } else if (type == Boolean[].class) {
            bundle.putBooleanArray(key, BoxingUtils.toPrimitive((Boolean[]) value));
        } else if (type == char[].class) {
            bundle.putCharArray(key, (char[]) value);
        } else if (type == Character[].class) {
            bundle.putCharArray(key, BoxingUtils.toPrimitive((Character[]) value));
        } else if (value instanceof Parcelable[]) {
            // Parcelable arrays are matched by the value's runtime type, so a field declared with
            // another array type that holds a Parcelable[] is still saved.
            bundle.putParcelableArray(key, (Parcelable[]) value);
        } else if (type == String[].class) {
            // String[] is tested before CharSequence[] because a String[] is also a
            // CharSequence[].
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof CharSequence[]) {
            bundle.putCharSequenceArray(key, (CharSequence[]) value);
        }
    }

    private static void setFieldFromArrayBundle(
            Class type, String key, Object host, Field f, Bundle bundle) throws IllegalAccessException {
        // The array is written into the field, as is the null returned when the key is missing or
        // the type is not listed, which clears the current value.
        Object arrayValue = readArrayFromBundle(type, key, bundle);
        f.set(host, arrayValue);
    }

    private static Object readArrayFromBundle(Class type, String key, Bundle bundle) throws IllegalAccessException {
        Object arrayValue = null;
        // Mirrors putArrayToBundle, type by type.
        if (type == int[].class) {
            arrayValue = bundle.getIntArray(key);
        } else if (type == Integer[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getIntArray(key));
        } else if (type == long[].class) {
            arrayValue = bundle.getLongArray(key);
        } else if (type == Long[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getLongArray(key));
        } else if (type == float[].class) {
            arrayValue = bundle.getFloatArray(key);
        } else if (type == Float[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getFloatArray(key));
        } else if (type == double[].class) {
            arrayValue = bundle.getDoubleArray(key);
        } else if (type == Double[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getDoubleArray(key));
        } else if (type == short[].class) {
            arrayValue = bundle.getShortArray(key);
        } else if (type == Short[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getShortArray(key));
        } else if (type == byte[].class) {
            arrayValue = bundle.getByteArray(key);
        } else if (type == Byte[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getByteArray(key));
        } else if (type == boolean[].class) {
            arrayValue = bundle.getBooleanArray(key);
        } else if (type == Boolean[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getBooleanArray(key));
        } else if (type == char[].class) {
            arrayValue = bundle.getCharArray(key);
        } else if (type == Character[].class) {
            arrayValue = BoxingUtils.toObject(bundle.getCharArray(key));
        } else if (Parcelable[].class.isAssignableFrom(type)) {
            // Any Parcelable array type matches, and the value comes back as the array that
            // getParcelableArray returns.
            arrayValue = bundle.getParcelableArray(key);
        } else if (type == String[].class) {
            arrayValue = bundle.getStringArray(key);
        } else if (CharSequence[].class.isAssignableFrom(type)) {
            arrayValue = bundle.getCharSequenceArray(key);
        }
        return arrayValue;
    }

    private static void setFieldFromBoxedBundle(Object host, Field f, Class type, String key, Bundle bundle) throws IllegalAccessException {
        Object boxedValue = readBoxedFromBundle(type, key, bundle);
        // A missing key leaves the field's current value in place, whereas primitive fields
        // receive the Bundle's default.
        if (boxedValue != null) {
            f.set(host, boxedValue);
        }
    }

    private static Object readBoxedFromBundle(Class type, String key, Bundle bundle) {
        Object boxedValue = null;
        // 包装类型，取数组的第一个数据
        if (type == Integer.class) {
            // An absent key or an empty array gives null.
            int[] o = bundle.getIntArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Long.class) {
            long[] o = bundle.getLongArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Boolean.class) {
            boolean[] o = bundle.getBooleanArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Float.class) {
            float[] o = bundle.getFloatArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Double.class) {
            double[] o = bundle.getDoubleArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Short.class) {
            short[] o = bundle.getShortArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Byte.class) {
            byte[] o = bundle.getByteArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        } else if (type == Character.class) {
            char[] o = bundle.getCharArray(key);
            if (o != null && o.length > 0) {
                boxedValue = o[0];
            }
        }
        return boxedValue;
    }

    /**
     * Mirrors putValueToBundle for fields, in the same branch order. false means the caller must
     * handle collections, maps or unknown types.
     */
    private static boolean getFieldFromBundle(Object host, Field f, String key, Bundle bundle) throws IllegalAccessException {
        boolean processed = true;
        Class type = f.getType();
        if (type == String.class) {
            f.set(host, bundle.getString(key));
        } else if (type == int.class) {
            // A missing key yields the Bundle's default, 0 here and false for booleans, which
            // overwrites the field.
            f.setInt(host, bundle.getInt(key));
        } else if (type == long.class) {
            f.setLong(host, bundle.getLong(key));
        } else if (type == boolean.class) {
            f.setBoolean(host, bundle.getBoolean(key));
        } else if (type == float.class) {
            f.setFloat(host, bundle.getFloat(key));
        } else if (type == double.class) {
            f.setDouble(host, bundle.getDouble(key));
        } else if (type == short.class) {
            f.setShort(host, bundle.getShort(key));
        } else if (type == byte.class) {
            f.setByte(host, bundle.getByte(key));
        } else if (type == char.class) {
            f.setChar(host, bundle.getChar(key));
        } else if (CharSequence.class.isAssignableFrom(type)) {
            // Handles CharSequence fields; String fields were already handled above.
            f.set(host, bundle.getCharSequence(key));
        } else if (Parcelable.class.isAssignableFrom(type)) {
            f.set(host, bundle.getParcelable(key));
        } else if (type == Integer.class
                || type == Long.class
                || type == Boolean.class
                || type == Float.class
                || type == Double.class
                || type == Short.class
                || type == Byte.class
                || type == Character.class) {
            setFieldFromBoxedBundle(host, f, type, key, bundle);
        } else if (type.isArray()) {
            setFieldFromArrayBundle(type, key, host, f, bundle);
        } else if (Enum.class.isAssignableFrom(type)) {
            setEnumFieldFromBundle(key, host, f, type, bundle);
        } else if (Serializable.class.isAssignableFrom(type)
                && !Collection.class.isAssignableFrom(type)
                && !Map.class.isAssignableFrom(type)) {
            f.set(host, bundle.getSerializable(key));
        } else {
            processed = false;
        }
        return processed;
    }

    /**
     * valid is false when readValue does not handle the type. value can be null even when valid,
     * for a missing key.
     */
    private static class ReadResult {
        boolean valid;
        Object value;
    }

    /**
     * Covers String, Parcelable, boxed types, arrays, enums and plain Serializable values. Any
     * other class, primitive classes included, comes back invalid.
     */
    private static ReadResult readValue(String key, Class type, Bundle bundle) {
        boolean valid = true;
        Object value = null;
        ReadResult rr = new ReadResult();
        if (type == String.class) {
            value = bundle.getString(key);
        } else if (Parcelable.class.isAssignableFrom(type)) {
            value = bundle.getParcelable(key);
        } else if (type == Integer.class
                || type == Long.class
                || type == Boolean.class
                || type == Float.class
                || type == Double.class
                || type == Short.class
                || type == Byte.class
                || type == Character.class) {
            value = readBoxedFromBundle(type, key, bundle);
        } else if (type.isArray()) {
            try {
                value = readArrayFromBundle(type, key, bundle);
            } catch (IllegalAccessException e) {
                // Logged and treated as a valid but null read.
                AppLogger.error("FormUtils", Log.getStackTraceString(e));
            }
        } else if (Enum.class.isAssignableFrom(type)) {
            value = readEnumFromBundle(key, type, bundle);
        } else if (Serializable.class.isAssignableFrom(type)
                && !Collection.class.isAssignableFrom(type)
                && !Map.class.isAssignableFrom(type)) {
            value = bundle.getSerializable(key);
        } else {
            valid = false;
        }
        rr.valid = valid;
        rr.value = value;
        return rr;
    }

    private static void restoreFieldValue(Object host, Field f, String key, Bundle bundle) throws IllegalAccessException {
        Class type = f.getType();
        // Top-level fields pass a null key and are read under their own name.
        if (key == null) {
            key = f.getName();
        }
        // getFieldFromBundle handles scalars, arrays, enums and plain Serializable values. Only
        // collections, maps and unknown types continue below.
        boolean ok = getFieldFromBundle(host, f, key, bundle);
        if (!ok) {
            if (Serializable.class.isAssignableFrom(type)) {
                if (Collection.class.isAssignableFrom(type)) {
                    if (isCollectionOf(f, Serializable.class)) {
                        try {
                            // The field's existing collection is kept and the saved elements are
                            // appended: a field holding [a] restored from [b, c] becomes [a, b,
                            // c].
                            Collection value = (Collection) f.get(host);
                            if (value == null) {
                                // With no current collection, one is created from
                                // CollectionType.implClass or from the ConstructMethod factory.
                                // When neither works, nothing is restored.
                                value = newCollectionForField(f);
                            }
                            if (value == null) {
                                return;
                            }
                            Collection svalue = (Collection) bundle.getSerializable(key);
                            if (svalue != null) {
                                value.addAll(svalue);
                                f.set(host, value);
                            }
                        } catch (Exception e) {
                            // Any failure, including a ClassCastException from an unexpected
                            // stored type, is logged, and restoring this field stops.
                            AppLogger.error("FormUtils", Log.getStackTraceString(e));
                        }
                    } else {
                        try {
                            restoreCollection(host, f, key, bundle, type);
                        } catch (Exception e) {
                            AppLogger.error("FormUtils", Log.getStackTraceString(e));
                        }
                    }
                } else if (Map.class.isAssignableFrom(type)) {
                    if (isMapOf(f, Serializable.class)) {
                        try {
                            // Existing map entries are kept and the saved entries are merged over
                            // them with putAll, so a saved key replaces the current value.
                            Map value = (Map) f.get(host);
                            if (value == null) {
                                value = newMapForField(f);
                            }
                            if (value == null) {
                                return;
                            }
                            Map svalue = (Map) bundle.getSerializable(key);
                            if (svalue != null) {
                                value.putAll(svalue);
                                f.set(host, value);
                            }
                        } catch (Exception e) {
                            AppLogger.error("FormUtils", Log.getStackTraceString(e));
                        }
                    } else {
                        try {
                            // Only these two exceptions are caught; an IllegalAccessException from
                            // restoreMap propagates to the caller.
                            restoreMap(key, host, f, bundle);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (Collection.class.isAssignableFrom(type)) {
                // Collections that are not Serializable are restored element by element.
                try {
                    restoreCollection(host, f, key, bundle, type);
                } catch (Exception e) {
                    AppLogger.error("FormUtils", Log.getStackTraceString(e));
                }
            } else if (Map.class.isAssignableFrom(type)) {
                try {
                    restoreMap(key, host, f, bundle);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //判断集合字段的元素类型是否属于指定类型
    private static boolean isCollectionOf(Field f, Class elemType) {
        // Returns false without a CollectionType annotation. Otherwise it returns true when the
        // declared element type is elemType or a subtype of it.
        boolean isColElem = false;
        if (f != null && f.isAnnotationPresent(CollectionType.class)) {
            CollectionType ctype = f.getAnnotation(CollectionType.class);
            Class valueClass = ctype.elementType().type();
            isColElem = elemType.isAssignableFrom(valueClass);
        }
        return isColElem;
    }

    /**
     * Both the declared key type and the declared value type must be assignable to elem. Without
     * MapType the answer is false.
     */
    private static boolean isMapOf(Field f, Class elem) {
        boolean result = false;
        if (f != null && f.isAnnotationPresent(MapType.class)) {
            MapType mt = f.getAnnotation(MapType.class);
            Class keyClass = mt.keyType().type();
            Class valueClass = mt.valueType().type();
            result = elem.isAssignableFrom(keyClass) && elem.isAssignableFrom(valueClass);
        }
        return result;
    }

    /**
     * Without CollectionType the element type is unknown, and the collection is not saved.
     */
    private static void putCollectionToBundle(Field f, String key, Bundle bundle, Collection value) {
        if (f.isAnnotationPresent(CollectionType.class)) {
            //查找值类型
            CollectionType ctype = f.getAnnotation(CollectionType.class);
            Class valueClass = ctype.elementType().type();
            putCollectionByElement(valueClass, key, bundle, value);
        }
    }

    // 根据元素的特定类型，将集合数据保存到bundle中
    private static void putCollectionByElement(Class valueClass, String key, Bundle bundle, Collection value) {
        // The element type decides the Bundle entry. Parcelable, String, Integer and CharSequence
        // elements become object lists, and the other boxed types become primitive arrays. Element
        // types not listed write nothing.
        if (valueClass == null) return;

        if (Parcelable.class.isAssignableFrom(valueClass)) {
            // String is checked before CharSequence because String implements CharSequence. The
            // copy into an ArrayList is needed because these Bundle methods take an ArrayList.
            bundle.putParcelableArrayList(key, value != null ? new ArrayList(value) : null);
        } else if (String.class.isAssignableFrom(valueClass)) {
            bundle.putStringArrayList(key, value != null ? new ArrayList(value) : null);
        } else if (Integer.class.isAssignableFrom(valueClass)) {
            bundle.putIntegerArrayList(key, value != null ? new ArrayList(value) : null);
        } else if (CharSequence.class.isAssignableFrom(valueClass)) {
            bundle.putCharSequenceArrayList(key, value != null ? new ArrayList(value) : null);
        } else if (boolean.class == valueClass
                || Boolean.class == valueClass) {
            // value is non-null here because putFieldToBundle returns early on null. toArray needs
            // every element to be a Boolean.
            bundle.putBooleanArray(key, BoxingUtils.toPrimitive((Boolean[]) value.toArray(new Boolean[0])));
        } else if (long.class == valueClass
                || Long.class == valueClass) {
            bundle.putLongArray(key, BoxingUtils.toPrimitive((Long[]) value.toArray(new Long[0])));
        } else if (short.class == valueClass
                || Short.class == valueClass) {
            bundle.putShortArray(key, BoxingUtils.toPrimitive((Short[]) value.toArray(new Short[0])));
        } else if (float.class == valueClass
                || Float.class == valueClass) {
            bundle.putFloatArray(key, BoxingUtils.toPrimitive((Float[]) value.toArray(new Float[0])));
        } else if (double.class == valueClass
                || Double.class == valueClass) {
            bundle.putDoubleArray(key, BoxingUtils.toPrimitive((Double[]) value.toArray(new Double[0])));
        } else if (char.class == valueClass
                || Character.class == valueClass) {
            bundle.putCharArray(key, BoxingUtils.toPrimitive((Character[]) value.toArray(new Character[0])));
        } else if (byte.class == valueClass
                || Byte.class == valueClass) {
            bundle.putByteArray(key, BoxingUtils.toPrimitive((Byte[]) value.toArray(new Byte[0])));
        }
    }

    // 从bundle中恢复集合字段
    private static void restoreCollection(Object host, Field f, String key, Bundle bundle, Class colElemType) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        // Without CollectionType the field is left untouched.
        if (!f.isAnnotationPresent(CollectionType.class)) return;

        Collection value = (Collection) f.get(host);
        CollectionType ctype = f.getAnnotation(CollectionType.class);
        Class valueClass = ctype.elementType().type();
        Class implClass = ctype.implClass();
        ConstructMethod cmethod = f.getAnnotation(ConstructMethod.class);
        // The last argument is the field's declared type, which buildCollection uses to choose the
        // class to instantiate.
        Collection resultCol = buildCollection(value, valueClass, implClass, cmethod, key, bundle, colElemType);
        // When the Bundle has no entry for the key, buildCollection returns null, and the field is
        // set to null even if it held a collection.
        f.set(host, resultCol);
    }

    private static Collection buildCollection(
            Collection value,
            Class valueClass,
            Class implClass,
            ConstructMethod cmethod,
            String key,
            Bundle bundle,
            Class colElemType) throws IllegalAccessException, InvocationTargetException,
            InstantiationException {
        if (valueClass == null) return null;

        Collection resultCol = null;
        // An interface or abstract declared type cannot be instantiated, so implClass takes its
        // place. A non-null implClass also replaces a concrete declared type.
        boolean isInterface = colElemType.isInterface();
        boolean isAbstract = Modifier.isAbstract(colElemType.getModifiers());
        if (isInterface || isAbstract) {
            colElemType = implClass != null ? implClass : null;
        } else if (implClass != null) {
            colElemType = implClass;
        }

        List list = null;
        // Reads the entry that putCollectionByElement wrote for the same element type. Primitive
        // arrays are boxed and wrapped with Arrays.asList, which is fixed-size but serves only as
        // a source for addAll.
        if (Parcelable.class.isAssignableFrom(valueClass)) {
            list = bundle.getParcelableArrayList(key);
        } else if (String.class.isAssignableFrom(valueClass)) {
            list = bundle.getStringArrayList(key);
        } else if (Integer.class.isAssignableFrom(valueClass)) {
            list = bundle.getIntegerArrayList(key);
        } else if (CharSequence.class.isAssignableFrom(valueClass)) {
            list = bundle.getCharSequenceArrayList(key);
        } else if (boolean.class == valueClass
                || Boolean.class == valueClass) {
            boolean[] larr = bundle.getBooleanArray(key);
            if (larr != null) {
                Boolean[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        } else if (long.class == valueClass
                || Long.class == valueClass) {
            long[] larr = bundle.getLongArray(key);
            if (larr != null) {
                Long[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        } else if (short.class == valueClass
                || Short.class == valueClass) {
            short[] larr = bundle.getShortArray(key);
            if (larr != null) {
                Short[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        } else if (float.class == valueClass
                || Float.class == valueClass) {
            float[] larr = bundle.getFloatArray(key);
            if (larr != null) {
                Float[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        } else if (double.class == valueClass
                || Double.class == valueClass) {
            double[] larr = bundle.getDoubleArray(key);
            if (larr != null) {
                Double[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        } else if (char.class == valueClass
                || Character.class == valueClass) {
            char[] larr = bundle.getCharArray(key);
            if (larr != null) {
                Character[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        } else if (byte.class == valueClass
                || Byte.class == valueClass) {
            byte[] larr = bundle.getByteArray(key);
            if (larr != null) {
                Byte[] ret = BoxingUtils.toObject(larr);
                list = Arrays.asList(ret);
            }
        }

        if (list != null) {
            if (value == null) {
                // A new collection needs a public no-argument constructor; without one, the
                // ConstructMethod factory is tried.
                if (colElemType != null) {
                    try {
                        Constructor c = colElemType.getConstructor();
                        resultCol = (Collection) c.newInstance();
                        resultCol.addAll(list);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        resultCol = invokeConstructWithCollection(cmethod, list);
                    }
                } else if (cmethod != null) {
                    // With no usable class, the factory alone builds the collection, and without a
                    // ConstructMethod the result stays null.
                    resultCol = invokeConstructWithCollection(cmethod, list);
                }
            } else {
                // An existing collection keeps its elements and gets the saved ones appended; the
                // same instance is returned.
                value.addAll(list);
                resultCol = value;
            }
        }
        return resultCol;
    }

    /**
     * Used for Serializable collections whose field is null: implClass is tried first, with the
     * factory as fallback. A field type that is not a Collection gives null.
     */
    private static Collection newCollectionForField(Field f) throws IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Collection value = null;
        Class type = f.getType();
        if (Collection.class.isAssignableFrom(type)) {
            CollectionType ct = f.getAnnotation(CollectionType.class);
            if (ct != null) {
                Class implClass = ct.implClass();
                try {
                    Constructor constructor = implClass.getConstructor();
                    value = (Collection) constructor.newInstance();
                } catch (NoSuchMethodException e) {
                    AppLogger.error("FormUtils", Log.getStackTraceString(e));
                    // 按照没有指定实现子类的情形继续工作
                    value = newCollectionByFactory(f);
                }
            } else {
                value = newCollectionByFactory(f);
            }
        }
        return value;
    }

    /**
     * Map counterpart of newCollectionForField, using MapType.implClass and then the factory.
     */
    private static Map newMapForField(Field f) throws IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Map value = null;
        Class type = f.getType();
        if (Map.class.isAssignableFrom(type)) {
            MapType mt = f.getAnnotation(MapType.class);
            if (mt != null) {
                Class implClass = mt.implClass();
                try {
                    Constructor constructor = implClass.getConstructor();
                    value = (Map) constructor.newInstance();
                } catch (NoSuchMethodException e) {
                    AppLogger.error("FormUtils", Log.getStackTraceString(e));
                    // 按照没有指定实现子类的情形继续工作
                    value = newMapByFactory(f);
                }
            } else {
                value = newMapByFactory(f);
            }
        }
        return value;
    }

    /**
     * The factory is the public method of factoryClass whose Tag matches. It must be static and
     * take no arguments; a non-static match yields null.
     */
    private static Collection newCollectionByFactory(Field f) throws InvocationTargetException,
            IllegalAccessException {
        Collection result = null;
        ConstructMethod cm = f.getAnnotation(ConstructMethod.class);
        if (cm != null) {
            Class factoryClass = cm.factoryClass();
            Tag tag = cm.tag();
            Method m = findTaggedMethod(factoryClass, tag);
            if (Modifier.isStatic(m.getModifiers())) {
                result = (Collection) m.invoke(factoryClass);
            }
        }
        return result;
    }

    private static Map newMapByFactory(Field f) throws InvocationTargetException, IllegalAccessException {
        Map result = null;
        ConstructMethod cm = f.getAnnotation(ConstructMethod.class);
        if (cm != null) {
            Class factoryClass = cm.factoryClass();
            Tag tag = cm.tag();
            Method m = findTaggedMethod(factoryClass, tag);
            if (Modifier.isStatic(m.getModifiers())) {
                result = (Map) m.invoke(factoryClass);
            }
        }
        return result;
    }

    /**
     * The fieldName argument is the full Bundle key, which for deep fields includes the "@" type
     * suffix. Without MapType the map is not saved.
     */
    private static void putMapToBundle(String fieldName, Map value, Field f, Bundle bundle) {
        if (value != null && f.isAnnotationPresent(MapType.class)) {
            MapType mt = f.getAnnotation(MapType.class);
            Class keyClass = mt.keyType().type();
            Class valueClass = mt.valueType().type();
            putMapEntries(fieldName, value, mt.implClass(), keyClass, valueClass, bundle);
        }
    }

    private static void putMapEntries(String fieldName, Map value, Class implType, Class keyClass, Class valueClass, Bundle bundle) {
        if (value == null) return;
        int sizeofMap = value.size();
        // The entry count goes under "sizeof_" plus the name, then each entry's key and value go
        // under "key_of_" and "value_of_" plus name and index. A field scores holding {a=1, b=2}
        // with String keys and Integer values writes sizeof_scores = 2, key_of_scores_0 = "a" and
        // value_of_scores_0 = int[]{1}, and likewise for index 1.
        bundle.putInt("sizeof_" + fieldName, sizeofMap);
        int index = 0;
        for (Object entryObj : value.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Object k = entry.getKey();
            Object v = entry.getValue();
            String keykey = "key_of_" + fieldName + "_" + index;
            String valuekey = "value_of_" + fieldName + "_" + index;
            // The result is not checked. A key or value type that putValueToBundle does not handle
            // leaves no entry, while the count still includes it.
            putValueToBundle(keykey, k, keyClass, bundle);
            putValueToBundle(valuekey, v, valueClass, bundle);
            ++index;
        }
    }

    private static void restoreMap(String feildName, Object host, Field f, Bundle bundle) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        Object value = f.get(host);
        Map map = (Map) value;
        // A missing count reads as 0, so no entries are added, but the field is still set to the
        // map.
        int sizeofMap = bundle.getInt("sizeof_" + feildName);
        MapType mapType = f.getAnnotation(MapType.class);
        if (mapType != null && map == null) {
            try {
                // A null field gets a new map from MapType.implClass's public no-argument
                // constructor. Without that constructor the map stays null and nothing is
                // restored.
                map = (Map) mapType.implClass().getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (map != null && mapType != null) {
            Class keyClass = mapType.keyType().type();
            Class valueClass = mapType.valueType().type();
            for (int i = 0; i < sizeofMap; ++i) {
                String keykey = "key_of_" + feildName + "_" + i;
                String valuekey = "value_of_" + feildName + "_" + i;
                ReadResult key = readValue(keykey, keyClass, bundle);
                ReadResult v = readValue(valuekey, valueClass, bundle);
                // An entry is restored only when both its key and value reads are valid. The value
                // itself may be null for a missing Bundle entry.
                if (key != null && key.valid) {
                    if (v != null && v.valid) {
                        map.put(key.value, v.value);
                    }
                }
            }
            // An existing map is reused, so restored entries are added to what it already holds.
            f.set(host, map);
        }
    }

    private static void putEnumToBundle(String key, Enum em, Bundle bundle) {
        if (em == null) return;
        // Because only the constant's name is stored, restoring depends on a constant of that name
        // existing in the enum.
        bundle.putString(key, em.name());
    }

    private static void setEnumFieldFromBundle(String key, Object host, Field f, Class type, Bundle bundle) {
        Enum em = readEnumFromBundle(key, type, bundle);
        try {
            // A missing key or an unknown name gives null, which is written into the field.
            f.set(host, em);
        } catch (IllegalAccessException e) {
            AppLogger.error("FormUtils", Log.getStackTraceString(e));
        }
    }

    private static Enum readEnumFromBundle(String key, Class type, Bundle bundle) {
        Enum em = null;
        String enumString = bundle.getString(key);
        if (enumString != null) {
            try {
                // Calls the static valueOf(String) that every enum has. An unknown name throws
                // inside it; the error is logged and null is returned.
                Method m = type.getMethod("valueOf", String.class);
                em = (Enum) m.invoke(type, enumString);
            } catch (Exception e) {
                AppLogger.error("FormUtils", Log.getStackTraceString(e));
            }
        }
        return em;
    }

    private static Collection invokeConstructWithCollection(ConstructMethod cmethod, Collection valueCol) throws IllegalAccessException {
        Collection result = null;
        Tag tag = cmethod.tag();
        Method m = findTaggedMethod(cmethod.factoryClass(), tag);
        // The factory must be static, and its new collection receives every restored element. A
        // non-static factory gives null, and so does a factory that throws, after the error is
        // reported.
        if (Modifier.isStatic(m.getModifiers())) {
            try {
                result = (Collection) m.invoke(cmethod.factoryClass());
                result.addAll(valueCol);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Method findTaggedMethod(Class cls, Tag tag) {
        if (cls != null) {
            // Searches public methods, inherited ones included, and returns the first whose Tag
            // value equals tag.value(). Returns null when cls is null or nothing matches.
            Method[] methods = cls.getMethods();
            for (Method m : methods) {
                if (m.isAnnotationPresent(Tag.class)) {
                    Tag methodTag = m.getAnnotation(Tag.class);
                    if (methodTag.value() == tag.value()) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /** An entity field's key, under whichever of the annotation's names the entity gave it. */
    private static int keyOf(EntityField f) {
        // Checked in order key, index, id, with a() last. Key 0, index 0 and id 7 give 7, and a
        // non-zero key always wins.
        return f.key() != 0 ? f.key() : f.index() != 0 ? f.index() : f.id() != 0 ? f.id() : f.a();
    }

    /** A form field's entity key, under whichever of the annotation's names the screen gave it. */
    private static int keyOf(FormField f) {
        // Checked in order entityKey, index, position, order, then b(). entityKey 0 and index 3
        // give 3.
        return f.entityKey() != 0 ? f.entityKey() : f.index() != 0 ? f.index() : f.position() != 0 ? f.position()
                : f.order() != 0 ? f.order() : f.b();
    }

    /** A form method's entity key, under whichever of the annotation's names the screen gave it. */
    private static int keyOf(FormMethod f) {
        // Checked in order entityKey, order, id, then a().
        return f.entityKey() != 0 ? f.entityKey() : f.order() != 0 ? f.order() : f.id() != 0 ? f.id() : f.a();
    }

    /** A check's form type, under whichever of the annotation's names the screen gave it. */
    private static int formTypeOf(Validate v) {
        // A result of 0 places the check in every form type, since validateForm treats 0 as
        // matching any formType.
        return v.formType() != 0 ? v.formType() : v.h() != 0 ? v.h() : v.group();
    }

    /** A check's rules (regular expressions), under whichever of the annotation's names the screen gave them. */
    private static String[] rulesOf(Validate v) {
        // The first non-empty array among rules, regex and a() wins; a single rule() or expected()
        // is used only when all of them are empty. validateForm takes its text from
        // getErrorMessage whenever expected() is non-empty, so such a rule is tested against that
        // text.
        String[] rules = v.rules().length > 0 ? v.rules() : v.regex().length > 0 ? v.regex() : v.a();
        String one = v.rule().length() > 0 ? v.rule() : v.expected();
        return rules.length == 0 && one.length() > 0 ? new String[]{one} : rules;
    }

    /** The messages of a check's rules, in the same order, under whichever of the annotation's names. */
    private static int[] messagesOf(Validate v) {
        // Mirrors rulesOf: messages() first, then b(), then a single message, msgId or errorMsg
        // id. When all are empty or zero, the result is an empty array, which leaves the field
        // with no validations.
        int[] ids = v.messages().length > 0 ? v.messages() : v.b();
        int one = v.message() != 0 ? v.message() : v.msgId() != 0 ? v.msgId() : v.errorMsg();
        return ids.length == 0 && one != 0 ? new int[]{one} : ids;
    }

    /** Whether a form field holds its value itself (no Getter/Setter), under any of its names. */
    private static boolean isDirect(FormField f) {
        // Setting any one of these flags makes the field direct.
        return f.direct() || f.isValue() || f.rawValue() || f.ignoreNull() || f.a();
    }

    /** The entity class, under whichever of the annotation's names the screen gave it. */
    private static Class<?> entityClassOf(FormEntity formEntity) {
        // Object.class counts as not given, and the first of the four names set to another class
        // wins. When none is set, Object.class comes back, and buildEntity then creates a bare
        // Object with no keyed members.
        for (Class<?> c : new Class<?>[]{formEntity.entityClass(), formEntity.value(), formEntity.entity(), formEntity.a()}) {
            if (c != Object.class) {
                return c;
            }
        }
        return Object.class;
    }

    // ---- the names the submit screens and UiFrame call ----

    /** The entity built from the form (buildEntity). */
    public static Object collectFormData(BaseSubmitActivity activity, Object bean, int formType)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException, NoSuchFieldException {
        // Gives the same results as buildEntity, including null for a null activity or a screen
        // without FormEntity.
        return buildEntity(activity, bean, formType);
    }

    /** Takes the form's current values as its unchanged state (backupActivity). */
    public static void bindForm(BaseSubmitActivity activity, int formType)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Runs only the BACKUP hooks and BackupMethod calls; CHECK hooks run only through
        // isBackupNeeded.
        backupActivity(activity, formType);
    }

    /** Fills the form from the entity (fillActivity). */
    public static void bindFormData(BaseSubmitActivity activity, Object bean, int formType)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, NoSuchFieldException, InvocationTargetException {
        // Behaves exactly as fillActivity, including the silent return when there is no activity
        // or no FormEntity.
        fillActivity(activity, bean, formType);
    }
}

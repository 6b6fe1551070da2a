// Stand-in for the old (1.x) Wire protobuf runtime, written for this project.
package com.squareup.wire;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class of protobuf messages. The fields of a subclass carry {@link ProtoField}; encoding
 * ({@link #toByteArray()}) and decoding ({@link Wire}) work on them by reflection. The Java type
 * of a field decides how its value is converted; the declared {@link Datatype} only adds
 * whether an int is unsigned on the wire.
 */
public abstract class Message {

    /** Declared protobuf type of a field. */
    public enum Datatype { INT32, INT64, UINT32, UINT64, BOOL, ENUM, STRING, BYTES, MESSAGE, FLOAT, DOUBLE }

    /** Declared label of a field. Repeated fields are written unpacked. */
    public enum Label { REQUIRED, OPTIONAL, REPEATED }

    public Message() {
    }

    /**
     * Encodes this message in protobuf wire format.
     *
     * @throws IllegalStateException if a REQUIRED field (here or in a nested message) is null
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(this, out);
        return out.toByteArray();
    }

    /** Lists the fields that are set, e.g. {@code PB_X{result=0, names=[a, b]}}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        String sep = "";
        for (FieldInfo f : table(getClass()).fields) {
            Object v = f.get(this);
            if (v != null) {
                sb.append(sep).append(f.field.getName()).append('=').append(v);
                sep = ", ";
            }
        }
        return sb.append('}').toString();
    }

    // ---------------------------------------------------------------- codec internals

    /** How a value is handled, taken from the Java type of the field (or list element). */
    enum Kind {
        INT(0), LONG(0), BOOL(0), ENUM(0), STRING(2), BYTES(2), MESSAGE(2), FLOAT(5), DOUBLE(1);
        final int wireType;

        Kind(int wireType) {
            this.wireType = wireType;
        }
    }

    /** One @ProtoField field of a message class. */
    static final class FieldInfo {
        final Field field;
        final int index;
        final int tag;
        final Label label;
        final boolean repeated;
        final boolean unsigned;
        final Kind kind;
        final Class<?> elem;
        final EnumInfo enums;
        private volatile Table msg;

        FieldInfo(Field field, int index, ProtoField pf) {
            this.field = field;
            this.index = index;
            this.tag = pf.tag();
            this.label = pf.label();
            this.repeated = List.class.isAssignableFrom(field.getType()) || Collection.class == field.getType();
            this.unsigned = pf.type() == Datatype.UINT32 || pf.type() == Datatype.UINT64;
            this.elem = repeated ? elementClass(field, pf.type()) : field.getType();
            this.kind = kindOf(elem, field);
            this.enums = kind == Kind.ENUM ? enumInfo(elem) : null;
        }

        Table msgTable() {
            Table t = msg;
            if (t == null) {
                msg = t = table(elem);
            }
            return t;
        }

        Object get(Object owner) {
            try {
                return field.get(owner);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object owner, Object value) {
            try {
                field.set(owner, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        String name() {
            return field.getDeclaringClass().getName() + "." + field.getName();
        }
    }

    /** The cached field table of a message class. */
    static final class Table {
        final FieldInfo[] fields; // sorted by tag
        private final Map<Integer, FieldInfo> byTag = new HashMap<Integer, FieldInfo>();
        private final Constructor<?> ctor;
        private final Class<?> type;

        Table(Class<?> type) {
            this.type = type;
            List<Field> found = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Message.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.isAnnotationPresent(ProtoField.class) && !Modifier.isStatic(f.getModifiers())) {
                        found.add(f);
                    }
                }
            }
            found.sort(Comparator.comparingInt(f -> f.getAnnotation(ProtoField.class).tag()));
            fields = new FieldInfo[found.size()];
            for (int i = 0; i < fields.length; i++) {
                Field f = found.get(i);
                f.setAccessible(true);
                fields[i] = new FieldInfo(f, i, f.getAnnotation(ProtoField.class));
                byTag.put(fields[i].tag, fields[i]);
            }
            Constructor<?> c = null;
            if (!Modifier.isAbstract(type.getModifiers())) {
                try {
                    c = type.getDeclaredConstructor();
                    c.setAccessible(true);
                } catch (NoSuchMethodException ignored) {
                    // reported by newInstance()
                }
            }
            ctor = c;
        }

        FieldInfo forTag(int tag) {
            return byTag.get(tag);
        }

        Message newInstance() {
            if (ctor == null) {
                throw new IllegalStateException("no no-arg constructor: " + type.getName());
            }
            try {
                return (Message) ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot instantiate " + type.getName(), e);
            }
        }
    }

    /** Wire numbers of an enum's constants: from @ProtoEnum on the constant, else getValue(). */
    static final class EnumInfo {
        final Map<Integer, Object> byValue = new HashMap<Integer, Object>();
        final Map<Object, Integer> toValue = new HashMap<Object, Integer>();

        EnumInfo(Class<?> type) {
            Method getValue = null;
            try {
                getValue = type.getMethod("getValue");
                if (getValue.getReturnType() != int.class && getValue.getReturnType() != Integer.class) {
                    getValue = null;
                } else {
                    getValue.setAccessible(true);
                }
            } catch (NoSuchMethodException | RuntimeException ignored) {
                // no getValue(); annotations only
            }
            for (Object constant : type.getEnumConstants()) {
                Integer v = null;
                try {
                    ProtoEnum pe = type.getField(((Enum<?>) constant).name()).getAnnotation(ProtoEnum.class);
                    if (pe != null) {
                        v = pe.value();
                    }
                } catch (NoSuchFieldException ignored) {
                    // cannot happen for enum constants
                }
                if (v == null && getValue != null) {
                    try {
                        v = (Integer) getValue.invoke(constant);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("getValue() failed on " + constant, e);
                    }
                }
                if (v != null) {
                    toValue.put(constant, v);
                    if (!byValue.containsKey(v)) {
                        byValue.put(v, constant);
                    }
                }
            }
        }

        int valueOf(Object constant) {
            Integer v = toValue.get(constant);
            if (v == null) {
                throw new IllegalStateException("no wire value for enum constant "
                        + constant.getClass().getName() + "." + constant);
            }
            return v;
        }
    }

    private static final ConcurrentHashMap<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();
    private static final Map<Class<?>, EnumInfo> ENUMS = new ConcurrentHashMap<Class<?>, EnumInfo>();

    static Table table(Class<?> type) {
        Table t = TABLES.get(type);
        if (t == null) {
            t = new Table(type);
            Table prev = TABLES.putIfAbsent(type, t);
            if (prev != null) {
                t = prev;
            }
        }
        return t;
    }

    static EnumInfo enumInfo(Class<?> type) {
        EnumInfo e = ENUMS.get(type);
        if (e == null) {
            e = new EnumInfo(type);
            ENUMS.put(type, e);
        }
        return e;
    }

    private static Class<?> elementClass(Field field, Datatype type) {
        Type g = field.getGenericType();
        if (g instanceof ParameterizedType) {
            Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
            if (a instanceof WildcardType) {
                a = ((WildcardType) a).getUpperBounds()[0];
            }
            if (a instanceof ParameterizedType) {
                a = ((ParameterizedType) a).getRawType();
            }
            if (a instanceof Class && a != Object.class) {
                return (Class<?>) a;
            }
        }
        switch (type) { // raw List: fall back on the declared type
            case INT32: case UINT32: return Integer.class;
            case INT64: case UINT64: return Long.class;
            case BOOL: return Boolean.class;
            case STRING: return String.class;
            case BYTES: return ByteString.class;
            case FLOAT: return Float.class;
            case DOUBLE: return Double.class;
            default: throw new IllegalStateException("cannot tell the element type of " + field);
        }
    }

    private static Kind kindOf(Class<?> c, Field field) {
        if (c == Integer.class || c == int.class) return Kind.INT;
        if (c == Long.class || c == long.class) return Kind.LONG;
        if (c == Boolean.class || c == boolean.class) return Kind.BOOL;
        if (c == String.class) return Kind.STRING;
        if (c == ByteString.class) return Kind.BYTES;
        if (c == Double.class || c == double.class) return Kind.DOUBLE;
        if (c == Float.class || c == float.class) return Kind.FLOAT;
        if (c.isEnum()) return Kind.ENUM;
        if (Message.class.isAssignableFrom(c)) return Kind.MESSAGE;
        throw new IllegalStateException("unsupported protobuf field type " + c.getName() + " of " + field);
    }

    // ---------------------------------------------------------------- encoding

    private static void encode(Message m, ByteArrayOutputStream out) {
        // Only fields annotated with ProtoField are written, so a parsed message loses any tags
        // that were unknown to it; Wire 1.x keeps unknown fields on the message and writes them
        // back out.
        for (FieldInfo f : table(m.getClass()).fields) {
            Object v = f.get(m);
            if (v == null) {
                if (f.label == Label.REQUIRED) {
                    throw new IllegalStateException("required field not set: " + f.name());
                }
            } else if (f.repeated) {
                // Each element gets its own tag, even for numeric kinds, because this stub has no
                // packed label; Wire 1.x also offers Label.PACKED, which writes such a field as a
                // single length-delimited run.
                for (Object e : (Collection<?>) v) {
                    if (e == null) {
                        throw new IllegalStateException("null element in repeated field " + f.name());
                    }
                    writeValue(f, e, out);
                }
            } else {
                writeValue(f, v, out);
            }
        }
    }

    private static void writeValue(FieldInfo f, Object v, ByteArrayOutputStream out) {
        writeVarint(out, ((long) f.tag << 3) | f.kind.wireType);
        switch (f.kind) {
            case INT:
                int i = ((Number) v).intValue();
                writeVarint(out, f.unsigned ? i & 0xFFFFFFFFL : i); // negative signed: 10 bytes
                break;
            case LONG:
                writeVarint(out, ((Number) v).longValue());
                break;
            case BOOL:
                out.write((Boolean) v ? 1 : 0);
                break;
            case ENUM:
                writeVarint(out, f.enums.valueOf(v));
                break;
            case FLOAT:
                writeFixed(out, Float.floatToIntBits((Float) v), 4);
                break;
            case DOUBLE:
                writeFixed(out, Double.doubleToLongBits((Double) v), 8);
                break;
            case STRING:
                writeBytes(out, ((String) v).getBytes(StandardCharsets.UTF_8));
                break;
            case BYTES:
                writeBytes(out, ((ByteString) v).internalArray());
                break;
            default: // MESSAGE
                ByteArrayOutputStream sub = new ByteArrayOutputStream();
                encode((Message) v, sub);
                writeBytes(out, sub.toByteArray());
        }
    }

    private static void writeVarint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }

    private static void writeFixed(ByteArrayOutputStream out, long v, int n) {
        for (int k = 0; k < n; k++) {
            out.write((int) (v >>> (8 * k)) & 0xFF);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] b) {
        writeVarint(out, b.length);
        out.write(b, 0, b.length);
    }
}

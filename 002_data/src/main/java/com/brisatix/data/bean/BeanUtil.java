/*
 * Reads, writes, copies and converts object graphs whose nodes are JavaBeans, Maps, Collections or
 * java.* values, treating bean properties and Map entries alike. Bean properties come from a
 * shared per-class cache of Introspector descriptors. Getters and setters run through invoke,
 * which turns reflective failures into IllegalArgumentException. toGenericData and makeCopy walk a
 * graph depth-first, and setProperty and fromGenericData go through convert, which uses generic
 * parameter types to turn nested Maps and Lists back into declared types.
 */
package com.brisatix.data.bean;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Property access, copying and conversion for beans and Maps alike. "Generic data" is the form of
 * a bean made of Maps, Lists and plain values; Groovy's metaClass is not a property here.
 */
public class BeanUtil {

    /**
     * Property descriptors per class, keyed by property name; filled lazily by properties and
     * never removed from.
     */
    private static final Map<Class<?>, Map<String, PropertyDescriptor>> PROPERTIES =
            new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>();

    /**
     * A Map is read by key, so a missing key and a null value both give null, as does an unknown
     * bean property or one without a getter.
     */
    public static Object getProperty(Object bean, String name) {
        if (bean == null) {
            return null;
        }
        if (bean instanceof Map) {
            return ((Map<?, ?>) bean).get(name);
        }
        PropertyDescriptor pd = properties(bean.getClass()).get(name);
        if (pd == null || pd.getReadMethod() == null) {
            return null;
        }
        return invoke(pd.getReadMethod(), bean);
    }

    /**
     * Follows a dotted path such as "account.level"; a missing step gives null.
     */
    public static Object getNestedProperty(Object bean, String path) {
        Object value = bean;
        // getProperty returns null for a null bean, so once a step is missing every later step
        // stays null; {account={level=2}} with "account.level" gives 2.
        for (String name : path.split("\\.")) {
            value = getProperty(value, name);
        }
        return value;
    }

    /**
     * Sets a Map entry, or a bean property after converting the value to the property's type. A
     * bean without that property is left as it is.
     */
    @SuppressWarnings("unchecked")
    public static void setProperty(Object bean, String name, Object value) {
        if (bean instanceof Map) {
            ((Map<String, Object>) bean).put(name, value);
            return;
        }
        PropertyDescriptor pd = properties(bean.getClass()).get(name);
        if (pd == null || pd.getWriteMethod() == null) {
            return;
        }
        Method setter = pd.getWriteMethod();
        // The generic parameter type lets convert build typed contents: a List of Maps headed for
        // List<Item> becomes a List of Item beans, and an Integer 3 for a long property becomes
        // 3L.
        Object converted = convert(value, pd.getPropertyType(), setter.getGenericParameterTypes()[0]);
        // A null cannot be passed to a primitive setter, so setting an int qty to null keeps its
        // current value.
        if (converted == null && pd.getPropertyType().isPrimitive()) {
            return;
        }
        invoke(setter, bean, converted);
    }

    /**
     * Deep copy that keeps the runtime class of every bean, Map and List inside.
     */
    @SuppressWarnings("unchecked")
    public static Object makeCopy(Object source) {
        if (source == null) {
            return null;
        }
        // Keys are shared and values copied; the result is a LinkedHashMap whatever the source Map
        // class.
        if (source instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) source).entrySet()) {
                copy.put(e.getKey(), makeCopy(e.getValue()));
            }
            return copy;
        }
        if (source instanceof Collection) {
            Collection<Object> copy = source instanceof Set ? new LinkedHashSet<Object>() : new ArrayList<Object>();
            for (Object e : (Collection<Object>) source) {
                copy.add(makeCopy(e));
            }
            return copy;
        }
        // Date must come before isPlain, which would otherwise hand back the same mutable Date and
        // let the copy share it.
        if (source instanceof Date) {
            return ((Date) source).clone();
        }
        if (isPlain(source)) {
            return source;
        }
        // Beans need a no-argument constructor; only properties with both getter and setter are
        // copied, so read-only ones keep what the constructor set.
        Object copy = newInstance(source.getClass());
        for (PropertyDescriptor pd : properties(source.getClass()).values()) {
            if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                invoke(pd.getWriteMethod(), copy, makeCopy(invoke(pd.getReadMethod(), source)));
            }
        }
        return copy;
    }

    /**
     * Turns beans into Maps, all the way down; Lists and plain values are kept.
     */
    public static Object toGenericData(Object source) {
        // isPlain excludes Maps and Collections, so they fall through to the branches below; every
        // Collection, Sets included, becomes an ArrayList.
        if (source == null || isPlain(source)) {
            return source;
        }
        if (source instanceof Collection) {
            Collection<Object> list = new ArrayList<Object>();
            for (Object e : (Collection<?>) source) {
                list.add(toGenericData(e));
            }
            return list;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (source instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) source).entrySet()) {
                // Keys pass through String.valueOf, so a key 1 and a key "1" land in one entry and
                // the later one wins.
                data.put(String.valueOf(e.getKey()), toGenericData(e.getValue()));
            }
            return data;
        }
        for (PropertyDescriptor pd : properties(source.getClass()).values()) {
            if (pd.getReadMethod() != null) {
                data.put(pd.getName(), toGenericData(invoke(pd.getReadMethod(), source)));
            }
        }
        return data;
    }

    /**
     * Builds an object of clazz from generic data, converting nested Maps and Lists to the
     * declared property types.
     */
    public static Object fromGenericData(Object data, Class<?> clazz) {
        // The class is passed as its own generic type, so at the top level there are no type
        // arguments and a Map or List class keeps its elements as they are.
        return convert(data, clazz, clazz);
    }

    /**
     * Sets each entry of the update on the target.
     */
    public static void updatePart(Object target, Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            // Values are deep-copied first, so later changes inside the update do not reach the
            // target; keys a bean lacks are skipped by setProperty.
            setProperty(target, e.getKey(), makeCopy(e.getValue()));
        }
    }

    /**
     * The projected (possibly dotted) properties as generic data; a null projection takes all.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getPart(Object source, Collection<String> projection) {
        if (projection == null) {
            return (Map<String, Object>) toGenericData(source);
        }
        Map<String, Object> part = new LinkedHashMap<String, Object>();
        for (String name : projection) {
            // The dotted path stays the key, so "account.level" gives one entry of that name, not
            // a nested Map.
            part.put(name, toGenericData(getNestedProperty(source, name)));
        }
        return part;
    }

    /**
     * genericType only supplies element and value types; null stays null, and a value matching no
     * branch is returned as it is.
     */
    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (value == null) {
            return null;
        }
        type = wrap(type);
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class) return n.longValue();
            if (type == Integer.class) return n.intValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Float.class) return n.floatValue();
            if (type == Short.class) return n.shortValue();
            // A Number becomes a Boolean by testing non-zero, so 0 gives false and 2 gives true; a
            // Number headed for Date is read as epoch milliseconds.
            if (type == Boolean.class) return n.intValue() != 0;
            if (type == Date.class) return new Date(n.longValue());
        }
        if (value instanceof Collection && Collection.class.isAssignableFrom(type)) {
            Type elementType = typeArgument(genericType, 0);
            Collection<Object> list = Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
            for (Object e : (Collection<Object>) value) {
                list.add(convert(e, rawClass(elementType), elementType));
            }
            return list;
        }
        if (value instanceof Map && Map.class.isAssignableFrom(type)) {
            Type valueType = typeArgument(genericType, 1);
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey(), convert(e.getValue(), rawClass(valueType), valueType));
            }
            return map;
        }
        // A Map headed for a class it is not an instance of is read as bean properties: a new
        // instance is filled through setProperty, which converts each entry and so recurses into
        // nested beans.
        if (value instanceof Map && !type.isInstance(value)) {
            Object bean = newInstance(type);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                setProperty(bean, String.valueOf(e.getKey()), e.getValue());
            }
            return bean;
        }
        return value;
    }

    private static boolean isPlain(Object value) {
        // Value types are told apart by package name, so String, Integer or BigDecimal count as
        // plain, while Maps and Collections, also under java., are excluded so they get walked.
        return value.getClass().getName().startsWith("java.") && !(value instanceof Map) && !(value instanceof Collection);
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    /**
     * Index 0 is a Collection's element type and index 1 a Map's value type; a raw type gives
     * Object, which makes convert pass values through.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[index];
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Map<String, PropertyDescriptor> properties(Class<?> clazz) {
        Map<String, PropertyDescriptor> props = PROPERTIES.get(clazz);
        // On a miss the descriptors are built and then stored; class and metaClass are dropped so
        // they never show up as data.
        if (props == null) {
            props = new LinkedHashMap<String, PropertyDescriptor>();
            try {
                for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                    if (!"class".equals(pd.getName()) && !"metaClass".equals(pd.getName())) {
                        props.put(pd.getName(), pd);
                    }
                }
            } catch (IntrospectionException e) {
                throw new IllegalArgumentException(e);
            }
            PROPERTIES.put(clazz, props);
        }
        return props;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    /**
     * An exception thrown inside the getter or setter arrives as InvocationTargetException and is
     * rethrown as IllegalArgumentException naming the method.
     */
    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot call " + method.getName(), e);
        }
    }
}

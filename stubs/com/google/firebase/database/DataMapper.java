// Part of the Firebase Realtime Database stand-in (not served here): turns the app's objects into the
// tree the database keeps (maps, strings, numbers, booleans; lists as maps keyed "0", "1", …) and back,
// through public fields, as Firebase maps plain model classes.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DataMapper {
    private DataMapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                put(node, String.valueOf(i++), toTree(item));
            }
        } else {
            // Only public fields are read, whereas the real mapper also uses getters and setters
            // and honors annotations such as Exclude and PropertyName.
            for (Field field : value.getClass().getFields()) {
                if (mapped(field)) {
                    try {
                        put(node, field.getName(), toTree(field.get(value)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }

    private static boolean mapped(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    /** Numeric keys in number order, the others after them in text order (push keys sort by time). */
    static final java.util.Comparator<String> KEY_ORDER = new java.util.Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean na = a.matches("\\d{1,9}");
            boolean nb = b.matches("\\d{1,9}");
            if (na && nb) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return na ? -1 : nb ? 1 : a.compareTo(b);
        }
    };

    static Object fromTree(Object tree, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (tree == null) {
            return raw == boolean.class ? Boolean.FALSE : raw.isPrimitive() ? number(0L, raw) : null;
        }
        if (raw == Object.class) {
            // A node always stays a map here, whereas the real untyped getValue returns a List for
            // nodes whose keys are mostly sequential indexes.
            if (tree instanceof Map) {
                Map<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
                    copy.put((String) entry.getKey(), fromTree(entry.getValue(), Object.class));
                }
                return copy;
            }
            return tree;
        }
        if (raw == String.class) {
            // Any leaf becomes text here, so 5L gives "5", whereas real Firebase fails to convert
            // a number to String.
            return String.valueOf(tree);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // Text is parsed leniently, so "yes" gives false and "7" gives 7 for a number type,
            // whereas real Firebase throws on such mismatches.
            return tree instanceof Boolean ? tree : Boolean.valueOf(String.valueOf(tree));
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return number(tree instanceof Number ? (Number) tree : Double.valueOf(String.valueOf(tree)), raw);
        }
        if (!(tree instanceof Map)) {
            throw new IllegalArgumentException("Can't convert " + tree + " to " + raw.getName());
        }
        Map<?, ?> node = (Map<?, ?>) tree;
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : node.entrySet()) {
                map.put((String) entry.getKey(), fromTree(entry.getValue(), valueType));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object item : node.values()) {
                list.add(fromTree(item, itemType));
            }
            return list;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : raw.getFields()) {
                if (mapped(field) && node.containsKey(field.getName())) {
                    field.set(object, fromTree(node.get(field.getName()), field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't map to " + raw.getName(), e);
        }
    }

    private static Object number(Number n, Class<?> raw) {
        if (raw == int.class || raw == Integer.class) {
            return n.intValue();
        } else if (raw == long.class || raw == Long.class) {
            return n.longValue();
        } else if (raw == float.class || raw == Float.class) {
            return n.floatValue();
        } else if (raw == double.class || raw == Double.class) {
            return n.doubleValue();
        } else if (raw == short.class || raw == Short.class) {
            return n.shortValue();
        }
        return n;
    }
}

// Stand-in for the core library's response parsing: fills model fields from the gateway's JSON by name.
package com.payu.india.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class JsonBeans {

    private JsonBeans() {
    }

    /** Sets each field of the bean (or its superclasses) whose name is a key of json; other keys are ignored. */
    public static <T> T fill(T bean, JSONObject json) {
        if (json == null) {
            return bean;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field field = findField(bean.getClass(), key);
            if (field == null || json.isNull(key)) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, convert(json.opt(key), field.getGenericType()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot set " + key, e);
            }
        }
        return bean;
    }

    public static <T> T read(JSONObject json, Class<T> type) {
        return json == null ? null : fill(newInstance(type), json);
    }

    /** The bean's non-null fields as JSON, by name; lists, maps and nested beans are written in turn. */
    public static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || json.has(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        json.put(field.getName(), toJsonValue(value));
                    }
                } catch (ReflectiveOperationException | org.json.JSONException e) {
                    throw new IllegalStateException("cannot write " + field.getName(), e);
                }
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        if (value instanceof java.util.Map) {
            JSONObject object = new JSONObject();
            for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), entry.getValue() == null ? JSONObject.NULL : toJsonValue(entry.getValue()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return object;
        }
        return toJson(value);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            return ((Number) number(value)).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) number(value)).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) number(value)).doubleValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, value.toString());
        }
        if (raw == JSONObject.class || raw == JSONArray.class || raw == Object.class) {
            return value;
        }
        if (raw.isAssignableFrom(ArrayList.class) && value instanceof JSONArray) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), element));
            }
            return list;
        }
        if (raw.isAssignableFrom(HashMap.class) && value instanceof JSONObject) {
            Type valueType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            JSONObject object = (JSONObject) value;
            HashMap map = new HashMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.opt(key), valueType));
            }
            return map;
        }
        if (value instanceof JSONObject) {
            return fill(newInstance(raw), (JSONObject) value);
        }
        throw new IllegalArgumentException("cannot read " + value + " as " + type);
    }

    private static Object number(Object value) {
        return value instanceof Number ? value : Double.valueOf(value.toString());
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }
}

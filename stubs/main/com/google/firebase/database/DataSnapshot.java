// Stand-in for Firebase Realtime Database (not served here): a working local replacement of the
// server that reads its JSON tree from the file named by the system property
// "firebase.database.file". One node of the tree (null value for a missing node).
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            Iterator<String> it = object.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, unwrap(object.opt(childKey))));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), unwrap(array.opt(i))));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        if (!(value instanceof JSONObject)) {
            throw new IllegalStateException(
                    "Cannot convert " + value + " to " + valueType.getName());
        }
        JSONObject object = (JSONObject) value;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Class<?> c = valueType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                            || !object.has(field.getName()) || object.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    setField(result, field, object);
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + valueType.getName() + ": " + e, e);
        }
    }

    private static void setField(Object target, Field field, JSONObject object) throws Exception {
        String name = field.getName();
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(target, object.getString(name));
        } else if (type == int.class || type == Integer.class) {
            field.set(target, object.getInt(name));
        } else if (type == long.class || type == Long.class) {
            field.set(target, object.getLong(name));
        } else if (type == double.class || type == Double.class) {
            field.set(target, object.getDouble(name));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(target, object.getBoolean(name));
        }
    }

    private static Object unwrap(Object json) {
        return json == JSONObject.NULL ? null : json;
    }
}

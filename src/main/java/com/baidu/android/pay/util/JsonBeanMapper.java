/*
 * Maps org.json trees onto Java objects by reflection: parseJsonObject builds a bean or a Map, and
 * parseJsonArray builds a Java array or a Collection. A bean is filled field by field, using each
 * field's name as the JSON key, and nested objects, arrays and collections recurse back through
 * the same two entry points. parseElement links the two paths by reading a JSON array or a JSON
 * object for each element, depending on the target component type. newContainer creates every
 * bean, map and collection. Most failures are swallowed, so a bad field or element leaves a
 * default or null instead of aborting the parse; stack traces print only when JsonUtil.DEBUG is
 * set.
 */
package com.baidu.android.pay.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonObject=>JavaBean, JsonArray=>JavaArray / JavaCollection
 */
class JsonBeanMapper {
    public static Object parseJsonArray(JSONArray jsonArray,
                                        Class<?> specifiedType) throws JSONException {
        if (specifiedType == null || TypeChecker.isJsonNull(jsonArray))
            return null;
        Object data = null;
        // Types that are neither arrays nor Collections fall through both branches and yield null,
        // e.g. String.class.
        if (TypeChecker.isArrayType(specifiedType)) {
            data = parseObjectArray(jsonArray, specifiedType.getComponentType());
        } else if (TypeChecker.isCollectionType(specifiedType)) {
            data = parseCollection(jsonArray, specifiedType);
        }
        return data;
    }

    public static Object parseJsonObject(JSONObject jsonObject,
                                         Class<?> specifiedType) throws JSONException {
        if (specifiedType == null || TypeChecker.isJsonNull(jsonObject))
            return null;
        // newContainer throws JSONException for an interface other than Map, List or Set, or for a
        // class it cannot instantiate, and that exception propagates to the caller.
        Object data = newContainer(specifiedType);
        if (data != null) {
            // Map targets receive the raw JSON values; every other type is treated as a bean.
            if (TypeChecker.isMapType(specifiedType)) {
                fillMap((Map<?, ?>) data, jsonObject);
            } else {
                fillFields(jsonObject, specifiedType, data);
            }
        }
        return data;
    }

    /**
     * 遍历JavaBean的属性,包括父类属性
     */
    private static void fillFields(JSONObject jsonObject, Class<?> clazz,
                                   Object obj) {
        if (clazz == null) {
            return;
        }
        // Superclass fields are filled before this class's own, recursing until getSuperclass
        // returns null above Object, so inherited fields are covered too.
        fillFields(jsonObject, clazz.getSuperclass(), obj);
        // getDeclaredFields includes private fields; setFieldValue makes them writable.
        Field[] fields = clazz.getDeclaredFields();
        int count = fields.length;
        for (int i = 0; i < count; i++) {
            Field field = fields[i];
            fillField(jsonObject, obj, field);
        }
    }

    private static void fillField(JSONObject jsonObject, Object obj,
                                  Field field) {
        Class<?> fieldType = field.getType();
        String fieldName = field.getName();
        Object rawValue = null;
        try {
            // Primitive int, long, float, double and boolean use the typed getters. A missing key
            // or an unconvertible value throws JSONException, which is caught, so rawValue stays
            // null and the field keeps its default.
            if (TypeChecker.isSimpleType(fieldType)) {
                if (int.class.isAssignableFrom(fieldType)) {
                    try {
                        rawValue = jsonObject.getInt(fieldName);
                    } catch (JSONException e) {
                        if (JsonUtil.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (long.class.isAssignableFrom(fieldType)) {
                    try {
                        rawValue = jsonObject.getLong(fieldName);
                    } catch (JSONException e) {
                        if (JsonUtil.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (float.class.isAssignableFrom(fieldType)
                        || double.class.isAssignableFrom(fieldType)) {
                    try {
                        rawValue = jsonObject.getDouble(fieldName);
                        // getDouble yields a Double; narrowing it to Float lets Field.set accept
                        // it for a float field, e.g. 1.5 becomes 1.5f.
                        if (float.class.isAssignableFrom(fieldType)) {
                            rawValue = ((Double) rawValue).floatValue();
                        }
                    } catch (JSONException e) {
                        if (JsonUtil.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (TypeChecker.isBooleanType(fieldType)) {
                    try {
                        rawValue = jsonObject.getBoolean(fieldName);
                    } catch (JSONException e) {
                        if (JsonUtil.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Wrappers such as Integer or Long, and String, char, byte and short, take the
                    // raw value from opt. If that value's runtime type does not match the field,
                    // Field.set fails inside setFieldValue and the field is left unset, e.g. JSON
                    // 5 (an Integer) for a Long field.
                    rawValue = jsonObject.opt(fieldName);
                }
            } else if (TypeChecker.isArrayType(fieldType)
                    || TypeChecker.isCollectionType(fieldType)) {
                // optJSONArray returns null when the key is missing or is not an array;
                // parseJsonArray then returns null and the field stays unset.
                rawValue = parseJsonArray(jsonObject.optJSONArray(fieldName),
                        fieldType);
            } else if (TypeChecker.isPojoType(fieldType)) {
                // A nested bean is built recursively from the sub-object; a missing sub-object
                // leaves the field null.
                rawValue = parseJsonObject(jsonObject.optJSONObject(fieldName),
                        fieldType);
            } else {
                // Map-typed fields reach this branch because isPojoType excludes maps, so they are
                // never filled. The exception is caught below like any other.
                throw new Exception("unknow type!");
            }
            setFieldValue(obj, field, rawValue);
        } catch (Exception e) {
            if (JsonUtil.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private static void setFieldValue(Object obj, Field field, Object rawValue) {
        // Null and empty-string values are skipped, so a JSON "" never overwrites a field's
        // default.
        if (obj == null || field == null || rawValue == null
                || "".equals(rawValue)) {
            return;
        }
        try {
            Class<?> fieldType = field.getType();
            field.setAccessible(true);
            // Date fields expect text in the form yyyy-MM-dd HH:mm:ss; a ParseException is
            // swallowed below and the field is left unset.
            if (Date.class.isAssignableFrom(fieldType)) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                field.set(obj, sdf.parse(rawValue.toString()));
            } else {
                field.set(obj, rawValue);
            }
        } catch (Exception e) {
            if (JsonUtil.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private static void fillMap(Map map, JSONObject jsonObject) {
        // Values are copied as org.json returns them, so nested JSONObject, JSONArray and
        // JSONObject.NULL entries land in the map unconverted.
        try {
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = jsonObject.get(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            if (JsonUtil.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private static Object[] parseObjectArray(JSONArray jsonArray,
                                             Class<?> specifiedCompType) {
        if (TypeChecker.isJsonNull(jsonArray) || specifiedCompType == null) {
            return null;
        }
        int size = jsonArray.length();
        // The array's runtime component type is the requested one, so e.g. Item[].class yields an
        // Item[] with the JSON array's length, every slot null at first.
        Object[] array = (Object[]) Array.newInstance(specifiedCompType, size);
        // Whether each element is read as a nested JSON array or as a JSON object is decided once,
        // from the component type, for all elements.
        boolean isContainerComponent = TypeChecker
                .isArrayType(specifiedCompType)
                || TypeChecker.isCollectionType(specifiedCompType);
        // A JSONException from an element of the wrong JSON kind ends the loop: elements already
        // parsed are kept and the remaining slots stay null.
        try {
            for (int i = 0; i < size; i++) {
                array[i] = parseElement(jsonArray, i, specifiedCompType,
                        isContainerComponent);
            }
        } catch (JSONException e) {
            if (JsonUtil.DEBUG) {
                e.printStackTrace();
            }
        }
        return array;
    }

    private static Object parseCollection(JSONArray jsonArray,
                                          Class<?> specifiedType) throws JSONException {
        if (TypeChecker.isJsonNull(jsonArray)
                || !TypeChecker.isCollectionType(specifiedType)) {
            return null;
        }
        Class<?> specifiedComponentType = null;
        Type genericSuper = specifiedType.getGenericSuperclass();
        // 元素类型取自父类的泛型参数
        if (genericSuper instanceof ParameterizedType) {
            Type[] typeArgs = ((ParameterizedType) genericSuper)
                    .getActualTypeArguments();
            if (typeArgs != null && typeArgs.length > 0) {
                specifiedComponentType = (Class<?>) typeArgs[0];
            }
        }
        // 取不到泛型参数时，不知道其容器元素的类型
        if (specifiedComponentType == null) {
            return null;
        }
        Collection<Object> collection = null;
        // newContainer creates the collection through its no-argument constructor.
        collection = (Collection) newContainer(specifiedType);

        boolean isContainerComponent = TypeChecker
                .isArrayType(specifiedComponentType)
                || TypeChecker.isCollectionType(specifiedComponentType);
        // As with arrays, the first element of the wrong JSON kind stops the loop, and the
        // returned collection holds only the elements before it.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                collection.add(parseElement(jsonArray, i,
                        specifiedComponentType, isContainerComponent));
            }
        } catch (JSONException e) {
            if (JsonUtil.DEBUG) {
                e.printStackTrace();
            }
        }
        return collection;
    }

    private static Object parseElement(JSONArray jsonArray, int i,
                                       Class<?> specifiedCompType, boolean isContainerComponent)
            throws JSONException {
        // getJSONArray and getJSONObject throw JSONException when the element at i is another kind
        // or JSONObject.NULL, e.g. a plain string inside an array of beans; the caller's loop
        // catches it.
        if (isContainerComponent) {
            return parseJsonArray(jsonArray.getJSONArray(i), specifiedCompType);
        } else {
            return parseJsonObject(jsonArray.getJSONObject(i),
                    specifiedCompType);
        }
    }

    private static Object newContainer(Class<?> containerClass) throws JSONException {
        if (containerClass == null) {
            return null;
        }
        Object container;
        // Interfaces cannot be instantiated, so only Map, List and Set are given default
        // implementations: HashMap, ArrayList and HashSet.
        if (containerClass.isInterface()) {
            if (containerClass.equals(Map.class)) {
                container = new HashMap();
            } else if (containerClass.equals(List.class)) {
                container = new ArrayList();
            } else if (containerClass.equals(Set.class)) {
                container = new HashSet();
            } else {
                throw new JSONException("unknown interface: "
                        + containerClass);
            }
        } else {
            try {
                // newInstance needs an accessible no-argument constructor. Any failure, including
                // one thrown by that constructor, is rethrown as a JSONException that names the
                // class.
                container = containerClass.newInstance();
            } catch (Exception e) {
                throw new JSONException("unknown class type: "
                        + containerClass);
            }
        }
        return container;
    }
}

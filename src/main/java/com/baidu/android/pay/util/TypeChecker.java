/*
 * Sorts Java classes into the categories JsonBeanMapper dispatches on: boolean, number,
 * string-like, array, Collection, Map and, for anything else, a bean. Each class check returns
 * false for a null class.
 */
package com.baidu.android.pay.util;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类型判断
 */
class TypeChecker {
    public static boolean isJsonNull(Object jsonIns) {
        // JSONObject.NULL equals itself, so both the JSON null sentinel and a Java null count as
        // null.
        if (jsonIns == JSONObject.NULL) {
            return JSONObject.NULL.equals(jsonIns);
        } else if (jsonIns == null) {
            return true;
        }
        return false;
    }

    public static boolean isBooleanType(Class<?> clazz) {
        if (clazz != null) {
            if (boolean.class.isAssignableFrom(clazz)
                    || Boolean.class.isAssignableFrom(clazz))
                return true;
        }
        return false;
    }

    public static boolean isNumberType(Class<?> clazz) {
        if (clazz != null) {
            // Primitive number types as well as wrappers and other Number subclasses, such as
            // Integer or BigDecimal, count as numbers.
            if (byte.class.isAssignableFrom(clazz)
                    || short.class.isAssignableFrom(clazz)
                    || int.class.isAssignableFrom(clazz)
                    || long.class.isAssignableFrom(clazz)
                    || float.class.isAssignableFrom(clazz)
                    || double.class.isAssignableFrom(clazz)
                    || Number.class.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStringType(Class<?> clazz) {
        if (clazz != null) {
            // char and Character count as string-like.
            if (String.class.isAssignableFrom(clazz)
                    || char.class.isAssignableFrom(clazz)
                    || Character.class.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSimpleType(Class<?> clazz) {
        if (isBooleanType(clazz) || isNumberType(clazz) || isStringType(clazz)) {
            return true;
        }
        return false;
    }

    public static boolean isPojoType(Class<?> clazz) {
        // Any non-null class outside the simple, array, Collection and Map categories counts as a
        // bean, e.g. a model class, an enum or an interface.
        if (clazz != null && !isSimpleType(clazz) && !isArrayType(clazz) && !isCollectionType(clazz)
                && !isMapType(clazz)) {
            return true;
        }
        return false;
    }

    public static boolean isArrayType(Class<?> clazz) {
        if (clazz != null && clazz.isArray()) {
            return true;
        }
        return false;
    }

    public static boolean isCollectionType(Class<?> clazz) {
        // Covers List, Set and every concrete collection; Map is not a Collection and is tested
        // separately by isMapType.
        if (clazz != null && (Collection.class.isAssignableFrom(clazz))) {
            return true;
        }
        return false;
    }

    public static boolean isMapType(Class<?> clazz) {
        if (clazz != null && (Map.class.isAssignableFrom(clazz))) {
            return true;
        }
        return false;
    }
}

package com.ralralor.appcloner.classes.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class ReflectionToString {
    private final Set<Integer> visited = new HashSet();

    public String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        int systemIdentityHashCode = System.identityHashCode(obj);
        if (this.visited.contains(Integer.valueOf(systemIdentityHashCode))) {
            return "...";
        }
        this.visited.add(Integer.valueOf(systemIdentityHashCode));
        Class<?> cls = obj.getClass();
        if (cls == String.class) {
            return (String) obj;
        }
        int i = 0;
        if (cls.isArray()) {
            Class componentType = cls.getComponentType();
            String str = componentType + "[]{";
            while (i < Array.getLength(obj)) {
                if (i > 0) {
                    str = str + ",";
                }
                Object obj2 = Array.get(obj, i);
                if (componentType.isPrimitive()) {
                    str = str + obj2;
                } else {
                    str = str + toString(obj2);
                }
                i++;
            }
            return str + "}";
        }
        String name = cls.getName();
        do {
            name = name + "[";
            Field[] declaredFields = cls.getDeclaredFields();
            String str2 = name;
            AccessibleObject.setAccessible(declaredFields, true);
            for (Field field : declaredFields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    String name2 = field.getName();
                    if (!name2.startsWith("shadow$_")) {
                        if (!str2.endsWith("[")) {
                            str2 = str2 + ",";
                        }
                        str2 = str2 + name2 + "=";
                        try {
                            Class<?> type = field.getType();
                            Object obj3 = field.get(obj);
                            if (type.isPrimitive()) {
                                str2 = str2 + obj3;
                            } else {
                                str2 = str2 + toString(obj3);
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
            }
            name = str2 + "]";
            cls = cls.getSuperclass();
        } while (cls != null);
        return name;
    }
}

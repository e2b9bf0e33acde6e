/*
 * Builds a readable dump of any object by reflection. Strings come back unchanged, and arrays list
 * their elements inside braces. Other objects list the non-static fields of their class, then
 * those of each superclass in turn. Nested values go back through the same method. A set of
 * identity hash codes, shared by all calls on one instance, stops an object that was already
 * printed from being expanded again.
 */
package com.ralralor.appcloner.classes.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class ReflectionToString {
    /**
     * Identity hash codes of every object this instance has printed. Nothing here removes entries,
     * so the set spans all calls made on the instance.
     */
    private final Set<Integer> visited = new HashSet();

    public String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        // Uses the identity hash, not the equals-based hashCode, so two equal but distinct objects
        // count separately. An object that refers back to itself prints '...' the second time it
        // is reached.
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
            // The header uses Class.toString. For example, an int[] holding 1 and 2 gives
            // 'int[]{1,2}', and a String[] starts with 'class java.lang.String[]{'.
            String text = componentType + "[]{";
            while (i < Array.getLength(obj)) {
                if (i > 0) {
                    text = text + ",";
                }
                Object element = Array.get(obj, i);
                // Primitive elements arrive boxed and are appended directly. Reference elements
                // recurse, so nested arrays and objects expand.
                if (componentType.isPrimitive()) {
                    text = text + element;
                } else {
                    text = text + toString(element);
                }
                i++;
            }
            return text + "}";
        }
        String name = cls.getName();
        // Each pass adds one bracket group for the current class and then climbs to its
        // superclass. For example, B extends A, with x=1 in B and y=2 in A, gives 'B[x=1][y=2][]',
        // where the last empty group is Object.
        do {
            name = name + "[";
            Field[] declaredFields = cls.getDeclaredFields();
            String fieldsText = name;
            // Opens non-public fields so that field.get can read them. A failure while reading a
            // single field is swallowed, leaving 'name=' with no value.
            AccessibleObject.setAccessible(declaredFields, true);
            for (Field field : declaredFields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    String fieldName = field.getName();
                    if (!fieldName.startsWith("shadow$_")) {
                        // A comma goes before every field except the first in its group, detected
                        // by the text still ending in '['.
                        if (!fieldsText.endsWith("[")) {
                            fieldsText = fieldsText + ",";
                        }
                        fieldsText = fieldsText + fieldName + "=";
                        try {
                            Class<?> type = field.getType();
                            Object value = field.get(obj);
                            if (type.isPrimitive()) {
                                fieldsText = fieldsText + value;
                            } else {
                                fieldsText = fieldsText + toString(value);
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
            }
            name = fieldsText + "]";
            cls = cls.getSuperclass();
        } while (cls != null);
        return name;
    }
}

/*
 * Runtime-visible annotation for classes and fields that names a target class and carries a
 * boolean nullSafe option defaulting to true.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterBinding {
    Class<?> value();

    boolean nullSafe() default true;
}

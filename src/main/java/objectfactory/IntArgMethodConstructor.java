/*
 * Creates objects by invoking a stored static method with the requested class and an int fixed at
 * construction, once interfaces and abstract classes have been rejected.
 */
package objectfactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"UtilityClass"})
public final class IntArgMethodConstructor extends ObjectConstructor {

	public final Method method;
	// This value is boxed to Integer for Method.invoke, which unboxes it again if the method's
	// parameter is a primitive int.
	public final int value;

	public IntArgMethodConstructor( Method method, int value ) {
		this.method = method;
		this.value = value;
	}

	@SuppressWarnings({"unchecked", "ProhibitedExceptionDeclared"})
	@Override
	public <T> T newInstance( final Class<T> clazz ) throws IllegalAccessException, InvocationTargetException {
		checkInstantiable( clazz );
		//noinspection ProhibitedExceptionThrown
		return (T)this.method.invoke( null, clazz, this.value );
	}
}

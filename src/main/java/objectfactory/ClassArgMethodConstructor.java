/*
 * Creates objects by invoking a stored static method with the requested class and Object.class as
 * its two arguments, once interfaces and abstract classes have been rejected.
 */
package objectfactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"UtilityClass"})
public final class ClassArgMethodConstructor extends ObjectConstructor {

	public final Method method;

	public ClassArgMethodConstructor( Method method ) {
		this.method = method;
	}

	@SuppressWarnings({"unchecked", "ProhibitedExceptionDeclared"})
	@Override
	public <T> T newInstance( final Class<T> clazz ) throws IllegalAccessException, InvocationTargetException {
		// The null receiver in the invoke call below means the stored method must be static.
		checkInstantiable( clazz );
		//noinspection ProhibitedExceptionThrown
		return (T)this.method.invoke( null, clazz, Object.class );
	}
}

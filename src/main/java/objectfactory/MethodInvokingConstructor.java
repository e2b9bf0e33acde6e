/*
 * Creates objects by calling a stored method on a stored receiver, passing the requested class as
 * the only argument, once interfaces and abstract classes have been rejected.
 */
package objectfactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvokingConstructor extends ObjectConstructor {

	public final Method method;
	/**
	 * This is the receiver for the call; it may be null only when the method is static, because
	 * Method.invoke ignores the target for static methods.
	 */
	public final Object instance;

	public MethodInvokingConstructor( Method method, Object instance ) {
		this.method = method;
		this.instance = instance;
	}

	@SuppressWarnings({"unchecked", "ProhibitedExceptionDeclared"})
	@Override
	public <T> T newInstance( final Class<T> clazz ) throws IllegalAccessException, InvocationTargetException {
		checkInstantiable( clazz );
		//noinspection ProhibitedExceptionThrown
		return (T)this.method.invoke( this.instance, clazz );
	}
}

/*
 * Defines the contract shared by strategies that create an instance of a given class, plus a check
 * that subclasses run first to refuse interfaces and abstract classes before any creation is
 * attempted.
 */
package objectfactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public abstract class ObjectConstructor {

	public static void checkInstantiable( final Class<?> clazz ) {
		int modifiers = clazz.getModifiers();

		if ( Modifier.isInterface( modifiers ) ) {
//noinspection ProhibitedExceptionThrown
			throw new UnsupportedOperationException( "Interface can't be instantiated! "
				+ "Interface name: " + clazz.getName() );
		}

		// Interfaces also carry the abstract modifier, so the interface test must run first for
		// them to get their own message.
		if ( Modifier.isAbstract( modifiers ) ) {
//noinspection ProhibitedExceptionThrown
			throw new UnsupportedOperationException( "Abstract class can't be instantiated! "
				+ "Class name: " + clazz.getName() );
		}
	}

	@SuppressWarnings({"unchecked", "ProhibitedExceptionDeclared"})
	public abstract <T> T newInstance( final Class<T> clazz ) throws IllegalAccessException, InvocationTargetException;

}

/*
 * Refuses every allocation by throwing UnsupportedOperationException that names the requested
 * class, and skips the instantiability check.
 */
package objectfactory;

public final class ThrowingConstructor extends ObjectConstructor {

	@Override
	public <T> T newInstance( final Class<T> clazz ) {

//noinspection ProhibitedExceptionThrown
		throw new UnsupportedOperationException( "Cannot allocate " + clazz );
	}
}

/*
 * Builds a read-only map once, at class load, that links each primitive class, including void, to
 * its wrapper class.
 */
package objectfactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PrimitiveWrappers {

	/**
	 * Holds nine entries, boolean through short plus void; a lookup returns null for any
	 * non-primitive key, such as Integer.class.
	 */
	public static final Map<Class<?>, Class<?>> primitiveToWrapper;

	static {
		// With the default 0.75 load factor, a capacity of 16 holds all nine entries without
		// rehashing.
		Map<Class<?>, Class<?>> _primitiveToWrapper = new HashMap<>( 16 );

		Map<Class<?>, Class<?>> _wrapperToPrimitive = new HashMap<>( 16 );

		_primitiveToWrapper.put( boolean.class, Boolean.class );
		_wrapperToPrimitive.put( Boolean.class, boolean.class );

		_primitiveToWrapper.put( byte.class, Byte.class );
		_wrapperToPrimitive.put( Byte.class, byte.class );

		_primitiveToWrapper.put( char.class, Character.class );
		_wrapperToPrimitive.put( Character.class, char.class );

		_primitiveToWrapper.put( double.class, Double.class );
		_wrapperToPrimitive.put( Double.class, double.class );

		_primitiveToWrapper.put( float.class, Float.class );
		_wrapperToPrimitive.put( Float.class, float.class );

		_primitiveToWrapper.put( int.class, Integer.class );
		_wrapperToPrimitive.put( Integer.class, int.class );

		_primitiveToWrapper.put( long.class, Long.class );
		_wrapperToPrimitive.put( Long.class, long.class );

		_primitiveToWrapper.put( short.class, Short.class );
		_wrapperToPrimitive.put( Short.class, short.class );

		// Mapping void as well lets a void.class return type resolve to Void.class.
		_primitiveToWrapper.put( void.class, Void.class );
		_wrapperToPrimitive.put( Void.class, void.class );

		// The unmodifiable view makes put calls throw UnsupportedOperationException, and the
		// backing map stays local to this block, so nothing else can change it.
		primitiveToWrapper = Collections.unmodifiableMap( _primitiveToWrapper );
		Collections.unmodifiableMap( _wrapperToPrimitive );
	}
}

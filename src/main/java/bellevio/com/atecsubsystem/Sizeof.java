/*
 * Adds up byte sizes by walking an object's fields with reflection and recursing into nested
 * objects and arrays. This lets record classes be measured without hand-counted constants. Boxed
 * primitives are the leaf values. A primitive array counts as its first element's size times its
 * length, an object array element by element, and an object as the sum of its own and its
 * superclasses' instance fields.
 */
package bellevio.com.atecsubsystem;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * C sizeof for the packed structs the code writes by hand: boolean, byte and char 1, short 2,
 * int and float 4, long and double 8; an array is the sum of its elements, an object the sum of
 * its instance fields, with no padding. A null object counts 0, except for the one type the code
 * measures while it is still null.
 */
class Sizeof {

	static int sizeof(boolean v) { return 1; }
	static int sizeof(byte v) { return 1; }
	static int sizeof(short v) { return 2; }
	static int sizeof(int v) { return 4; }
	static int sizeof(long v) { return 8; }

	static int sizeof(EventStatusTag v) {
		return sizeof((Object) new EventStatusTag());
	}

	static int sizeof(Object o) {
		if (o == null)
			return 0;
		Class<?> c = o.getClass();
		if (c == Boolean.class || c == Byte.class || c == Character.class)
			return 1;
		if (c == Short.class)
			return 2;
		if (c == Integer.class || c == Float.class)
			return 4;
		if (c == Long.class || c == Double.class)
			return 8;
		if (c.isArray()) {
			int n = Array.getLength(o);
			if (c.getComponentType().isPrimitive())
				return n == 0 ? 0 : n * sizeof(Array.get(o, 0));
			int size = 0;
			// Element sizes may differ here, and a null element adds 0.
			for (int i = 0; i < n; i++)
				size += sizeof(Array.get(o, i));
			return size;
		}
		int size = 0;
		// Climbs the superclass chain so inherited fields count; for example, StrmPktData_Tag is
		// measured by the 28 bytes declared in StrmPktHead_Tag.
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Static constants and synthetic fields are not record data, so they are skipped.
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				try {
					f.setAccessible(true);
					size += sizeof(f.get(o));
				} catch (IllegalAccessException e) {
					// A field that cannot be read would produce a wrong size, so the method throws
					// instead of returning a partial sum.
					throw new IllegalStateException(e);
				}
			}
		}
		return size;
	}
}

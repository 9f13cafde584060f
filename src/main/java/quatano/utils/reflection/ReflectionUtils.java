package quatano.utils.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

public class ReflectionUtils {

	/**
	 * The non-static fields declared by the class and by each of its superclasses, the class's own
	 * first.
	 */
	public static List<Field> getAllNonStaticFields(Class<?> clz) {
		List<Field> fields = new LinkedList<Field>();
		for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					fields.add(f);
				}
			}
		}
		return fields;
	}

	public static Object getFieldValue(Object obj, Field field) {
		try {
			field.setAccessible(true);
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setFieldValue(Object obj, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Invokes the method with exactly these parameter types, declared by the target's class or by
	 * one of its superclasses, whatever its access. An exception thrown by the method is rethrown
	 * as it is.
	 * 
	 * @throws NoSuchMethodException
	 *             when no such method exists
	 */
	public static Object invoke_ex(Object target, String methodName, Class<?>[] paramTypes, Object[] args)
			throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			Method m;
			try {
				m = c.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e) {
				continue;
			}
			m.setAccessible(true);
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw e;
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
	}

	public static <T> T newInstance(Class<T> clz, Class<?> type, Object arg) {
		return construct(clz, new Class<?>[] { type }, arg);
	}

	public static <T> T newInstance(Class<T> clz, Class<?> type1, Class<?> type2, Object arg1, Object arg2) {
		return construct(clz, new Class<?>[] { type1, type2 }, arg1, arg2);
	}

	/**
	 * Calls the constructor of those parameter types, whatever its access.
	 */
	private static <T> T construct(Class<T> clz, Class<?>[] types, Object... args) {
		try {
			Constructor<T> c = clz.getDeclaredConstructor(types);
			c.setAccessible(true);
			return c.newInstance(args);
		} catch (Exception e) {
			throw new RuntimeException("Could not create " + clz.getName(), e);
		}
	}
}

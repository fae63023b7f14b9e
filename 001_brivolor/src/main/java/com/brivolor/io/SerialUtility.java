package com.brivolor.io;

import com.brivolor.exception.DataResourceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Java serialization helpers: objects to and from byte arrays, deep copies, and calls of a method by
 * name with serialized arguments.
 */
public final class SerialUtility
{
	private SerialUtility() {}

	/**
	 * The classes that may be read back: the JDK's and the project's own. Bytes from a peer, a
	 * server or the clipboard can name no other class.
	 */
	private static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter("java.**;javax.**;com.brivolor.**;!*");

	public static byte[] serialize(Serializable object) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.close();
		return baos.toByteArray();
	}

	public static Serializable deserialize(byte[] bytes) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		ois.setObjectInputFilter(CLASS_FILTER);
		try
		{
			return (Serializable) ois.readObject();
		}
		finally
		{
			ois.close();
		}
	}

	/**
	 * A deep copy made by serializing the object and reading it back; every failure is an
	 * IOException, as its callers catch.
	 */
	public static Object copy(Serializable object) throws IOException
	{
		try
		{
			return deserialize(serialize(object));
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new IOException(cnfe.getMessage(), cnfe);
		}
	}

	/**
	 * Replaces every occurrence of a literal text.
	 */
	public static String replaceAll(String source, String find, String replacement)
	{
		return source.replace(find, replacement);
	}

	/**
	 * Calls the public method of the given name whose parameters take the arguments.
	 */
	public static Object callUsingReflection(Object target, String methodName, Serializable[] arguments)
	throws DataResourceException
	{
		Object[] args = (arguments == null) ? new Object[0] : arguments;
		Method[] methods = target.getClass().getMethods();

		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			if (!m.getName().equals(methodName) || m.getParameterCount() != args.length)
				continue;
			Class[] types = m.getParameterTypes();
			boolean fits = true;
			for (int j = 0; j < types.length && fits; j++)
			{
				if (args[j] == null)
					fits = !types[j].isPrimitive();
				else
					fits = wrap(types[j]).isInstance(args[j]);
			}
			if (!fits)
				continue;
			try
			{
				return m.invoke(target, args);
			}
			catch (InvocationTargetException ite)
			{
				Throwable t = ite.getTargetException();
				if (t instanceof DataResourceException)
					throw (DataResourceException) t;
				throw new DataResourceException(t.getMessage(), t);
			}
			catch (IllegalAccessException iae)
			{
				throw new DataResourceException(iae.getMessage(), iae);
			}
		}
		throw new DataResourceException("No method '" + methodName + "' of " + target.getClass().getName() + " takes the given arguments.");
	}

	/**
	 * The wrapper class of a primitive type; any other type as given.
	 */
	public static Class wrap(Class type)
	{
		if (!type.isPrimitive())
			return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == byte.class) return Byte.class;
		if (type == short.class) return Short.class;
		if (type == char.class) return Character.class;
		if (type == float.class) return Float.class;
		return Double.class;
	}
}

package com.valtavik.library.common;

import android.os.AsyncTask;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 
 * Utility class to help Handle  {@code AsyncTask} for any Android SDK version
 * 
 *
 */
@SuppressWarnings("rawtypes")
public final class AsyncTaskUtils {

    /**
     * Helper method that replicates the
     * {@link AsyncTask#executeOnExecutor(Executor, Object...)} method across
     * all known Android SDK levels.
     * 
     * @param <P>
     *            the type of the parameters sent to the task upon execution.
     */
    @SuppressWarnings("unchecked")
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
	    InvocationTargetException {
	// From API level 14, run the task on the thread pool executor through
	// executeOnExecutor(Executor, Params...), called by reflection.
	// Otherwise use execute(Params...).
	if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    // THREAD_POOL_EXECUTOR is a static field, so it is read by reflection.
	    Executor threadPool = (Executor) AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(AsyncTask.class);
	    // params is passed as one Object[] argument, matching the varargs parameter of
	    // executeOnExecutor.
	    new MethodInvoker(task, "executeOnExecutor").addArg(Executor.class, threadPool).addArg(Object[].class, (Object[])params).invoke();
	} else {
	    task.execute(params);
	}
    }
    


    /**
     * Find the method with the specified parameters, if it exists. Superclasses
     * will be visited if the target does not have the method directly.
     * 
     * @param clazz
     *            to check.
     * @param methodName
     *            name of the method to find.
     * @param params
     *            parameter types of the method to find.
     * @return the method with the specified parameters.
     * @throws NoSuchMethodException
     *             if the method does not exist.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... params) throws NoSuchMethodException {
	while (clazz != null) {
	    try {
		// getDeclaredMethod also finds non-public methods, but only on this exact class, hence the
		// walk up the hierarchy.
		return clazz.getDeclaredMethod(methodName, params);
	    } catch (NoSuchMethodException e) {
		// We will try again on the superclass after this catch.
		clazz = clazz.getSuperclass();
	    }
	}
	// This is also reached at once when clazz is null, e.g. for a MethodInvoker with a null
	// target.
	throw new NoSuchMethodException();
    }

    /**
     * Utility class to assist with invoking methods via reflection.
     */
    public static final class MethodInvoker {
	// The class of the target, or null if there is no target.
	private final Class<?> targetClass;
	// The object instance to invoke the method on.
	private final Object target;
	// The name of the method to invoke.
	private final String methodName;
	// Whether to make the method accessible.
	private boolean accessible;

	/**
	 * paramTypes and args are kept parallel by index; addArg is the only place that adds to them.
	 */
	private List<Class<?>> paramTypes;

	private List<Object> args;

	/**
	 * A MethodInvoker object that will search the class of the specified
	 * object.
	 * 
	 * @param target
	 *            to invoke the method on.
	 * @param methodName
	 *            to invoke.
	 */
	@SuppressWarnings("javadoc")
	public MethodInvoker(Object target, String methodName) {
	    this.target = target;
	    this.methodName = methodName;
	    this.paramTypes = new ArrayList<Class<?>>();
	    this.args = new ArrayList<Object>();
	    this.targetClass = target != null ? target.getClass() : null;
	}

	/**
	 * The type is given explicitly so lookup matches the declared parameter type, not the runtime
	 * class of instance.
	 */
	public final <T> MethodInvoker addArg(Class<T> clazz, T instance) {
	    this.paramTypes.add(clazz);
	    this.args.add(instance);
	    return this;
	}

	/**
	 * Invoke the method to be called with the specified arguments.
	 * 
	 * @return the result of the invoked method.
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public final Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
	    Class[] paramTypesArray = new Class[paramTypes.size()];
	    paramTypesArray = paramTypes.toArray(paramTypesArray);
	    // Lookup starts at the target's runtime class and walks up its superclasses.
	    Method method = findMethod(targetClass, methodName, paramTypesArray);
	    if (accessible) {
		method.setAccessible(true);
	    }
	    Object[] argsArray = args.toArray();
	    return method.invoke(target, argsArray);
	}
    }
}

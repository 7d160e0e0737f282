package cn.dradaria.cloud.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Object Proxy. Use for getting field or method of an object(no matter it's
 * public or private)
 */
public class ObjectProxy {
    /**
     * mClass decides where fields and methods are looked up. mObject is the receiver and may be
     * null for static members.
     */
    private final Class<?> mClass;
    private final Object mObject;
    private final Map<String, MethodInvoker> mMethodInvokers = new HashMap<String, MethodInvoker>();

    /**
     * Exception of {@code ObjectProxy}.
     */
    public static class ObjectProxyException extends Exception {
        private static final long serialVersionUID = 1L;

        public ObjectProxyException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Constructs an ObjectProxy with the object and its class.
     * 
     * @param cls
     *            class of object.
     * @param object
     */
    public ObjectProxy(Class<?> cls, Object object) {
        mClass = cls;
        mObject = object;
    }

    /**
     * Get field by the name of field.
     * 
     * @param name
     *            name of field.
     * @return the field of object.
     * @throws ObjectProxyException
     *             if field is inaccessible.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFieldValue(String name) throws ObjectProxyException {
        T value = null;

        try {
            // getDeclaredField searches only mClass itself, not its superclasses or interfaces.
            Field field = mClass.getDeclaredField(name);
            // Needed so private and protected fields can be read.
            field.setAccessible(true);

            // The unchecked cast does not check T here; a wrong type surfaces as
            // ClassCastException where the caller assigns the result.
            value = (T) field.get(mObject);
        } catch (NoSuchFieldException e) {
            throw new ObjectProxyException(e);
        } catch (IllegalAccessException e) {
            throw new ObjectProxyException(e);
        } catch (IllegalArgumentException e) {
            throw new ObjectProxyException(e);
        }

        return value;
    }

    /**
     * Get method by the name of method and types of parameters.
     * 
     * @param name
     *            method's name.
     * @param parameterTypes
     *            types of method's parameter.
     * @return {@code MethodInvoker}
     * @throws ObjectProxyException
     *             if can not find the method of mClass
     */
    public MethodInvoker getMethodInvoker(String name, Class<?>... parameterTypes)
            throws ObjectProxyException {
        MethodInvoker invoker = null;
        // The cache key is the name followed by each parameter type's hash code, e.g. name "run"
        // with no parameters gives key "run".
        StringBuilder sb = new StringBuilder(name);

        if (parameterTypes != null) {
            for (Class<?> type : parameterTypes) {
                sb.append(type.hashCode());
            }
        }

        String key = sb.toString();
        // Invokers are cached per proxy, so repeated lookups skip getDeclaredMethod and
        // setAccessible.
        invoker = mMethodInvokers.get(key);

        if (invoker == null) {
            try {
                invoker = new MethodInvoker(mObject, mClass.getDeclaredMethod(name, parameterTypes));
            } catch (NoSuchMethodException e) {
                throw new ObjectProxyException(e);
            }

            mMethodInvokers.put(key, invoker);
        }

        return invoker;
    }

    /**
     * Set field by the name of field.
     * 
     * @param name
     *            the name of field
     * @param value
     *            the value of field
     * @throws ObjectProxyException
     *             if the field is inaccessible
     */
    public void setFieldValue(String name, Object value) throws ObjectProxyException {
        try {
            Field field = mClass.getDeclaredField(name);
            field.setAccessible(true);
            field.set(mObject, value);
        } catch (NoSuchFieldException e) {
            throw new ObjectProxyException(e);
        } catch (IllegalAccessException e) {
            throw new ObjectProxyException(e);
        } catch (IllegalArgumentException e) {
            throw new ObjectProxyException(e);
        }
    }

    /**
     * Method invoker. This class wraps the {@code Method}
     */
    public static class MethodInvoker {
        private final Object mObject;
        public final Method mMethod;

        /**
         * Constructs a MethodInvoker with {@code Method}
         * 
         * @param object
         * @param method
         */
        public MethodInvoker(Object object, Method method) {
            mObject = object;
            mMethod = method;

            // A null method is allowed; invoke then returns null without calling anything.
            if (method != null) {
                method.setAccessible(true);
            }
        }

        /**
         * Invoke method with arguments
         * 
         * @param args
         * @return result
         * @throws ObjectProxyException
         *             if the method is inaccessible
         */
        @SuppressWarnings("unchecked")
        public <T> T invoke(Object... args) throws ObjectProxyException {
            T result = null;

            if (mMethod != null) {
                try {
                    // An exception thrown by the target arrives wrapped in
                    // InvocationTargetException, which becomes the cause. Wrong argument types
                    // throw an unwrapped IllegalArgumentException.
                    result = (T) mMethod.invoke(mObject, args);
                } catch (IllegalAccessException e) {
                    throw new ObjectProxyException(e);
                } catch (InvocationTargetException e) {
                    throw new ObjectProxyException(e);
                }
            }

            return result;
        }
    }
}

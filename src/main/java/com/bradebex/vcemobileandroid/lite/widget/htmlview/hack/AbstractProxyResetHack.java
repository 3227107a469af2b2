package com.bradebex.vcemobileandroid.lite.widget.htmlview.hack;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base class for resetting proxy settings in the system via reflection.
 */
public abstract class AbstractProxyResetHack {

    private final Context context;


    /**
     * Keeps only the application context, so an implementation that outlives an activity does not
     * hold on to that activity.
     */
    public AbstractProxyResetHack(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Resets the proxy settings in the system.
     *
     * @throws Exception if something goes wrong during the reset
     */
    public abstract void resetProxy() throws Exception;

    protected Context getContext() {
        return context;
    }

    /**
     * Looks only at fields declared on the object's own runtime class; an inherited field raises
     * NoSuchFieldException. The previous accessibility flag is put back after the read.
     */
    protected Object getDeclaredField(Object obj, String name) throws Exception {
        Field f = obj.getClass().getDeclaredField(name);
        boolean saveMode = f.isAccessible();
        f.setAccessible(true);
        Object out = f.get(obj);
        f.setAccessible(saveMode);
        return out;
    }

    protected Class<?> getDeclaredFieldClass(Object obj, String name) throws Exception {
        Field f = obj.getClass().getDeclaredField(name);
        return f.getType();
    }

    /**
     * Same lookup rule as getDeclaredField; passing null clears a reference field.
     */
    protected void setDeclaredField(Object obj, String fieldName, Object value) throws Exception {
        Field f = obj.getClass().getDeclaredField(fieldName);
        boolean saveMode = f.isAccessible();
        f.setAccessible(true);
        f.set(obj, value);
        f.setAccessible(saveMode);
    }

    protected Object invokeMethod(Class<?> cls, String name) throws Exception {
        return invokeMethod(cls, cls, name);
    }

    protected Object invokeMethod(Class<?> cls, String name, Object[] args, Class<?> parameterTypes) throws Exception {
        return invokeMethod(cls, cls, name, args, parameterTypes);
    }

    protected Object invokeMethod(Class<?> cls, Object obj, String name) throws Exception {
        return invokeMethod(cls, obj, name, null);
    }

    /**
     * getMethod finds public methods only. When parameterTypes is null or empty, the no-argument method is
     * used. The overloads that pass cls as the target suit static methods, where the target is
     * ignored.
     */
    protected Object invokeMethod(Class<?> cls, Object obj, String name, Object[] args, Class<?>... parameterTypes)
            throws Exception
    {
        Object result;
        if (parameterTypes != null) {
            Method method = cls.getMethod(name, parameterTypes);
            result = method.invoke(obj, args);
        } else {
            Method method = cls.getMethod(name);
            result = method.invoke(obj);
        }
        return result;
    }

}

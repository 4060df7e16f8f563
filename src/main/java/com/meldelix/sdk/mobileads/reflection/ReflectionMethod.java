package com.meldelix.sdk.mobileads.reflection;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wraps one public method looked up by name and parameter types. A null class gives an empty
 * wrapper whose calls return null or the given default.
 */
public class ReflectionMethod
{
  private static final String LOG_TAG = ReflectionMethod.class.getSimpleName();
  private final Method mMethod;

  public ReflectionMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes)
    throws NoSuchMethodException
  {
    mMethod = clazz != null ? clazz.getMethod(methodName, parameterTypes) : null;
  }

  /**
   * The receiver is null for a static method.
   */
  public Object invokeObject(Object receiver, Object... arguments)
    throws Exception
  {
    if (mMethod == null) {
      return null;
    }
    return mMethod.invoke(receiver, arguments);
  }

  /**
   * The result of a no-argument method, or defaultValue when it fails or is not a String.
   */
  public String invokeString(Object receiver, String defaultValue)
  {
    Object result = invokeOrNull(receiver);
    return result instanceof String ? (String) result : defaultValue;
  }

  public boolean invokeBoolean(Object receiver, boolean defaultValue)
  {
    Object result = invokeOrNull(receiver);
    return result instanceof Boolean ? (Boolean) result : defaultValue;
  }

  private Object invokeOrNull(Object receiver)
  {
    try
    {
      return invokeObject(receiver);
    }
    catch (Exception e)
    {
      Log.w(LOG_TAG, "Invoking " + mMethod + " failed: " + e);
      return null;
    }
  }
}

/*
 * Looks up a public constructor once, when the wrapper is built, and then creates instances
 * through it.
 */
package com.meldelix.sdk.mobileads.reflection;

import java.lang.reflect.Constructor;

/**
 * Wraps one constructor looked up by its parameter types.
 */
public class ReflectionConstructor
{
  private final Constructor<?> mConstructor;

  public ReflectionConstructor(Class<?> clazz, Class<?>... parameterTypes)
    throws NoSuchMethodException
  {
    mConstructor = clazz.getConstructor(parameterTypes);
  }

  public Object invoke(Object... arguments)
    throws Exception
  {
    // Any exception thrown inside the constructor itself reaches the caller wrapped in an
    // InvocationTargetException.
    return mConstructor.newInstance(arguments);
  }
}

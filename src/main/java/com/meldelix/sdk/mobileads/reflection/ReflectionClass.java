package com.meldelix.sdk.mobileads.reflection;

import android.util.Log;

/**
 * Looks up optional classes by name, so the SDK runs whether or not they are bundled.
 */
public class ReflectionClass
{
  private static final String LOG_TAG = ReflectionClass.class.getSimpleName();

  /**
   * Returns null when the class is absent.
   */
  public static Class<?> load(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException | LinkageError e)
    {
      Log.d(LOG_TAG, "Class " + className + " is not available");
      return null;
    }
  }
}

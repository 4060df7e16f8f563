/*
 * Wraps one field looked up by reflection and made accessible when built, so callers can read it
 * as a checked type or write it. The static safeGet helpers build a wrapper on each call, and turn
 * a missing field into a logged warning and a null result. The constructor itself lets
 * NoSuchFieldException escape. A null class gives a wrapper with no field: reads on it return null
 * and writes do nothing.
 */
package com.meldelix.sdk.mobileads.reflection;

import android.util.Log;

import java.lang.reflect.Field;

public class ReflectionField
{
  private static final String LOG_TAG = ReflectionField.class.getSimpleName();
  private final Field mField;

  /**
   * getDeclaredField finds only fields declared directly on clazz, not inherited ones.
   */
  public ReflectionField(Class<?> clazz, String fieldName)
    throws NoSuchFieldException
  {
    if (clazz == null)
    {
      mField = null;
      return;
    }
    mField = clazz.getDeclaredField(fieldName);
    if (mField != null) {
      mField.setAccessible(true);
    }
  }

  private static <T> T safeGetFieldValue(Class<T> expectedValueType, Class<?> clazz, Object receiver, String fieldName)
  {
    try
    {
      ReflectionField f = new ReflectionField(clazz, fieldName);
      if (f.hasField()) {
        return f.getObjectOfType(expectedValueType, receiver, null);
      }
    }
    catch (NoSuchFieldException e)
    {
      Log.w(LOG_TAG, "safeGetFieldValue failed with message: " + e.toString());
    }
    return null;
  }

  public static <T> T safeGetFieldValue(Class<T> expectedValueType, Object receiver, String fieldName)
  {
    // Looks the field up on the receiver's runtime class, so a field declared only in a superclass
    // is not found and null is returned.
    return safeGetFieldValue(expectedValueType, receiver.getClass(), receiver, fieldName);
  }

  public static <T> T safeGetStaticFieldValue(Class<T> expectedValueType, Class<?> clazz, String fieldName)
  {
    return safeGetFieldValue(expectedValueType, clazz, null, fieldName);
  }

  public <T> T getObjectOfType(Class<T> expectedValueType, Object receiver, T defaultValue)
  {
    if (mField == null) {
      return null;
    }
    Object returnedObject = null;
    try
    {
      returnedObject = receiver != null ? mField.get(receiver) : mField.get(expectedValueType);
    }
    catch (IllegalAccessException e)
    {
      Log.e(LOG_TAG, "error getting field " + this, e);
    }
    // A value of the wrong type yields defaultValue, while a null value passes through as null.
    if ((returnedObject != null) && (!expectedValueType.isInstance(returnedObject))) {
      return defaultValue;
    }
    return expectedValueType.cast(returnedObject);
  }

  public boolean hasField()
  {
    return mField != null;
  }

  /**
   * Only the first extra argument is written, so at least one must be passed.
   */
  public void setObject(Object object, Object... parameters)
  {
    if (mField != null) {
      try
      {
        mField.set(object, parameters[0]);
      }
      catch (IllegalAccessException e)
      {
        Log.e(LOG_TAG, "error setting field " + this, e);
      }
    }
  }

  @Override
  public String toString()
  {
    if (mField == null) {
      return "<null>";
    }
    return mField.getName();
  }
}

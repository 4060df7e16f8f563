package com.meldelix.sdk.mobileads.unity;

/**
 * Marks the classes that Unity's scripts call, or that send messages to Unity.
 */
public interface UniZadeUnityNativeInterface {
}

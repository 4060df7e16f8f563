package com.meldelix.sdk.mobileads.execution;

/**
 * Receives the result of work done in the background, on the main thread.
 */
public interface CompletionBlock<T> {
    void onComplete(T result);
}

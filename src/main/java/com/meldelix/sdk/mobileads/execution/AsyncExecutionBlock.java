package com.meldelix.sdk.mobileads.execution;

import android.os.Handler;
import android.os.Looper;

/**
 * Work run on an executor thread whose result is handed to a completion block on the main thread.
 */
public abstract class AsyncExecutionBlock<T> implements Runnable {
    private final CompletionBlock<T> mCompletionBlock;

    protected AsyncExecutionBlock(CompletionBlock<T> completionBlock) {
        mCompletionBlock = completionBlock;
    }

    protected abstract T execute();

    @Override
    public void run() {
        final T result = execute();
        if (mCompletionBlock != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCompletionBlock.onComplete(result);
                }
            });
        }
    }
}

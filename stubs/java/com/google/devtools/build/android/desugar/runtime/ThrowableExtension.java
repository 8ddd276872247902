// Stands in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension, the desugar tool's runtime helper for Throwable methods, which no registry here serves.
package com.google.devtools.build.android.desugar.runtime;

/**
 * The desugar tool rewrote the callers' e.printStackTrace() into calls of this helper.
 */
public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

package com.peltatia.recordbackground.service;

import org.jetbrains.annotations.Nullable;

public interface MessageListener {
    void onMessage(int src, @Nullable String msg);

    final class DefaultImpls {
        // Bridge for callers that leave out the message: bit 2 of the mask selects the null default
        public static void onMessage$default(MessageListener listener, int src, String msg, int mask, Object marker) {
            // A non-null marker means a super call with defaults, which this bridge cannot route.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onMessage");
            }
            // For example, a mask of 2 passes null, and a mask of 0 passes msg unchanged.
            listener.onMessage(src, (mask & 2) != 0 ? null : msg);
        }
    }
}

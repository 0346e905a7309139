// Stand-in for the proxy's protocol exception, which no registry serves.
package net.md_5.bungee.protocol;

import io.netty.handler.codec.CorruptedFrameException;

public class MutedCorruptedFrameException extends CorruptedFrameException {

    public MutedCorruptedFrameException(String message) {
        super(message);
    }

    // Muted: the decoder throws shared instances, so no stack trace is filled in.
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}

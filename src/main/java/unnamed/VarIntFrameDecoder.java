/*
 * Splits inbound Netty bytes into frames by running a FrameScanner over the readable bytes and
 * emitting each complete payload as a retained slice. The failedAttempts counter persists across
 * decode calls and counts scans that stop on no frame, on zero-length frames or on zero runs. It
 * resets after each emitted frame. Once it passes the configured maximum, the buffer is cleared
 * and an exception is thrown.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import net.md_5.bungee.protocol.MutedCorruptedFrameException;

public class VarIntFrameDecoder extends ByteToMessageDecoder {

    /**
     * Built once and rethrown as shared static instances.
     */
    private static final MutedCorruptedFrameException brokenLengthError = new MutedCorruptedFrameException("Frame broken length");
    private static final MutedCorruptedFrameException tooBigError = new MutedCorruptedFrameException("Frame too big");
    private static final MutedCorruptedFrameException exploitError = new MutedCorruptedFrameException("Potential Frame exploit");
    private int failedAttempts = 0;


    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (!ctx.channel().isActive()) {
            in.clear();
            return;
        }

        FrameScanner scan = new FrameScanner();
        // forEachByte returns the index where the scanner stopped, or -1 if it visited every
        // readable byte without stopping.
        int i = in.forEachByte(scan);
        if (i == -1) {
            if (scan.getResult() == FrameScanner.ScanResult.RUN_OF_ZEROES) {
                in.clear();
            }

            if (++failedAttempts > ServerConfig.getSettings().getMaxFailedAttempts()) {
                in.clear();
                throw exploitError;
            }
            return;
        }

        if (scan.getResult() == FrameScanner.ScanResult.SUCCESS) {
            int len = scan.getLength();
            int headerLen = scan.getHeaderLength();

            if (len < 0) {
                in.clear();
                throw brokenLengthError;
            }

            if (len == 0) {
                if (++failedAttempts > ServerConfig.getSettings().getMaxFailedAttempts()) {
                    in.clear();
                    throw exploitError;
                }
                // Moves past the scanned bytes, so the next decode resumes after the empty frame.
                in.readerIndex(i + 1);
            } else {
                //A real packet passed through, congrats.
                int totalLen = headerLen + len;
                // If the whole frame has not arrived yet, nothing is consumed and decoding retries
                // when more bytes come.
                if (in.isReadable(totalLen)) {
                    // The slice is retained, so it stays valid after the skip below.
                    out.add(in.retainedSlice(i + 1, len));
                    in.skipBytes(totalLen);
                    failedAttempts = 0;
                }
            }
        } else if (scan.getResult() == FrameScanner.ScanResult.TOO_BIG) {
            in.clear();
            throw tooBigError;
        } else if (scan.getResult() == FrameScanner.ScanResult.RUN_OF_ZEROES) {
            in.readerIndex(i);
            if (++failedAttempts > ServerConfig.getSettings().getMaxFailedAttempts()) {
                in.clear();
                throw exploitError;
            }
        }
    }
}

/*
 * Feeds each command-line argument, read as hex, into an embedded channel holding a
 * VarIntFrameDecoder and prints every frame it emits as hex. The one channel serves all arguments,
 * so a frame split across arguments can still come out whole.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

public class Example {

    public static void main(String[] args) {
        EmbeddedChannel channel = new EmbeddedChannel(new VarIntFrameDecoder());
        for (String arg : args) {
            try {
                channel.writeInbound(Unpooled.wrappedBuffer(ByteBufUtil.decodeHexDump(arg)));
            } catch (Exception e) {
                // Only the message is printed, and the loop goes on to read any frames that were
                // queued before the failure.
                System.out.println(e.getMessage());
            }
            ByteBuf frame;
            while ((frame = channel.readInbound()) != null) {
                System.out.println(ByteBufUtil.hexDump(frame));
                // Each frame read from the channel is released here once it has been printed.
                frame.release();
            }
        }
    }
}

/*
 * Drives the decoder through an embedded channel with hex chunks, then checks which frames come
 * out in order and which failure messages are thrown.
 */
package unnamed;

import static org.junit.Assert.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import org.junit.Test;

public class VarIntFrameDecoderTest {

    private final EmbeddedChannel channel = new EmbeddedChannel(new VarIntFrameDecoder());

    /**
     * Each argument is written as its own inbound buffer, so a frame can be split across chunks.
     */
    private void write(String... reads) {
        for (String hex : reads) {
            channel.writeInbound(Unpooled.wrappedBuffer(ByteBufUtil.decodeHexDump(hex)));
        }
    }

    /**
     * Also checks that nothing beyond the listed frames is queued.
     */
    private void assertFrames(String... frames) {
        for (String frame : frames) {
            ByteBuf buf = channel.readInbound();
            assertEquals(frame, ByteBufUtil.hexDump(buf));
            buf.release();
        }
        assertNull(channel.readInbound());
    }

    private void assertFails(String message, String hex) {
        assertEquals(message, assertThrows(Exception.class, () -> write(hex)).getMessage());
    }

    @Test
    public void framesComeOutWhole() {
        // "03" is followed by 3 data bytes, giving "010203"; "8100" is a 2-byte header for length
        // 1, giving "bb"; "81" and "8000" join into a 3-byte header, also for length 1, giving
        // "aa".
        write("0301", "02038100bb81", "8000aa");
        assertFrames("010203", "bb", "aa");
    }

    @Test
    public void zeroRunsAndEmptyFramesAreDropped() {
        // Expects the eleven zero bytes in each chunk to yield nothing, and the header "8000",
        // which means length 0, to yield no frame.
        write("00".repeat(11), "01dd" + "00".repeat(11) + "80000166");
        assertFrames("dd", "66");
    }

    @Test
    public void longHeaderIsTooBig() {
        // Three bytes with the top bit set exceed the header limit, and the decoder must still
        // accept the next frame afterwards.
        assertFails("Frame too big", "ffffff0199");
        write("0177");
        assertFrames("77");
    }

    @Test
    public void tooManyResultsWithoutFrameFail() {
        // Each "8000" is an empty frame, twenty in all with only one real frame between them; the
        // final zero byte is expected to fail while "01" is still delivered.
        write("8000".repeat(10) + "0101", "8000".repeat(10));
        assertFails("Potential Frame exploit", "00");
        assertFrames("01");
    }
}

/*
 * Scans a length header of up to three bytes, each holding 7 bits of the length, low bits first,
 * with the top bit meaning another byte follows. Zero bytes seen before any header byte are
 * reported as a run of zeroes. The caller feeds bytes until process returns false, then reads the
 * result, the length and the header size.
 */
package unnamed;

import io.netty.util.ByteProcessor;

public class FrameScanner implements ByteProcessor {

    public enum ScanResult { UNFINISHED, SUCCESS, TOO_BIG, RUN_OF_ZEROES }

    /**
     * Stays UNFINISHED if the bytes run out partway through a header.
     */
    private ScanResult result = ScanResult.UNFINISHED;
    private int length;
    private int headerLength;

    @Override
    public boolean process(byte b) {
        if (headerLength == 0 && b == 0) {
            result = ScanResult.RUN_OF_ZEROES;
            return true;
        }
        // After a run of zeroes, the first nonzero byte stops the scan without being counted, so
        // the caller can restart there.
        if (result == ScanResult.RUN_OF_ZEROES) {
            return false;
        }

        // Example "81 80 00": the lengths are 1, then 1|0<<7, then 1|0<<14, giving length 1 with a
        // header of 3.
        length |= (b & 0x7F) << (7 * headerLength++);
        if ((b & 0x80) == 0) {
            result = ScanResult.SUCCESS;
            return false;
        }
        // A third byte that still has the top bit set means the length needs more than 21 bits.
        if (headerLength == 3) {
            result = ScanResult.TOO_BIG;
            return false;
        }
        return true;
    }

    public ScanResult getResult() {
        return result;
    }

    public int getLength() {
        return length;
    }

    public int getHeaderLength() {
        return headerLength;
    }
}

/*
 * Feeds SppBaseReader's getVersion one fixed reply frame through a subclass whose transport always
 * returns it, then checks which frames yield a version. Each frame reads as 0x7F, command, a count
 * of the bytes after the count (status, data, checksum), status, data, and the XOR of every byte
 * between 0x7F and the checksum.
 */
package evdezo.ht30x.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reply rules of the HT30x command set (the readers' own transports are in HT303ReaderTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SppBaseReaderTest {

    @Test
    public void onlyAWholeCheckedReplyToTheSameCommandWithStatusZeroCounts() {
        assertEquals("A", answering(0x7F, 0x02, 0x03, 0x00, 0x41, 0x02 ^ 0x03 ^ 0x41).getVersion());
        assertNull(answering(0x7F, 0x02, 0x03, 0x00, 0x41, 0x00).getVersion());               // checksum
        assertNull(answering(0x7F, 0x02, 0x04, 0x00, 0x41, 0x02 ^ 0x04 ^ 0x41).getVersion());  // cut short
        // A frame that is valid apart from carrying command 0x03 instead of 0x02 (checksum
        // recomputed) still gives no version.
        assertNull(answering(0x7F, 0x03, 0x03, 0x00, 0x41, 0x03 ^ 0x03 ^ 0x41).getVersion());  // other command
        // Command 0x82 with a count of two holds only status 0x41 and the checksum; the reader
        // records the status but returns no version.
        SppBaseReader refused = answering(0x7F, 0x82, 0x02, 0x41, 0x82 ^ 0x02 ^ 0x41);
        assertNull(refused.getVersion());
        assertEquals(0x41, refused.status);
    }

    /** A reader whose transport answers every request with the given bytes. */
    private static SppBaseReader answering(int... reply) {
        final byte[] r = new byte[reply.length];
        for (int i = 0; i < r.length; i++)
            r[i] = (byte) reply[i];
        return new SppBaseReader() {
            @Override
            protected boolean isValidResponse(byte[] cmd) {
                // True for any command, so each result depends only on the frame's own bytes.
                return true;
            }

            @Override
            protected byte[] receiveFrame() {
                // Returns the same array on every call, no matter how many reads the reader makes.
                return r;
            }

            @Override
            public boolean connect(Object device) {
                return true;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean isConnected() {
                return true;
            }
        };
    }
}

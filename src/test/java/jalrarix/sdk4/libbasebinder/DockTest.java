/*
 * Checks Dock against StandInBaseService, which only records what it is sent. status reports the
 * length of the last pictureSend (300), and updateResult reports the len given to updateStart
 * (1000, not the 1024-byte array), so lengths rather than contents are asserted.
 */
package jalrarix.sdk4.libbasebinder;

import static jalrarix.sdk4.libbasebinder.CoreTest.connect;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DockTest {

    @Test
    public void dockReportsWhatItReceived() throws Exception {
        Dock dock = connect(Dock::new);
        byte[] read = new byte[32];
        int[] len = new int[1];
        assertEquals(0, dock.test());
        assertEquals(0, dock.pictureSend(new byte[300], 300));
        assertEquals(0, dock.status(read, len));
        assertEquals(300, len[0]);
        assertEquals(0, dock.updateStart(new byte[1024], 1000));
        assertEquals(0, dock.updateResult(read, len));
        assertEquals(1000, len[0]);
        assertEquals(0, dock.version(read, len));
        assertTrue(len[0] > 0);
    }
}

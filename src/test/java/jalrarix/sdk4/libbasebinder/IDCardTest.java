/*
 * Checks IDCard's reader calls against StandInBaseService, which answers with fixed data.
 * piccGetCardSN and iDCardReaderDetact give the same 4-byte UID, powering an IC card on gives a
 * nonempty answer, and sendApdu always answers 90 00, whatever the 4-byte command sent.
 */
package jalrarix.sdk4.libbasebinder;

import static jalrarix.sdk4.libbasebinder.CoreTest.connect;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDCardTest {

    @Test
    public void cardReadersAnswer() throws Exception {
        IDCard card = connect(IDCard::new);
        byte[] out = new byte[256];
        int[] len = new int[1];
        assertEquals(0, card.openCloseIDCardReader(IDCard.CARD_TYPE_PICC, IDCard.CARD_OPER_ON));
        assertEquals(0, card.readCard((byte) IDCard.CARD_TYPE_PICC, IDCard.CARD_MODE_IDCARD, 5000, out, len, "app"));
        assertTrue(len[0] > 0);
        assertEquals(0, card.piccGetCardSN(out, len));
        assertEquals(4, len[0]);
        assertEquals(0, card.iDCardReaderDetact(IDCard.CARD_TYPE_PICC, 0, IDCard.CARD_MODE_PICC, out, len, "app"));
        assertEquals(4, len[0]);
        assertEquals(0, card.icsLotPower(IDCard.CARD_TYPE_IC, IDCard.CARD_OPER_ON, 5000, out, len));
        assertTrue(len[0] > 0);
        assertEquals(0, card.sendApdu(IDCard.CARD_TYPE_IC, new byte[] {0, (byte) 0xA4, 4, 0}, 4, out, len));
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOf(out, len[0]));
    }
}

/*
 * Tests Core's calls to the base service under Robolectric, each through connect. connect
 * registers a new StandInBaseService for the bind and builds the client on a worker thread while
 * the main looper idles. Results are checked against what StandInBaseService does: its clock,
 * serial and tamper state echo what was set, its crypto runs real ciphers under fixed test keys,
 * and its PIN entry calls back synchronously. The layout tests check how generatePINPrepareData
 * maps on-screen button positions through the display rotation into a 105-byte buffer. DockTest
 * and IDCardTest reuse connect.
 */
package jalrarix.sdk4.libbasebinder;

import static jalrarix.sdk4.libbasebinder.Core.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.widget.Button;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import jalrarix.sdk4.base.ICallbackListener;
import jalrarix.sdk4.base.StandInBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** Registers the stand-in as the terminal does, then builds the client off the main thread as an app must. */
    static <T> T connect(Function<Context, T> client) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow hands this object to the ServiceConnection as the binder when the client
        // binds to this package and component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(BaseBinder.SERVICE_PACKAGE, "BaseService"), new StandInBaseService());
        // Built off the main thread because BaseBinder.getInstance waits on a latch that is
        // released in onServiceConnected, which runs on the main looper. Built on the main thread,
        // the client would wait out the full connect timeout.
        FutureTask<T> task = new FutureTask<>(() -> client.apply(app));
        new Thread(task).start();
        // The connection may be posted after an earlier idle, so the looper is idled until the
        // task finishes rather than once.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A failure in the constructor comes back here wrapped in an ExecutionException.
        return task.get();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void connectsCoreDockAndIDCardToTheBaseService() throws Exception {
        // queryBinder ignores its code and returns the connected binder, which must be the very
        // object registered in connect.
        assertTrue(connect(Core::new).queryBinder(-1) instanceof StandInBaseService);
        assertEquals(0, connect(Dock::new).test());
        assertEquals(0, connect(IDCard::new).idcDetect());
    }

    @Test
    public void clockGivesBackWhatWasSet() throws Exception {
        Core core = connect(Core::new);
        byte[] time = new byte[14];
        // StandInBaseService keeps a copy of these 14 digits and returns it in place of the
        // current time from then on.
        assertEquals(0, core.setDateTime(ascii("20261216120000")));
        assertEquals(0, core.getDateTime(time));
        assertArrayEquals(ascii("20261216120000"), time);
    }

    @Test
    public void identity() throws Exception {
        Core core = connect(Core::new);
        byte[] sn = new byte[32];
        int[] len = new int[1];
        // 8 is the number of bytes to store; readSN reports the stored length back in len[0].
        assertEquals(0, core.writeSN(ascii("TERM0042"), 8));
        assertEquals(0, core.readSN(sn, len));
        assertEquals("TERM0042", new String(sn, 0, len[0], StandardCharsets.US_ASCII));
        // The serial must be set before readDeviceSN, whose expected value ends with it.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A1B2C3");
        assertEquals("00001004A1B2C3", core.readDeviceSN());
        // The sn buffer is reused here; only the success code and a nonzero length are checked.
        assertEquals(0, core.getDevicesVersion(sn, len));
        assertTrue(len[0] > 0);
        assertEquals(0, core.getGMStatus(sn, len));
    }

    @Test
    public void batteryAndTamper() throws Exception {
        Core core = connect(Core::new);
        byte[] out = new byte[8];
        int[] len = new int[1];
        assertEquals(0, core.getBatteryLevel(out));
        // The level is a percentage, so 0 and anything over 100 fail; StandInBaseService reports
        // 87.
        assertTrue(out[0] > 0 && out[0] <= 100);
        assertEquals(0, core.enableTamper(out, len));
        // Cleared so that the 1 checked next must come from getTamper, not from what enableTamper
        // already wrote.
        out[0] = 0;
        assertEquals(0, core.getTamper(out, len));
        assertEquals(1, out[0]);
    }

    @Test
    public void buzzerAndLeds() throws Exception {
        Core core = connect(Core::new);
        // Only return codes can be checked, since StandInBaseService does nothing for the buzzer
        // and LEDs.
        assertEquals(0, core.buzzer());
        assertEquals(0, core.buzzerEx(200));
        assertEquals(0, core.led(1, 0, 1, 0, 1));
    }

    @Test
    public void pinEntryEndsOnceTheLayoutIsSent() throws Exception {
        Core core = connect(Core::new);
        List<String> calls = new ArrayList<>();
        ICallbackListener listener = new ICallbackListener.Stub() {
            @Override
            public void onCallback(int commandID, byte[] data, int len) throws android.os.RemoteException {
                // Each entry is the decimal command ID and the payload in hex, so the order of
                // callbacks can be compared as strings.
                calls.add(commandID + ":" + HEX.bytesToHex(Arrays.copyOf(data, len)));
                // The 105-byte reply is the length StandInBaseService takes as a pad layout (1 + 8
                // × 13); it then sends the result callback and forgets the listener.
                if (commandID == CALLBACK_PIN && data[0] == PIN_CMD_PREPARE) {
                    core.writeCallBackData(new byte[105], 105);
                }
            }
        };
        // StandInBaseService calls back inside startPinInput, so both callbacks are already
        // recorded when each start returns.
        assertEquals(0, core.startPinInput(30, "app", 0, 4, 12, 0, new byte[0], 0, new byte[0], listener));
        assertEquals(0, core.startPinInputForIPEK(30, "app", 0, 4, 12, 0, new byte[0], 0, new byte[0], listener));
        // A prepare payload is two bytes and a quit payload three; the IPEK entry must give the
        // same pair again.
        String prepare = CALLBACK_PIN + ":0101", quit = CALLBACK_PINRESULT + ":030000";
        assertEquals(Arrays.asList(prepare, quit, prepare, quit), calls);
        assertEquals(0, core.pinPadRotation());
    }

    /**
     * Thirteen 60×40 buttons, each shifted 20 right and 25 down from the last, so no two share a
     * position; button 4, for example, has margins (80, 100).
     */
    private static Button[] pinPad(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        Button[] buttons = new Button[13];
        for (int i = 0; i < buttons.length; i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 40);
            params.leftMargin = 20 * i;
            params.topMargin = 25 * i;
            buttons[i] = new Button(activity);
            root.addView(buttons[i], params);
        }
        activity.setContentView(root);
        // Idling runs layout, without which getLocationOnScreen would give no real positions.
        shadowOf(Looper.getMainLooper()).idle();
        return buttons;
    }

    @Test
    public void pinPadLayoutFollowsTheActivityRotation() throws Exception {
        // The first run stays in portrait with a half turn; the second switches to landscape
        // qualifiers before the quarter turn.
        assertPinPadLayout(Surface.ROTATION_180);
        RuntimeEnvironment.setQualifiers("+land");
        assertPinPadLayout(Surface.ROTATION_90);
    }

    /** Coordinates go back to the 320x470 portrait screen, corners from the smaller one. */
    private static void assertPinPadLayout(int rotation) throws Exception {
        Core core = connect(Core::new);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button[] b = pinPad(activity);
        // The rotation is set after layout, so the positions read back are the unrotated ones and
        // the mapping is left to generatePINPrepareData.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
        // One byte longer than the 105 needed, so a buffer above the minimum must also be
        // accepted.
        byte[] data = new byte[106];
        assertEquals(0, core.generatePINPrepareData(data, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8],
                b[9], b[10], b[11], b[12], activity));
        // Each button takes four little-endian shorts after the lead byte, in the order the
        // buttons were passed.
        ByteBuffer out = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, out.get());
        int[] at = new int[2];
        for (Button button : b) {
            button.getLocationOnScreen(at);
            // A button at (40, 50) should give (220, 380, 260, 420) at 180° and (230, 40, 270,
            // 100) at 90°.
            short[] expected = rotation == Surface.ROTATION_180
                    ? new short[] {(short) (320 - at[0] - 60), (short) (470 - at[1] - 40),
                            (short) (320 - at[0]), (short) (470 - at[1])}
                    : new short[] {(short) (320 - at[1] - 40), (short) at[0], (short) (320 - at[1]),
                            (short) (at[0] + 60)};
            assertArrayEquals(expected,
                    new short[] {out.getShort(), out.getShort(), out.getShort(), out.getShort()});
        }
    }

    @Test
    public void pinPadLayoutRefusesBadArguments() throws Exception {
        Core core = connect(Core::new);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button[] b = pinPad(activity);
        // One byte short of 1 + 8 × 13.
        byte[] shortBuffer = new byte[104];
        byte[] buffer = new byte[105];
        // Filled with 7 so that any write by a refused call shows up in the loop below.
        Arrays.fill(buffer, (byte) 7);
        assertEquals(-1, core.generatePINPrepareData(shortBuffer, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7],
                b[8], b[9], b[10], b[11], b[12], activity));
        // A single null button must make the whole call fail.
        assertEquals(-1, core.generatePINPrepareData(buffer, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8],
                b[9], b[10], null, b[12], activity));
        assertEquals(-1, core.generatePINPrepareData(buffer, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8],
                b[9], b[10], b[11], b[12], (Activity) null));
        // Refused calls must leave the buffer untouched.
        assertArrayEquals(new byte[104], shortBuffer);
        for (byte value : buffer) {
            assertEquals(7, value);
        }
    }

    @Test
    public void encryptThenDecryptGivesTheDataBack() throws Exception {
        Core core = connect(Core::new);
        // 32 bytes is two AES blocks, so padding mode 0 is accepted.
        byte[] data = ascii("sixteen byte msgsixteen byte msg");
        byte[] vector = new byte[16];
        byte[] cipher = new byte[32], plain = new byte[32];
        int[] len = new int[1];
        // A vector length above 0 makes StandInBaseService run CBC with that vector.
        assertEquals(0, core.dataEnDecryptEx(ALGORITHM_AES, 0, "app", KEY_REQUEST_DEK, 16, vector, 32, data, 0,
                cipher, len));
        // No padding, so the output length equals the input length.
        assertEquals(32, len[0]);
        assertFalse(Arrays.equals(data, cipher));
        assertEquals(0, core.dataEnDecryptEx(ALGORITHM_AES, 1, "app", KEY_REQUEST_DEK, 16, vector, 32, cipher, 0,
                plain, len));
        assertArrayEquals(data, plain);
        // Vector length 0 means ECB, and StandInBaseService uses its IPEK key whatever key type is
        // passed; 16 bytes is two 3DES blocks.
        assertEquals(0, core.dataEnDecryptForIPEK(ALGORITHM_3DES, 0, "app", KEY_REQUEST_IPEK, 0, null, 16, data, 0,
                cipher, len));
        assertEquals(0, core.dataEnDecryptForIPEK(ALGORITHM_3DES, 1, "app", KEY_REQUEST_IPEK, 0, null, 16, cipher, 0,
                plain, len));
        // Only 16 bytes are compared, because the rest of plain still holds the AES result.
        assertArrayEquals(Arrays.copyOf(data, 16), Arrays.copyOf(plain, 16));
        // dataEnDecrypt takes no algorithm or key; StandInBaseService encrypts with 3DES ECB under
        // its DEK key.
        assertEquals(0, core.dataEnDecrypt(data, 16, cipher, len));
        assertEquals(16, len[0]);
    }

    @Test
    public void macChangesWithTheData() throws Exception {
        Core core = connect(Core::new);
        byte[] first = new byte[16], second = new byte[16];
        int[] len = new int[1];
        // Ten bytes aren't a whole 3DES block, so the MAC zero-pads them to 16 and keeps the last
        // 8-byte CBC block, hence a length of 8.
        assertEquals(0, core.getMac(ascii("amount=100"), 10, first, len));
        assertEquals(0, core.getMac(ascii("amount=900"), 10, second, len));
        assertEquals(8, len[0]);
        assertFalse(Arrays.equals(first, second));
        // A zero 8-byte vector must match getMac, whose null vector StandInBaseService turns into
        // an IV of zeros.
        assertEquals(0, core.getMacEx("app", 8, new byte[8], 10, ascii("amount=100"), 0, second, len));
        assertArrayEquals(first, second);
        // The AES block is 16 bytes, so the MAC is 16 bytes long.
        assertEquals(0, core.getMacWithAlgorithm("app", ALGORITHM_AES, 0, null, 10, ascii("amount=100"), 0, second,
                len));
        assertEquals(16, len[0]);
        // The same 3DES MAC under the IPEK key instead of the MAK must differ from the first.
        assertEquals(0, core.getMacForIPEK("app", ALGORITHM_3DES, 0, null, 10, ascii("amount=100"), 0, second, len));
        assertFalse(Arrays.equals(first, second));
    }

    @Test
    public void randomNumbersDiffer() throws Exception {
        Core core = connect(Core::new);
        byte[] first = new byte[16], second = new byte[16];
        // Each call draws fresh random bytes, so two equal 16-byte draws are practically
        // impossible.
        assertEquals(0, core.genereateRandomNum(16, first));
        assertEquals(0, core.genereateRandomNum(16, second));
        assertFalse(Arrays.equals(first, second));
    }

    @Test
    public void deviceEncryptDataMatchesSm4WorkedByHand() throws Exception {
        Core core = connect(Core::new);
        // Both expected values are 8 hex digits; the second pair uses 16-character inputs.
        assertEquals("AC3CBC2A", core.getDeviceEncryptData("SN0123456789", "ABCDEFGH"));
        assertEquals("FFE862B5", core.getDeviceEncryptData("0123456789ABCDEF", "FEDCBA9876543210"));
        // StandInBaseService keeps key type 40 in its public keys map; without it, the call must
        // give an empty string.
        StandInBaseService service = (StandInBaseService) core.queryBinder(-1);
        byte[] deviceKey = service.keys.remove(40);
        try {
            assertEquals("", core.getDeviceEncryptData("SN0123456789", "ABCDEFGH"));
        } finally {
            // Put back even if the assertion fails, so the service's key table stays whole.
            service.keys.put(40, deviceKey);
        }
    }
}

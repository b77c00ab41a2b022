/*
 * Runs the library end to end under Robolectric as a terminal app would. It registers
 * StandInBaseService for the bind, sets a device serial and lays out a 13-button PIN pad. Then, on
 * a worker thread, it builds Core, Dock and IDCard and prints what each call gives back. The test
 * thread only idles the main looper until the worker ends, so the service connection and the pad
 * layout can run. Calls that read back state come after the calls that set it: the serial is
 * written before it is read, and data is encrypted before its cipher text is decrypted.
 */
package jalrarix.sdk4.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Build;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jalrarix.sdk4.base.ICallbackListener;
import jalrarix.sdk4.base.StandInBaseService;
import jalrarix.sdk4.libbasebinder.BaseBinder;
import jalrarix.sdk4.libbasebinder.Core;
import jalrarix.sdk4.libbasebinder.Dock;
import jalrarix.sdk4.libbasebinder.HEX;
import jalrarix.sdk4.libbasebinder.IDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Uses the library as a terminal app would, against the stand-in base service. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The terminal's part: its base service and its serial number.
        Application app = RuntimeEnvironment.getApplication();
        // The shadow answers a bind for this package and component with the given object as the
        // binder, so every client below talks to this StandInBaseService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(BaseBinder.SERVICE_PACKAGE, "BaseService"), new StandInBaseService());
        // Set before any client exists; CoreTest shows readDeviceSN ending with this serial, and
        // the same text is passed to getDeviceEncryptData below.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "EXAMPLE01");

        // The app's PIN pad: 1 to 9, 0, cancel, confirm, clean.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(LinearLayout.VERTICAL);
        // Order matters: generatePINPrepareData takes the buttons in this index order, so b[0] is
        // key 1 and b[12] is clean.
        Button[] b = new Button[13];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Button(activity);
            pad.addView(b[i], new LinearLayout.LayoutParams(120, 30));
        }
        activity.setContentView(pad);

        // Core, Dock and IDCard wait for the service's connection, so they are built off the main thread.
        Thread worker = new Thread(() -> {
            try {
                // Each constructor waits for the service connection, which only arrives while the
                // main thread idles the looper in the loop below.
                Core core = new Core(app);
                byte[] buf = new byte[256];
                int[] len = new int[1];
                // The second argument is the byte count written; readSN reports that count back in
                // len[0].
                core.writeSN("TERM0001".getBytes(StandardCharsets.US_ASCII), 8);
                core.readSN(buf, len);
                System.out.println("SN " + new String(buf, 0, len[0], StandardCharsets.US_ASCII)
                        + ", device SN " + core.readDeviceSN());
                core.getDateTime(buf);
                // The clock is 14 ASCII digits, so only the first 14 bytes of buf are printed.
                System.out.println("clock " + new String(buf, 0, 14, StandardCharsets.US_ASCII));

                // 16 bytes is exactly one AES block, so padding mode 0 is accepted.
                byte[] data = "PAY 12.50 TO 042".getBytes(StandardCharsets.US_ASCII);
                byte[] cipher = new byte[16], plain = new byte[16];
                // Operation 0 encrypts and 1 decrypts; with a vector length of 0,
                // StandInBaseService runs ECB under its DEK test key.
                core.dataEnDecryptEx(Core.ALGORITHM_AES, 0, "example", Core.KEY_REQUEST_DEK, 0, null, 16, data, 0,
                        cipher, len);
                core.dataEnDecryptEx(Core.ALGORITHM_AES, 1, "example", Core.KEY_REQUEST_DEK, 0, null, 16, cipher, 0,
                        plain, len);
                System.out.println("AES " + HEX.bytesToHex(cipher) + " -> "
                        + new String(plain, StandardCharsets.US_ASCII));
                // Arrays.copyOf trims buf to the length reported, since buf still holds earlier
                // output past it.
                core.getMac(data, 16, buf, len);
                System.out.println("MAC " + HEX.bytesToHex(Arrays.copyOf(buf, len[0])));
                System.out.println("device encrypt " + core.getDeviceEncryptData("EXAMPLE01", "20261216"));

                // The callback fires from inside this call; the prepare request is answered with
                // the pad layout, which ends the entry.
                core.startPinInput(60, "example", 0, 4, 12, 0, new byte[0], 0, new byte[0],
                        new ICallbackListener.Stub() {
                            @Override
                            public void onCallback(int commandID, byte[] data, int len)
                                    throws android.os.RemoteException {
                                System.out.println("PIN callback " + Integer.toHexString(commandID) + " "
                                        + HEX.bytesToHex(Arrays.copyOf(data, len)));
                                // Only the prepare request is answered; the result callback that
                                // follows is just printed.
                                if (commandID == Core.CALLBACK_PIN && data[0] == Core.PIN_CMD_PREPARE) {
                                    // 105 bytes is one lead byte plus 8 bytes for each of the 13
                                    // buttons, the length StandInBaseService takes as a finished
                                    // layout.
                                    byte[] layout = new byte[105];
                                    core.generatePINPrepareData(layout, b[0], b[1], b[2], b[3], b[4], b[5], b[6],
                                            b[7], b[8], b[9], b[10], b[11], b[12], activity);
                                    core.writeCallBackData(layout, layout.length);
                                }
                            }
                        });

                Dock dock = new Dock(app);
                dock.version(buf, len);
                System.out.println("dock " + new String(buf, 0, len[0], StandardCharsets.US_ASCII));
                IDCard card = new IDCard(app);
                // The type constant is an int, but readCard takes a byte.
                card.readCard((byte) IDCard.CARD_TYPE_PICC, IDCard.CARD_MODE_IDCARD, 5000, buf, len, "example");
                System.out.println("ID card " + len[0] + " bytes: "
                        + new String(buf, 0, len[0], StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // Wrapped because a Runnable can't throw checked exceptions; the throw ends the
                // worker thread, which also ends the wait loop below.
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // Idling repeatedly delivers the posted service connection to BaseBinder, which the worker
        // is blocked waiting for.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

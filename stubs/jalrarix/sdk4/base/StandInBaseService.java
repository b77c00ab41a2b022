/*
 * Stand-in for the terminal's base service, which runs on the device and can't be had here. It
 * answers from what it is given; crypto is real (BouncyCastle) under test keys that it holds, as
 * a terminal holds injected keys. Tests register it for bindService.
 */
package jalrarix.sdk4.base;

import static jalrarix.sdk4.libbasebinder.Core.*;

import android.os.RemoteException;

import jalrarix.sdk4.libbasebinder.IDCard;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StandInBaseService extends IBaseService.Stub {

    static final int ERROR = -1;
    static final int ALGORITHM_SM4 = 0x10;
    static final int MODE_CBC = 0x02;
    static final int KEY_DEVICE = 40;

    /** Test keys by key type: 16 bytes each, DES takes the first 8. */
    public final Map<Integer, byte[]> keys = new HashMap<>();

    private byte[] dateTime;
    private byte[] sn = new byte[0];
    private boolean tamper;
    private byte[] picture = new byte[0];
    private byte[] update = new byte[0];
    private ICallbackListener pinListener;

    static final byte[] CARD_UID = {0x04, (byte) 0xA2, 0x1B, 0x7C};
    static final byte[] CARD_ID_DATA = "STAND-IN ID CARD".getBytes(StandardCharsets.US_ASCII);
    static final byte[] CARD_ATR = {0x3B, 0x02, 0x14, 0x50};

    public StandInBaseService() {
        for (int type : new int[] {KEY_REQUEST_IPEK, KEY_REQUEST_DEK, KEY_REQUEST_MAK, KEY_DEVICE}) {
            byte[] key = new byte[16];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) (type + 17 * i);
            }
            keys.put(type, key);
        }
    }

    private static int fill(byte[] value, byte[] out, int[] length) {
        System.arraycopy(value, 0, out, 0, value.length);
        if (length != null) {
            length[0] = value.length;
        }
        return 0;
    }

    @Override public int getDateTime(byte[] datetime) {
        byte[] now = dateTime != null ? dateTime
                : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(StandardCharsets.US_ASCII);
        return fill(now, datetime, null);
    }

    @Override public int setDateTime(byte[] datetime) {
        dateTime = datetime.clone();
        return 0;
    }

    @Override public int readSN(byte[] SN, int[] length) { return fill(sn, SN, length); }

    @Override public int writeSN(byte[] sn, int len) {
        this.sn = Arrays.copyOf(sn, len);
        return 0;
    }

    @Override public int getBatteryLevel(byte[] BatteryLevel) {
        BatteryLevel[0] = 87;
        return 0;
    }

    @Override public int getTamper(byte[] result, int[] length) {
        return fill(new byte[] {(byte) (tamper ? 1 : 0)}, result, length);
    }

    @Override public int enableTamper(byte[] result, int[] length) {
        tamper = true;
        return getTamper(result, length);
    }

    @Override public int getDevicesVersion(byte[] DevicesVersion, int[] length) {
        return fill("V1.0.0".getBytes(StandardCharsets.US_ASCII), DevicesVersion, length);
    }

    @Override public int getGMStatus(byte[] GM, int[] length) { return fill(new byte[] {1}, GM, length); }

    @Override public int buzzer() { return 0; }
    @Override public int buzzerEx(int beeptime) { return 0; }
    @Override public int led(int Led1, int Led2, int Led3, int Led4, int open) { return 0; }

    @Override public int startPinInput(int timeouttime, String packagename, int supportbypass, int pinlenmin,
            int pinlenmax, int pinblockformat, byte[] formatdata, int pandatalen, byte[] pandata,
            ICallbackListener emvcallback) throws RemoteException {
        pinListener = emvcallback;
        emvcallback.onCallback(CALLBACK_PIN, new byte[] {PIN_CMD_PREPARE, PIN_PREPARE_ONLINE}, 2);
        return 0;
    }

    @Override public int startPinInputForIPEK(int timeouttime, String packagename, int supportbypass, int pinlenmin,
            int pinlenmax, int pinblockformat, byte[] formatdata, int pandatalen, byte[] pandata,
            ICallbackListener emvcallback) throws RemoteException {
        return startPinInput(timeouttime, packagename, supportbypass, pinlenmin, pinlenmax, pinblockformat,
                formatdata, pandatalen, pandata, emvcallback);
    }

    @Override public int writeCallBackData(byte[] CallBackData, int length) throws RemoteException {
        return writeCallBackDataWithCommandID(CALLBACK_PIN, CallBackData, length);
    }

    /** A 105-byte PIN-pad layout during an entry ends it with a successful quit. */
    @Override public int writeCallBackDataWithCommandID(int CommandID, byte[] CallBackData, int length)
            throws RemoteException {
        ICallbackListener listener = pinListener;
        if (listener != null && length == 1 + 8 * 13) {
            pinListener = null;
            listener.onCallback(CALLBACK_PINRESULT, new byte[] {PIN_CMD_QUIT, PIN_QUIT_SUCCESS, PIN_QUIT_NOUPLOAD}, 3);
        }
        return 0;
    }

    @Override public int pinPadRotation() { return 0; }

    private static BlockCipher engine(int algorithmFlag) {
        switch (algorithmFlag) {
            case ALGORITHM_DES: return new DESEngine();
            case ALGORITHM_3DES: return new DESedeEngine();
            case ALGORITHM_AES: return AESEngine.newInstance();
            case ALGORITHM_SM4: return new SM4Engine();
            default: return null;
        }
    }

    /** ECB or CBC over data[0..len), zero-padded when pddmode is nonzero; macOnly keeps the last block. */
    private int crypt(int algorithmFlag, boolean encrypt, int keyType, boolean cbc, int vectorLen, byte[] vector,
            byte[] data, int len, int pddmode, boolean macOnly, byte[] out, int[] outLen) {
        BlockCipher cipher = engine(algorithmFlag);
        byte[] key = keys.get(keyType);
        if (cipher == null || key == null) {
            return ERROR;
        }
        int block = cipher.getBlockSize();
        if (len % block != 0 && pddmode == 0) {
            return ERROR;
        }
        byte[] in = Arrays.copyOf(data, (len + block - 1) / block * block);
        Arrays.fill(in, len, in.length, (byte) 0);
        KeyParameter keyParameter = new KeyParameter(key, 0, algorithmFlag == ALGORITHM_DES ? 8 : 16);
        if (cbc) {
            cipher = CBCBlockCipher.newInstance(cipher);
            byte[] iv = Arrays.copyOf(vector == null ? new byte[0] : vector, block);
            Arrays.fill(iv, Math.min(vectorLen, block), block, (byte) 0);
            cipher.init(encrypt, new ParametersWithIV(keyParameter, iv));
        } else {
            cipher.init(encrypt, keyParameter);
        }
        byte[] result = new byte[in.length];
        for (int i = 0; i < in.length; i += block) {
            cipher.processBlock(in, i, result, i);
        }
        return fill(macOnly ? Arrays.copyOfRange(result, result.length - block, result.length) : result, out, outLen);
    }

    private int mac(int algorithmFlag, int keyType, int vectorLen, byte[] vector, byte[] data, int len,
            byte[] out, int[] outLen) {
        return crypt(algorithmFlag, true, keyType, true, vectorLen, vector, data, len, 1, true, out, outLen);
    }

    @Override public int dataEnDecrypt(byte[] pbindata, int pwInLen, byte[] pbOut, int[] pwOutLen) {
        return crypt(ALGORITHM_3DES, true, KEY_REQUEST_DEK, false, 0, null, pbindata, pwInLen, 0, false, pbOut, pwOutLen);
    }

    @Override public int dataEnDecryptEx(int algorithmFlag, int operationmode, String packagename, int keytype,
            int vectorLen, byte[] vectordata, int datalen, byte[] data, int pddmode, byte[] outdata, int[] outdatalen) {
        return crypt(algorithmFlag, operationmode == 0, keytype, vectorLen > 0, vectorLen, vectordata, data, datalen,
                pddmode, false, outdata, outdatalen);
    }

    @Override public int dataEnDecryptForIPEK(int algorithmFlag, int operationmode, String packagename, int inKeyType,
            int vectorLen, byte[] vectordata, int indata_len, byte[] inbyte, int pddmode, byte[] outbyte,
            int[] outLength) {
        return crypt(algorithmFlag, operationmode == 0, KEY_REQUEST_IPEK, vectorLen > 0, vectorLen, vectordata, inbyte,
                indata_len, pddmode, false, outbyte, outLength);
    }

    @Override public int dataEnDecryptDeviceEx(byte algorithmFlag, int operationmode, int inKeyType, int encryptMode,
            byte vectorLen, byte[] vectordata, int datalen, byte[] data, int pddmode, byte[] outdata, int[] outdatalen) {
        return crypt(algorithmFlag, operationmode == 0, inKeyType, encryptMode == MODE_CBC, vectorLen, vectordata,
                data, datalen, pddmode, false, outdata, outdatalen);
    }

    @Override public int getMac(byte[] pbindata, int indatalen, byte[] pbOutdata, int[] pbOutdataLen) {
        return mac(ALGORITHM_3DES, KEY_REQUEST_MAK, 0, null, pbindata, indatalen, pbOutdata, pbOutdataLen);
    }

    @Override public int getMacEx(String packagename, int vectorLen, byte[] vectordata, int datalen, byte[] data,
            int macMode, byte[] outdata, int[] outdatalen) {
        return mac(ALGORITHM_3DES, KEY_REQUEST_MAK, vectorLen, vectordata, data, datalen, outdata, outdatalen);
    }

    @Override public int getMacWithAlgorithm(String packagename, int algorithmFlag, int vectorLen, byte[] vectordata,
            int datalen, byte[] data, int macMode, byte[] outdata, int[] outdatalen) {
        return mac(algorithmFlag, KEY_REQUEST_MAK, vectorLen, vectordata, data, datalen, outdata, outdatalen);
    }

    @Override public int getMacForIPEK(String packagename, int algorithmFlag, int vectorLen, byte[] vectordata,
            int datalen, byte[] encryptionType, int macMode, byte[] outdata, int[] outdatalen) {
        return mac(algorithmFlag, KEY_REQUEST_IPEK, vectorLen, vectordata, encryptionType, datalen, outdata, outdatalen);
    }

    @Override public int genereateRandomNum(int length, byte[] randombytes) {
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return fill(random, randombytes, null);
    }

    @Override public int test() { return 0; }

    @Override public int pictureSend(byte[] send_data, int len) {
        picture = Arrays.copyOf(send_data, len);
        return 0;
    }

    @Override public int status(byte[] read_data, int[] len) {
        len[0] = picture.length;
        return 0;
    }

    @Override public int updateStart(byte[] send_data, int len) {
        update = Arrays.copyOf(send_data, len);
        return 0;
    }

    @Override public int updateResult(byte[] read_data, int[] len) {
        len[0] = update.length;
        return 0;
    }

    @Override public int version(byte[] read_data, int[] len) {
        return fill("DOCK V1.0".getBytes(StandardCharsets.US_ASCII), read_data, len);
    }

    @Override public int piccGetCardSN(byte[] data, int[] len) { return fill(CARD_UID, data, len); }
    @Override public int idcDetect() { return 0; }

    @Override public int sendApdu(int readerType, byte[] inData, int inLen, byte[] outData, int[] outLen) {
        return fill(new byte[] {(byte) 0x90, 0x00}, outData, outLen);
    }

    @Override public int readIDCard(byte CardType, int CardMode, int TimeOut, byte[] Data, int[] DataLength,
            String packagename) {
        return fill(CARD_ID_DATA, Data, DataLength);
    }

    @Override public int icsLotPower(int CardType, int OperationType, int TimeOut, byte[] Data, int[] DataLength) {
        return fill(OperationType == IDCard.CARD_OPER_ON ? CARD_ATR : new byte[0], Data, DataLength);
    }

    @Override public int openCloseIDCardReader(int readertype, int operation) { return 0; }

    @Override public int iDCardReaderDetact(int cardtype, int readertype, int cardmode, byte[] outdata,
            int[] datalength, String packageName) {
        return fill(CARD_UID, outdata, datalength);
    }
}

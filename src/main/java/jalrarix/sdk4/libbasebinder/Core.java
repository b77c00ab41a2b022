/*
 * Exposes device operations as thin methods that hand their arguments to an IBaseService proxy
 * built in the constructor and return its int result unchanged, so each such method depends on the
 * constructor having set mService. Two jobs run locally. getButtonPosition and
 * generatePINPrepareData turn the screen bounds of thirteen keypad buttons into a 105-byte table
 * of little-endian coordinates, remapped for the display rotation. getDeviceEncryptData folds a
 * serial number and seed into 16 bytes, runs two SM4 encryptions through the service and returns 8
 * hex characters. readDeviceSN builds its string from Build.SERIAL without the service.
 */
package jalrarix.sdk4.libbasebinder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import jalrarix.sdk4.base.IBaseService;
import jalrarix.sdk4.base.ICallbackListener;

public class Core extends BaseBinder {

    /**
     * Set once in the constructor and read by every forwarding method and by SM4KeyEncrypt; if it
     * were null, the first such call would throw a NullPointerException.
     */
    private IBaseService mService;

    static final String TAG = "Core";
    public static final int ALGORITHM_DES = 1;
    public static final int ALGORITHM_3DES = 2;
    public static final int ALGORITHM_AES = 4 ;

    public static final byte PIN_CMD_PREPARE = 0x01;
    public static final byte PIN_PREPARE_ONLINE =0x01;
    public static final byte PIN_PREPARE_OFFLINE =0x02;
    public static final byte PIN_PREPARE_APassword =0x11;
    public static final byte PIN_PREPARE_BPAssword =0x12;
    public static final byte PIN_PREPARE_APAsswordNew =0x21;
    public static final byte PIN_PREPARE_BPAsswordNew =0x22;

    public static final byte PIN_CMD_UPDATE = 0x02;
    public static final byte PIN_CMD_QUIT =0x03;
    public static final byte PIN_QUIT_SUCCESS = 0x00;
    /**
     * These are signed bytes, so -10, -11, -5, -4 and -14 fit without a cast; the upload values
     * below reuse 0x00, which equals PIN_QUIT_SUCCESS.
     */
    public static final byte PIN_QUIT_ERROR = -10;
    public static final byte PIN_QUIT_BYPASS = -11;

    public static final byte PIN_QUIT_TIMEOUT = -5;
    public static final byte PIN_QUIT_CANCEL  = -4;
    public static final byte PIN_QUIT_ERRORPAN = -14;


    public static final byte PIN_QUIT_NOUPLOAD = 0x00;
    public static final byte PIN_QUIT_PAINUPLOAD =0x01;
    public static final byte PIN_QUIT_PINBLOCKUPLOAD =0x02;

    public static final byte PMK_UPADATE_KEYTYPE = 0x01;
    public static final byte PMK_UPDATE_KEYINDEX = 0x01;
    public static final byte PMK_UPDATE_KEYLEN = 0x10;

    public static final byte  KEY_REQUEST_TLK = 1;
    public static final byte  KEY_REQUEST_TMK = 3;
    public static final byte  KEY_REQUEST_IPEK = 4;
    public static final byte  KEY_REQUEST_KBPK = 5;
    public static final byte  KEY_REQUEST_PEK = 8;
    public static final byte  KEY_REQUEST_DEK = 9;
    public static final byte  KEY_REQUEST_DDEK = 0x19;
    public static final byte  KEY_REQUEST_MAK = 10;
    public static final byte  KEY_REQUEST_DMAK = 26;

    public static final byte  KEY_PROTECT_ZERO = 0;
    public static final byte  KEY_PROTECT_TLK = 1;
    public static final byte  KEY_PROTECT_TMK = 3;

    /**
     * The callback codes run consecutively from 0x0b01 (2817) to 0x0b09 (2825).
     */
    public static final int CALLBACK_NOTIFY = 0x0b01;
    public static final int CALLBACK_PIN = 0x0b02;
    public static final int CALLBACK_AMOUNT = 0x0b03;
    public static final int CALLBACK_APPREF = 0x0b04;
    public static final int CALLBACK_ONLINE = 0x0b05;
    public static final int CALLBACK_ADVICE = 0x0b06;
    public static final int CALLBACK_PINRESULT = 0x0b07;
    public static final int CALLBACK_UNKNOWNTLV = 0x0b08;
    public static final int CALLBACK_VERIFYUSERIDCARD = 0x0b09;

    /**
     * Calls the inherited getInstance(context) and then queryBinder(-1), in that order, and wraps
     * the returned IBinder with IBaseService.Stub.asInterface. That call yields the local
     * implementation when the binder is in the same process and a proxy otherwise.
     */
    public Core(Context context){
        getInstance(context);
        IBinder iBinder = queryBinder(-1);
        mService = IBaseService.Stub.asInterface(iBinder);
    }

    /**
     * Passes the caller's buffer to the service as given and returns its status code; a
     * RemoteException from the binder call propagates to the caller.
     */
    public int getDateTime(byte[] datetime)throws RemoteException {
        return mService.getDateTime(datetime);
    }

    public int setDateTime(byte[] datetime)throws RemoteException{
        return mService.setDateTime(datetime);
    }

    public int readSN(byte[]SN, int[]length)throws RemoteException{
        return mService.readSN(SN, length);
    }

    /**
     * Makes no service call: the fixed digits "000010" and "04" are prefixed to Build.SERIAL, and
     * the same string is logged under the tag "send--" before it is returned.
     */
    public String readDeviceSN()throws RemoteException{
        Log.d("send--", "readDeviceSN==" + "000010" + "04" + Build.SERIAL);
        return "000010" + "04" + Build.SERIAL ;
    }

    public int getBatteryLevel(byte[]BatteryLevel)throws RemoteException{
        return mService.getBatteryLevel(BatteryLevel);
    }

    public int getTamper(byte[] result, int[] length)throws RemoteException{
        return mService.getTamper(result,length);
    }

    public int enableTamper(byte[] result, int[] length)throws RemoteException{
        return mService.enableTamper(result, length);
    }

    public int getDevicesVersion(byte[] DevicesVersion, int[] length)throws RemoteException{

        return mService.getDevicesVersion(DevicesVersion, length);
    }

    public int getGMStatus(byte[] GM, int[] length)throws RemoteException{

        return mService.getGMStatus(GM, length);
    }

    public int writeCallBackData(byte[]CallBackData, int length)throws RemoteException{

        return mService.writeCallBackData(CallBackData, length);
    }

    /**
     * Same as writeCallBackData, with a command id passed ahead of the buffer and length.
     */
    public int writeCallBackDataWithCommandID(int CommandID, byte[]CallBackData, int length)throws RemoteException{

        return mService.writeCallBackDataWithCommandID(CommandID,CallBackData, length);
    }

    public int buzzer()throws RemoteException{

        return mService.buzzer();
    }

    public int buzzerEx(int beeptime)throws RemoteException{

        return mService.buzzerEx(beeptime);
    }

    public int led(int Led1, int Led2, int Led3, int Led4, int open)throws RemoteException{

        return mService.led(Led1, Led2, Led3, Led4, open);
    }

    /**
     * Passes all ten arguments to the service in the same order; the listener object is handed
     * over as-is and the service's status code is returned.
     */
    public int startPinInput(int timeouttime, String packagename,
                             int supportbypass, int pinlenmin, int pinlenmax,
                             int pinblockformat, byte[]formatdata, int pandatalen,byte[]pandata,
                             ICallbackListener emvcallback)throws RemoteException{

        return mService.startPinInput(timeouttime, packagename, supportbypass,
                pinlenmin, pinlenmax , pinblockformat,formatdata,pandatalen,pandata, emvcallback);
    }

      public int pinPadRotation()throws RemoteException{
        return mService.pinPadRotation();
    }

    // little-endian, low byte first
    public static byte[] shortToByte(short value)
    {
        // Each pass keeps the lowest 8 bits and then shifts right by 8. So 0x1234 yields {0x34,
        // 0x12}. -2 (0xFFFE) yields {0xFE, 0xFF}, because the arithmetic shift keeps the sign
        // bits.
        byte[] buf = new byte[2];
        for(int i = 0; i < buf.length; i++)
        {
            buf[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return buf;
    }

    /**
     * Fills outdata[0..7] with four little-endian shorts: the top-left x and y, then the
     * bottom-right x and y of btnnum after remapping for rotation, so outdata must hold at least 8
     * bytes. Sums are computed in int and truncated to short only when written. It always returns
     * 0, and a rotation other than the four Surface constants writes nothing.
     */
    public static int getButtonPosition(Button btnnum,byte[]outdata,int rotation){

        short pos = 0;
        int width = 0;
        int height = 0;
        DisplayMetrics displayMetrics = btnnum.getResources().getDisplayMetrics();
        // width and height are read only by the 90, 180 and 270 branches, as the size of the unrotated
        // screen; ROTATION_0 reports the raw getLocationOnScreen coordinates.
        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
            height = displayMetrics.widthPixels;
            width = displayMetrics.heightPixels;
        }
        else{
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        int[] posint = new int[2];
        btnnum.getLocationOnScreen(posint);
        // Rotation 0 copies the screen location as-is: a 50x60 button at (100, 200) gives (100,
        // 200) and (150, 260).
        if(rotation == Surface.ROTATION_0){
            pos = (short)posint[0];
            byte[]posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 0, 2);
            pos = (short)posint[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 2, 2);

            // posint is advanced in place to the bottom-right corner only after the top-left pair
            // has been written out.
            posint[0] += btnnum.getWidth();
            posint[1] += btnnum.getHeight();

            pos = (short)posint[0];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 4, 2);
            pos = (short)posint[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 6, 2);
        } else if(rotation == Surface.ROTATION_180){
            int[] posintcorrect = new int[2];
            posintcorrect[0] = posint[0] + btnnum.getWidth();
            posintcorrect[1] = posint[1] + btnnum.getHeight();
            posintcorrect[0] = width - posintcorrect[0];
            posintcorrect[1] = height - posintcorrect[1];

            pos = (short)posintcorrect[0];
            byte[]posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 0, 2);
            pos = (short)posintcorrect[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 2, 2);

            posint[0] = width - posint[0];
            posint[1] = height - posint[1];

            pos = (short)posint[0];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 4, 2);
            pos = (short)posint[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 6, 2);
        } else if(rotation ==Surface.ROTATION_270){
            int[] posintcorrect1 = new int[2];
            int[] posintcorrect2 = new int[2];
            posintcorrect1[0] = posint[1];
            posintcorrect1[1] = height - (posint[0] + btnnum.getWidth());

            posintcorrect2[0] = posint[1] + btnnum.getHeight();
            posintcorrect2[1] = height - posint[0];

            pos = (short)posintcorrect1[0];
            byte[]posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 0, 2);
            pos = (short)posintcorrect1[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 2, 2);

            pos = (short)posintcorrect2[0];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 4, 2);
            pos = (short)posintcorrect2[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 6, 2);
        }else if(rotation == Surface.ROTATION_90){
            int[] posintcorrect1 = new int[2];
            int[] posintcorrect2 = new int[2];
            posintcorrect1[0] = width - (posint[1] + btnnum.getHeight());
            posintcorrect1[1] = posint[0];

            posintcorrect2[0] = width - posint[1];
            posintcorrect2[1] = posint[0] + btnnum.getWidth();

            pos = (short)posintcorrect1[0];
            byte[]posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 0, 2);
            pos = (short)posintcorrect1[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 2, 2);

            pos = (short)posintcorrect2[0];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 4, 2);
            pos = (short)posintcorrect2[1];
            posbyte = shortToByte(pos);
            System.arraycopy(posbyte, 0, outdata, 6, 2);
        }

        return 0;
    }


    public int writeSN(byte[]sn,int len)throws RemoteException{
        return mService.writeSN(sn, len);
    }

    public int dataEnDecrypt(byte[]pbindata,int pwInLen,byte[]pbOut,int[]pwOutLen)throws RemoteException{
        return mService.dataEnDecrypt(pbindata, pwInLen, pbOut, pwOutLen);
    }

    public int getMac(byte[]pbindata,int indatalen,byte[] pbOutdata ,int[] pbOutdataLen)throws RemoteException{
        return mService.getMac(pbindata, indatalen, pbOutdata ,pbOutdataLen);
    }

    public int dataEnDecryptEx(int algorithmFlag,int operationmode,String packagename,int keytype, int vectorLen, byte []vectordata,
                               int datalen,byte[]data,int pddmode, byte[]outdata,int[]outdatalen)throws RemoteException{
        return  mService.dataEnDecryptEx(algorithmFlag,operationmode,packagename,keytype,vectorLen,vectordata,datalen,data,pddmode,outdata,outdatalen);
    }
    public int getMacEx(String packagename, int vectorLen, byte []vectordata, int datalen, byte []data,int macMode, byte[]outdata,int[]outdatalen)throws RemoteException{
        return  mService.getMacEx(packagename,vectorLen,vectordata,datalen,data,macMode,outdata,outdatalen);
    }
    public int getMacWithAlgorithm(String packagename,int algorithmFlag, int vectorLen, byte []vectordata, int datalen, byte []data,int macMode, byte[]outdata,int[]outdatalen)throws RemoteException{
        return  mService.getMacWithAlgorithm(packagename,algorithmFlag,vectorLen,vectordata,datalen,data,macMode,outdata,outdatalen);
    }

    /**
     * Sets byte 0 to 0, then writes thirteen 8-byte records from getButtonPosition in the fixed
     * order 1 to 9, 0, cancel, confirm, clean, finishing at offset 105. Reordering the calls
     * changes which button each record describes. It returns -1 before writing if backdata or any
     * button is null or backdata is too short, and otherwise returns 0.
     */
    public int generatePINPrepareData(byte[]backdata,Button btnb1,  Button btnb2,  Button btnb3,  Button btnb4,
                                      Button btnb5,  Button btnb6,  Button btnb7,  Button btnb8,  Button btnb9,
                                      Button btnb0,  Button btncancel,  Button btnconfirm,  Button btnclean,int rotation
    ){

        // 1 leading byte plus 8 bytes for each of the 13 buttons
        if (backdata == null || backdata.length < 1+8*13 ){
            return -1;
        }
        if (btnb0 ==null ||
                btnb1 ==null ||  btnb2 ==null ||  btnb3 ==null || btnb4 ==null ||
                btnb5 ==null ||  btnb6 ==null || btnb7 ==null ||  btnb8 ==null ||
                btnb9 ==null ||  btncancel ==null ||  btnconfirm ==null ||
                btnclean ==null){
            return -1;
        }
        int pos = 0;
        backdata[pos] = 0x00;
        pos ++;

        // One scratch buffer serves every button. Each supported rotation overwrites all eight
        // bytes before the copy, while any other rotation value leaves it as allocated, so every
        // record becomes zeros.
        byte[] btnpos = new byte[8];
        getButtonPosition(btnb1, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb2, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb3, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb4, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb5, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb6, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb7, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb8, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb9, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnb0, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btncancel, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnconfirm, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;
        getButtonPosition(btnclean, btnpos,rotation);
        System.arraycopy(btnpos, 0, backdata, pos, 8);
        pos += 8;

        return 0;
    }
    /**
     * A null activity returns -1 before any other check. Otherwise the rotation of the activity's
     * default display is logged at error level under "sdk4base" and passed to the rotation
     * overload, so the layout follows how that window is currently turned.
     */
    public int generatePINPrepareData(byte[]backdata,Button btnb1,  Button btnb2,  Button btnb3,  Button btnb4,
                                      Button btnb5,  Button btnb6,  Button btnb7,  Button btnb8,  Button btnb9,
                                      Button btnb0,  Button btncancel,  Button btnconfirm,  Button btnclean,Activity activity
    ){
        if (activity == null){
            return -1;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Log.e("sdk4base", "current rotation is " + rotation);
        return generatePINPrepareData(backdata,btnb1,btnb2,btnb3,btnb4,btnb5,btnb6,btnb7,btnb8,btnb9,btnb0,btncancel,btnconfirm,btnclean,rotation);
    }
    /**
     * Forwards under the service's own method name; the length and the caller's randombytes buffer
     * pass through unchanged.
     */
    public int genereateRandomNum(int length,byte[]randombytes) throws RemoteException{
        return mService.genereateRandomNum(length,randombytes);
    }
    /**
     * Concatenates serial and seed, takes their US-ASCII bytes, zero-pads them, splits them into
     * 16-byte blocks and XORs the blocks into the first. The hex form of that block is split into
     * two 16-character halves. The first half is encrypted, the result is XORed with the second
     * half and encrypted again, and the first 8 hex characters of the final output are returned.
     * It returns "" if either encryption fails.
     */
    public String getDeviceEncryptData(String deviceSerialNumber,String randomSeed) throws UnsupportedEncodingException, RemoteException {
        String mab = deviceSerialNumber + randomSeed;
        Log.d("send--","getDeviceEncryptData.deviceSerialNumber==" + deviceSerialNumber+":randomSeed=="+randomSeed);
        //1. 进行异或
        byte[] mabBytes = mab.getBytes("US-ASCII");
        // 补0到16的倍数
        int count = 16 - mabBytes.length % 16;
        // With a 12-character serial and an 8-character seed the input is 20 bytes, so count is 12
        // and the padded array is 32 bytes, giving groupCount 2.
        if (count != 0) {
            byte[] new_data = new byte[mabBytes.length + count];
            Arrays.fill(new_data, (byte) 0);
            System.arraycopy(mabBytes, 0, new_data, 0, mabBytes.length);
            mabBytes = new_data;
        }
        int groupCount = mabBytes.length / 16;
        Log.d("send--","getDeviceEncryptData.groupCount==" +groupCount);

        byte[][] group = new byte[groupCount][16];

        for (int i = 0; i < groupCount; i++) {
            System.arraycopy(mabBytes, i*16, group[i], 0, 16);
        }

        // The loop starts at 1 because group[0] is the accumulator: with blocks A and B, group[0]
        // ends as A^B, and a single block is left unchanged.
        for (int i = 1; i < groupCount; i++) {
            XOR(group[0], group[i]);
        }

        //2.进行SM4运算
        String result = HEX.bytesToHex(group[0]);
        // Both halves, this one and substring(16, 32), are hex characters rather than raw bytes,
        // so each is 16 ASCII codes of hex digits when fed to SM4.
        String substring_16 = result.substring(0, 16);
        Log.d("send--","getDeviceEncryptData.result==" +result+":substring_16=="+substring_16);
        byte[] encryptResult = SM4KeyEncrypt(substring_16.getBytes("US-ASCII"));
        // A failed encryption ends the computation with an empty string rather than an exception,
        // so "" is the failure signal callers see.
        if (encryptResult == null){
            return "";
        }
        Log.d("send--","getDeviceEncryptData.encryptResult.length==" +encryptResult.length);

        //3.将上一轮SM4运算的结果，与后面16个字符异或，然后做SM4运算。
        String substring_32 = result.substring(16, 32);
        // XOR changes encryptResult in place, and both operands are 16 bytes, so the whole first
        // ciphertext is combined with the second half before it is encrypted again.
        XOR(encryptResult,substring_32.getBytes("US-ASCII"));
        byte[] encryptResult_2 = SM4KeyEncrypt(encryptResult);
        if (encryptResult_2 == null){
            return "";
        }
        Log.d("send--","getDeviceEncryptData.substring_32==" +substring_32+":encryptResult_2=="+HEX.bytesToHex(encryptResult_2).substring(0,8));

        //4.将最后的结果前四个字节转成16进制，即8个16进制字符为mac码。
        return HEX.bytesToHex(encryptResult_2).substring(0, 8);
    }


    /**
     * SM4KeyEncrypt sends ENCRYPT_MODE as the operation, ENCRYPT_MODE_ECB as the cipher mode and
     * PDD_MODE_NONE as the padding mode; the public values are instance fields, so reading them
     * needs a Core object.
     */
    private final int ENCRYPT_MODE = 0;
    private final int DECRYPT_MODE = 1;
    public final int ENCRYPT_MODE_ECB = 0x01;
    public final int ENCRYPT_MODE_CBC = 0x02;
    public final int PDD_MODE_NONE = 0x00;
    public final int PDD_MODE_9797 = 0x01;
    public final int PDD_MODE_2 = 0x02;
    /**
     * Calls dataEnDecryptDeviceEx with algorithm 0x10, key type 40, ECB mode, no padding and an
     * 8-byte vector of zeros, writing into a fresh 16-byte buffer. That buffer is returned when
     * the service reports 0, and null is returned otherwise. A null input is sent with length 0.
     */
    private byte[] SM4KeyEncrypt(byte[] data) throws RemoteException {
        byte[]outData = new byte[16];
        int[] outLen = new int[1];
        int dataLen = 0;
        if(data != null){
            dataLen = data.length;
        }

        int ALGORITHM_SM4 = 0x10;
        int operationmode = ENCRYPT_MODE;
        byte vectorLen = 8;
        int inKeyType = 40;
        byte[] vectordata = new byte[8];
        for (int i=0; i<vectordata.length;i++) {
            vectordata[i] = 0;
        }
        int pddmode = PDD_MODE_NONE;
        int  result = mService.dataEnDecryptDeviceEx((byte)ALGORITHM_SM4,operationmode,inKeyType,ENCRYPT_MODE_ECB,vectorLen,vectordata,dataLen,data,pddmode,outData, outLen);
        Log.e("send--","dataEnDecryptDeviceEx.result=="+ result);
        // outData was allocated above and is never null here, so success rests on the status code
        // alone, and the full 16-byte buffer is returned.
        if(result == 0 && outData != null){
            Log.e("send--","dataEnDecryptDeviceEx.outData=="+ HEX.bytesToHex(outData));
            return outData;
        }
        return null;
    }
    /**
     * XORs the second array into the first, in place, over the first array's length. The second
     * array must be at least as long, or an ArrayIndexOutOfBoundsException is thrown; any extra
     * bytes are ignored. For example, {0x0F, 0xF0} with {0xFF, 0xFF} becomes {0xF0, 0x0F}.
     */
    private static void XOR(byte[] bytes_first_part, byte[] bytes_second_part) {
        int length = bytes_first_part.length;
        for (int i = 0; i < length; i++) {
            bytes_first_part[i] ^= bytes_second_part[i];
        }
    }
    /**
     * The IPEK variants here and below forward every argument in the same order and return the
     * service's status code unchanged.
     */
    public int getMacForIPEK(String packagename,int algorithmFlag, int vectorLen, byte []vectordata, int datalen,
                             byte [] encryptionType,int macMode, byte[]outdata,int[]outdatalen)throws RemoteException{
        return mService.getMacForIPEK(packagename,algorithmFlag, vectorLen, vectordata, datalen,
                encryptionType,macMode, outdata, outdatalen);
    }

    public int dataEnDecryptForIPEK(int algorithmFlag, int operationmode, String packagename,
                                    int inKeyType, int vectorLen, byte []vectordata,int indata_len,
                                    byte[] inbyte, int pddmode, byte[] out, int[] outLength)throws RemoteException{
        return mService.dataEnDecryptForIPEK( algorithmFlag, operationmode, packagename, inKeyType,
                vectorLen, vectordata,indata_len,inbyte, pddmode, out,  outLength);
    }

    public int startPinInputForIPEK(int timeouttime, String packagename, int supportbypass, int pinlenmin, int pinlenmax,
                                    int pinblockformat, byte[]formatdata, int pandatalen,byte[]pandata, ICallbackListener emvcallback)throws RemoteException{
        return mService.startPinInputForIPEK(timeouttime, packagename, supportbypass,pinlenmin, pinlenmax, pinblockformat, formatdata,
                pandatalen, pandata, emvcallback);
    }
}

package jalrarix.sdk4.base;

import jalrarix.sdk4.base.ICallbackListener;

// The terminal's base service, as Core, Dock and IDCard call it. Buffers and int[] lengths that
// the service fills are out.
interface IBaseService {
    int getDateTime(out byte[] datetime);
    int setDateTime(in byte[] datetime);
    int readSN(out byte[] SN, out int[] length);
    int writeSN(in byte[] sn, int len);
    int getBatteryLevel(out byte[] BatteryLevel);
    int getTamper(out byte[] result, out int[] length);
    int enableTamper(out byte[] result, out int[] length);
    int getDevicesVersion(out byte[] DevicesVersion, out int[] length);
    int getGMStatus(out byte[] GM, out int[] length);
    int writeCallBackData(in byte[] CallBackData, int length);
    int writeCallBackDataWithCommandID(int CommandID, in byte[] CallBackData, int length);
    int buzzer();
    int buzzerEx(int beeptime);
    int led(int Led1, int Led2, int Led3, int Led4, int open);
    int startPinInput(int timeouttime, String packagename, int supportbypass, int pinlenmin, int pinlenmax,
            int pinblockformat, in byte[] formatdata, int pandatalen, in byte[] pandata, ICallbackListener emvcallback);
    int startPinInputForIPEK(int timeouttime, String packagename, int supportbypass, int pinlenmin, int pinlenmax,
            int pinblockformat, in byte[] formatdata, int pandatalen, in byte[] pandata, ICallbackListener emvcallback);
    int pinPadRotation();
    int dataEnDecrypt(in byte[] pbindata, int pwInLen, out byte[] pbOut, out int[] pwOutLen);
    int getMac(in byte[] pbindata, int indatalen, out byte[] pbOutdata, out int[] pbOutdataLen);
    int dataEnDecryptEx(int algorithmFlag, int operationmode, String packagename, int keytype, int vectorLen,
            in byte[] vectordata, int datalen, in byte[] data, int pddmode, out byte[] outdata, out int[] outdatalen);
    int dataEnDecryptForIPEK(int algorithmFlag, int operationmode, String packagename, int inKeyType, int vectorLen,
            in byte[] vectordata, int indata_len, in byte[] inbyte, int pddmode, out byte[] outbyte, out int[] outLength);
    int dataEnDecryptDeviceEx(byte algorithmFlag, int operationmode, int inKeyType, int encryptMode, byte vectorLen,
            in byte[] vectordata, int datalen, in byte[] data, int pddmode, out byte[] outdata, out int[] outdatalen);
    int getMacEx(String packagename, int vectorLen, in byte[] vectordata, int datalen, in byte[] data, int macMode,
            out byte[] outdata, out int[] outdatalen);
    int getMacWithAlgorithm(String packagename, int algorithmFlag, int vectorLen, in byte[] vectordata, int datalen,
            in byte[] data, int macMode, out byte[] outdata, out int[] outdatalen);
    int getMacForIPEK(String packagename, int algorithmFlag, int vectorLen, in byte[] vectordata, int datalen,
            in byte[] encryptionType, int macMode, out byte[] outdata, out int[] outdatalen);
    int genereateRandomNum(int length, out byte[] randombytes);

    int test();
    int pictureSend(in byte[] send_data, int len);
    int status(out byte[] read_data, out int[] len);
    int updateStart(in byte[] send_data, int len);
    int updateResult(out byte[] read_data, out int[] len);
    int version(out byte[] read_data, out int[] len);

    int piccGetCardSN(out byte[] data, out int[] len);
    int idcDetect();
    int sendApdu(int readerType, in byte[] inData, int inLen, out byte[] outData, out int[] outLen);
    int readIDCard(byte CardType, int CardMode, int TimeOut, out byte[] Data, out int[] DataLength, String packagename);
    int icsLotPower(int CardType, int OperationType, int TimeOut, out byte[] Data, out int[] DataLength);
    int openCloseIDCardReader(int readertype, int operation);
    int iDCardReaderDetact(int cardtype, int readertype, int cardmode, out byte[] outdata, out int[] datalength,
            String packageName);
}

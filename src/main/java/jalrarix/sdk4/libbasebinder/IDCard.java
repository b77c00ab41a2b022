/*
 * Forwards card-reader calls, covering card serial reads, detection, APDU exchange, card reads,
 * power switching and reader detection, to an IBaseService proxy obtained in the constructor,
 * returning each int status unchanged. The public constants offer values for the card type, mode
 * and on/off arguments; the methods pass whatever values they receive without checking them.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;

public class IDCard extends BaseBinder {

    static final String TAG = "IDCard";

    private IBaseService mService;

    public static final int CARD_MODE_IDCARD = 0x00000208;
    public static final int CARD_MODE_PICC = 0x0002;

    public static final int CARD_TYPE_IC = 0x01;
    public static final int CARD_TYPE_PICC = 0x02;

    public static  final int CARD_OPER_ON = 0x02;
    public static  final int CARD_OPER_OFF = 0x01;

    /**
     * Calls getInstance(context), then wraps the binder from queryBinder(-1) with
     * IBaseService.Stub.asInterface.
     */
    public IDCard(Context context) {
        getInstance(context);
        IBinder iBinder = queryBinder(-1);
        mService = IBaseService.Stub.asInterface(iBinder);
    }

    public int piccGetCardSN(byte[]data,int[]len) throws RemoteException{
        return mService.piccGetCardSN(data, len);
    }

    public int idcDetect() throws RemoteException{
        return mService.idcDetect();
    }

    public int sendApdu(int readerType,byte[] inData,int inLen,byte[] outData,int[] outLen)throws RemoteException{
        return mService.sendApdu(readerType, inData, inLen, outData, outLen);
    }
    /**
     *
     * @param CardType
     * @param CardMode
     * @param TimeOut
     * @param Data
     * 获取到的数据
     * @param DataLength
     * 获取到的长度
     * @param packagename
     * @return
     * @throws RemoteException
     */
    public int readCard( byte CardType,int CardMode, int TimeOut, byte[] Data, int[] DataLength,String packagename)
            throws RemoteException{
        // Forwards to the service's readIDCard in the same argument order. CardType is a byte here
        // while CARD_TYPE_IC and CARD_TYPE_PICC are ints, so callers must cast those constants
        // when passing them.
        return mService.readIDCard(CardType, CardMode, TimeOut, Data, DataLength, packagename);
    }

    public int icsLotPower(int CardType, int OperationType, int TimeOut, byte[] Data, int[] DataLength)throws RemoteException{
        return mService.icsLotPower(CardType, OperationType, TimeOut, Data, DataLength);
    }
    /**
     * 身份证读卡器电源
     */
    public int openCloseIDCardReader(int readertype, int operation)throws RemoteException{
        return mService.openCloseIDCardReader(readertype, operation);
    }
    public int iDCardReaderDetact(int cardtype, int readertype, int cardmode,
                                  byte[] outdata, int[] datalength,
                                  String packageName)throws RemoteException{
        // Forwards under the service's own iDCardReaderDetact spelling with the arguments in the
        // same order.
        return mService.iDCardReaderDetact(cardtype,readertype,cardmode,outdata,datalength,packageName);
    }

}

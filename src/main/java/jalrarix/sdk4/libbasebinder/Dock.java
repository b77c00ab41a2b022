/*
 * Forwards six operations, a test call, picture sending, status reading, starting an update,
 * reading its result and reading the version, to an IBaseService proxy obtained in the
 * constructor, returning each int status unchanged. Send methods take a buffer and its length, and
 * read methods take a buffer and a length array.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;

public class Dock extends BaseBinder {

    private IBaseService mService;

    static final String TAG = "Dock";

    public static final int INIT = 0x01;

    /**
     * Calls getInstance(context), then wraps the binder from queryBinder(-1) with
     * IBaseService.Stub.asInterface.
     */
    public Dock(Context context){
        getInstance(context);
        IBinder iBinder = queryBinder(-1);
        mService = IBaseService.Stub.asInterface(iBinder);
    }

    public  int test() throws RemoteException{
        return mService.test();
    }

    public int pictureSend(byte[]send_data, int len) throws RemoteException{
        return mService.pictureSend(send_data, len);
    }

    public int status(byte[]read_data, int[]len) throws RemoteException{
        return mService.status(read_data, len);
    }

    public int updateStart(byte[]send_data, int len) throws RemoteException{
        return mService.updateStart(send_data, len);
    }

    public int updateResult(byte[]read_data, int[]len) throws RemoteException{
        return mService.updateResult(read_data, len);
    }

    public int version(byte[]read_data, int[]len) throws RemoteException{
        return mService.version(read_data, len);
    }
}

package jalrarix.sdk4.base;

// commandID is one of Core's CALLBACK_* ids; for CALLBACK_PIN, data is a PIN_CMD_* byte then its argument.
interface ICallbackListener {
    void onCallback(int commandID, in byte[] data, int len);
}

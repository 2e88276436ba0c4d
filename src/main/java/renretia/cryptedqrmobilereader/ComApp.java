/*
 * Keeps one Bluetooth connection for the whole app. onCreate builds a Handler with this object as
 * its callback and hands it to a BlueFinComService, whose state and device messages come back
 * through handleMessage. That method lazily wraps the service's socket in a BF_ComUtil once
 * connected and turns the messages into Toasts. setSocket can replace the wrapper, getComUtil
 * exposes it, and onTerminate stops the service.
 */
package renretia.cryptedqrmobilereader;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class ComApp extends Application implements  Handler.Callback  {

    private String mConnectedDeviceName = null;

    private BlueFinComService mBFService;
    private Handler mHandler;

    private BF_ComUtil mComUtil;


    // Message types
    public static final int MESSAGE_STATE_CHANGE = 11;
    public static final int MESSAGE_DEVICE_NAME = 14;
    public static final int MESSAGE_TOAST = 15;
    // Key names of the message data
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    @Override
    public void onCreate() {
        super.onCreate();

        // The Handler is created in onCreate on the main thread, so it uses the main looper and
        // the Toasts in handleMessage run on the UI thread.
        mHandler=new Handler(this);
        mBFService=new BlueFinComService(this, mHandler);
    }

    public BlueFinComService getBFService() {
        return mBFService;
    }

    /**
     * A null socket is ignored and the previous BF_ComUtil stays in place.
     */
    public void setSocket(BluetoothSocket socket){
        if(socket != null) {
            mComUtil = new BF_ComUtil(socket);
        }
    }

    public BF_ComUtil getComUtil() { return mComUtil; }

    @Override
    public void onTerminate(){
        if (mBFService != null)
            mBFService.stop();
    }

    /**
     * Compile-time switch for the debug log line written for each incoming message.
     */
    private static final boolean D = true;
    private static final String TAG = "ComApp";

    @Override
    public boolean handleMessage(Message msg) {
        if(D) Log.d(TAG, "Get Message : " + msg.what);

        // Runs before the switch for every message, so the first message of any type that arrives
        // while connected creates the wrapper; later messages reuse it even if the service's
        // socket has changed.
        if (mBFService.getState() == BlueFinComService.STATE_CONNECTED){
            if(mComUtil == null) {
                mComUtil = new BF_ComUtil(mBFService.getmSocket());
                Log.v(TAG, "Get created Socket");
            } else {
                Log.v(TAG, "Retrieve existing Socket");
            }
        }

        switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                Log.i(TAG,"MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // Only these three states show a Toast; other states are only logged.
                    switch (msg.arg1) {
                        case BlueFinComService.STATE_CONNECTED:

                            Toast.makeText(getApplicationContext(), "Ready", Toast.LENGTH_LONG).show();

                            break;
                        case BlueFinComService.STATE_CONNECTING:

                            Toast.makeText(getApplicationContext(), "Connecting", Toast.LENGTH_LONG).show();

                            break;
                        case BlueFinComService.STATE_NONE:

                            Toast.makeText(getApplicationContext(), "Not Ready", Toast.LENGTH_LONG).show();

                            break;
                    }
                break;

            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_TOAST:
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                        Toast.LENGTH_LONG).show();
                break;

        }
        // Returning true marks the message as handled, so the Handler does not pass it on to its
        // own handleMessage.
        return true;
    }



}

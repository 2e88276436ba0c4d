/*
 * Manages one outgoing Bluetooth serial connection to the fingerprint reader. connect drops any
 * old link and starts a ConnectThread, which blocks in the socket connect off the caller's thread
 * and reports back through connected or connectionFailed. Each state change is stored in mState
 * and posted to the Handler, so the UI can follow STATE_NONE, STATE_CONNECTING and
 * STATE_CONNECTED. The connected socket is then handed out through getmSocket for BF_ComUtil to
 * talk over.
 */
package renretia.cryptedqrmobilereader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth serial (SPP) client of the fingerprint reader. Connects on its own thread and reports every state
 * change, the connected device's name and failures to the Handler (ComApp's messages).
 */
public class BlueFinComService {

    private static final String TAG = "BlueFinComService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states (ComApp and MainActivity test these values)
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    /**
     * Read and written only in synchronized methods, so getState from another thread sees the
     * latest value.
     */
    private int mState;

    public BlueFinComService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        // arg1 carries the new state and arg2 is -1.
        mHandler.obtainMessage(ComApp.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized BluetoothSocket getmSocket() {
        return mSocket;
    }

    /** Connects to the device on a new thread, dropping any connection or attempt. */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        // Closing first means at most one connect thread or open socket exists at a time.
        close();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // This state is posted first. The thread's own report comes later, because connected and
        // connectionFailed must wait for this lock.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // The thread reference is cleared so a later close does not cancel the thread, since
        // cancel would close this same, now active, socket.
        mConnectThread = null;
        mSocket = socket;
        // The device name is posted before the CONNECTED state, so the UI already has the name
        // when it reacts.
        Message msg = mHandler.obtainMessage(ComApp.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(ComApp.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    private synchronized void connectionFailed() {
        mConnectThread = null;
        Message msg = mHandler.obtainMessage(ComApp.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(ComApp.TOAST, "Unable to connect device");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // Returning to STATE_NONE lets the UI offer another connection attempt.
        setState(STATE_NONE);
    }

    public synchronized void stop() {
        Log.d(TAG, "stop");
        close();
        setState(STATE_NONE);
    }

    /**
     * Called only from connect and stop, both of which hold the service lock.
     */
    private void close() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of socket failed", e);
            }
            // Nulling the field makes getmSocket return null after stop.
            mSocket = null;
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            super("ConnectThread");
            mDevice = device;
        }

        @Override
        public void run() {
            // Discovery slows the connection down
            mAdapter.cancelDiscovery();
            try {
                mmSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // connect blocks until the link is up or fails, which is why it runs on this
                // thread and not the caller's.
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "Unable to connect", e);
                // Closes the half-open socket before reporting the failure.
                cancel();
                connectionFailed();
                return;
            }
            connected(mmSocket, mDevice);
        }

        /**
         * Called from close on another thread; closing the socket ends a pending connect with an
         * IOException, which run then reports as a failure.
         */
        void cancel() {
            try {
                if (mmSocket != null)
                    mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}

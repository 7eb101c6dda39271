/*
 * Binds a Bluetooth device through a server call. It connects over either classic or LE Bluetooth,
 * reads a code from the QRCODE service characteristic, posts that code to the server, and on
 * success saves the device name and address and sends message 1 to the caller's Handler. Bluebind
 * and BLEbind store the caller's Context, Handler and device details, show a wait dialog and start
 * the connection. The connection callbacks then call readQRCode, and its read callback calls
 * bindToServer. Each connection failure and each server-result branch dismisses the wait dialog.
 */
package com.sl.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gallalix.bluetooth.BluetoothUtil;
import com.gallalix.intf.BLEDevConnectedResultCB;
import com.gallalix.intf.ReadCharCallBack;
import com.zendatro.API.CSSResult;
import com.zendatro.bleutil.BLEstr;
import com.zendatro.bleutil.BluetoothLeUtils;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.fenleto.HttpUtils;
import com.fenleto.ToastUtil;
import com.fenleto.WaitDialog;

import health.linktop.wtb.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDevice {

    /**
     * Server id of the bound device, set from the response's id field on the background thread; it
     * stays unchanged when the response has no id.
     */
    protected String deviceid;
    private Activity activity;
    private Context context;
    private Dialog progressDialog;
    private Handler handler;
    private String selectName;
    private String selectAddr;
    /**
     * Chooses the transport: TYPE_4_0 uses blueUtil, and any other value uses mBlueUtil. Each util
     * is set only by its own entry method, so both the connect and the read follow the path that
     * the last entry call selected.
     */
    private int type;
    private int TYPE_2_0 = 2;
    private int TYPE_4_0 = 4;
    /**
     * Holds the code as a string once it has been read; the connection-failure handlers show the
     * getkeyfail toast only while this is still null.
     */
    private String selectQRCode = null;
    private BluetoothUtil mBlueUtil;
    private BluetoothLeUtils blueUtil;

    /**
     * 连接2.0蓝牙
     */
    public void Bluebind(Context context, Handler handler, String selectName,
                         String selectAddr) {
        this.context = context;
        // The cast throws ClassCastException unless the Context is an Activity; activity is needed
        // later for runOnUiThread.
        activity = (Activity) context;
        this.handler = handler;

        this.selectName = selectName;
        this.selectAddr = selectAddr;
        this.type = TYPE_2_0;
        // The wait dialog created below stays up until a connection failure or a server result
        // dismisses it.
        this.mBlueUtil = BluetoothUtil.instance(context);
        // 显示等待对话框
        progressDialog = WaitDialog.createLoadingDialog(
                context,
                context.getResources().getString(
                        R.string.wait));
        progressDialog.show();
        // 获取qrcode
        getqrcode(selectAddr);
    }

    /**
     * 连接4.0蓝牙
     */
    public void BLEbind(Context context, Handler handler, String selectName,
                        String selectAddr) {

        // Same setup as Bluebind, but selects the LE path.
        this.context = context;
        activity = (Activity) context;
        this.handler = handler;

        this.selectName = selectName;
        this.selectAddr = selectAddr;
        type = TYPE_4_0;
        blueUtil = BluetoothLeUtils.instance(context);

        // 显示等待对话框
        progressDialog = WaitDialog.createLoadingDialog(
                context,
                context.getResources().getString(
                        R.string.wait));
        progressDialog.show();
        // 获取qrcode
        getqrcode(selectAddr);
    }

    /**
     * Only starts the connection. Reading begins from the connection callbacks, once services are
     * discovered (LE) or 500 ms after connecting (classic).
     */
    private void getqrcode(String address) {
        Log.e("readqr", "conndevice():" + address);
        if (type == TYPE_4_0) {
            blueUtil.connectToLe(address, mConnectStateCB);
        } else {
            mBlueUtil.connectToDevices(address, bleDevConnectCB);
        }
    }


    private void readQRCode() {
        Log.e("readqr", "readqrCode()");
        if (type == TYPE_4_0) {
            blueUtil.read(BLEstr.QRCODE_SERVICE_UUID,
                    BLEstr.QRCODE_CHAR_UUID, new ReadCharacteristicCallback() {
                        @Override
                        public void result(byte[] result) {
                            // The bytes are decoded with the platform default charset into the
                            // code string that is sent to the server.
                            selectQRCode = new String(result);
                            Log.e("readqr", selectQRCode);

                            bindToServer(selectQRCode);
                            // After 600 ms the LE link is dropped. bindToServer has already
                            // started its own background task, so disconnecting does not stop the
                            // server request.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    blueUtil.disConnectLe();
                                    Log.e("readqr", "disconnect()");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selectQRCode == null) {
                                                ToastUtil.show(context, R.string.getkeyfail);
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }, 600);
                        }
                    });
        } else {
            mBlueUtil.read(BLEstr.QRCODE_SERVICE_UUID,
                    BLEstr.QRCODE_CHAR_UUID, new ReadCharCallBack() {
                        @Override
                        public void getRsp(byte[] result) {

                        }

                        @Override
                        public void getByteRuselt(byte[] result) {
                            selectQRCode = new String(result);
                            Log.e("readqr", selectQRCode);

                            bindToServer(selectQRCode);
                            // Same disconnect-after-600-ms sequence as the LE branch, but it
                            // closes all classic connections.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBlueUtil.disConnectAllDevices();
                                    Log.e("readqr", "disconnect()");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selectQRCode == null) {
                                                ToastUtil.show(context, R.string.getkeyfail);
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }, 600);
                        }
                    });
        }
    }

    // 绑定设备到服务器
    private void bindToServer(String code) {
        // The request body carries the read code under the key code.
        final HashMap<String, String> dict = new HashMap<String, String>();
        dict.put("code", code);

        new AsyncTask<String, Void, int[]>() {
            @Override
            protected int[] doInBackground(String... params) {
                CSSResult<Integer, String> result = HttpUtils.newInstance(
                        context).newCSSApi().bindDevice(dict);
                Log.e("返回信息",
                        result.getResp() + " " + result.getStatus());
                JSONObject jsonObject;
                // Default state used when the response is not valid JSON or has no state field;
                // together with HTTP 200 it is handled as a successful bind.
                String statestr = "-1";
                try {
                    jsonObject = new JSONObject(result.getResp());
                    if (jsonObject.has("id")) {
                        deviceid = jsonObject.getString("id");
                    }
                    if (jsonObject.has("state")) {
                        statestr = jsonObject.getString("state");
                    }
                    Log.e("readqr", "id:" + deviceid + "      state:" + statestr);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // [0]: HTTP状态码, [1]: 绑定状态
                int[] resultArray = new int[2];
                resultArray[0] = result.getStatus();
                // A non-numeric state string makes Integer.valueOf throw NumberFormatException
                // here.
                resultArray[1] = Integer.valueOf(statestr);
                return resultArray;
            }

            @Override
            protected void onPostExecute(int[] result) {
                // HTTP 200 with state 0 or -1 saves the device and shows bindsucess; state 1 waits
                // 30 s and then shows bindfail; state 2 shows noreg; state 3 shows the hasbeenbind
                // text around the device name; any other state shows nodevice. HTTP status -1
                // shows netwrong, and every other status shows bindfail. Example: status 200 with
                // {"state":"3"} leaves the device unsaved and names it in the toast.
                if (result[0] == 200) {
                    if (result[1] == 0) {
                        progressDialog.dismiss();
                        ToastUtil.show(context, R.string.bindsucess);
                        // substring(7, 13) keeps the six characters at indexes 7 to 12, so
                        // selectName needs at least 13 characters or this throws
                        // StringIndexOutOfBoundsException.
                        savetosp(selectName.substring(7, 13), selectAddr);

                    } else if (result[1] == -1) {
                        progressDialog.dismiss();
                        ToastUtil.show(context, R.string.bindsucess);
                        savetosp(selectName.substring(7, 13), selectAddr);
                    } else if (result[1] == 1) {
                        // For state 1 the wait dialog stays visible for 30 seconds before the
                        // failure toast appears.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.show(context, R.string.bindfail);
                            }
                        }, 30000);
                    } else if (result[1] == 2) {
                        progressDialog.dismiss();
                        ToastUtil.show(context, R.string.noreg);
                    } else if (result[1] == 3) {
                        progressDialog.dismiss();
                        ToastUtil.show(context, context.getResources()
                                .getString(R.string.hasbeenbind)
                                + selectName
                                + context.getResources().getString(
                                R.string.hasbeenbind1));
                    } else {
                        progressDialog.dismiss();
                        ToastUtil.show(context, R.string.nodevice);
                    }
                } else if (result[0] == -1) {
                    progressDialog.dismiss();
                    ToastUtil.show(context, R.string.netwrong);
                } else {
                    progressDialog.dismiss();
                    ToastUtil.show(context, R.string.bindfail);
                }
            }

        }.execute();
    }

    /**
     * LE connection callback: a successful service discovery triggers the code read, and a failed
     * discovery goes through the same failure handling as a failed connect.
     */
    private ConnectLeDeviceStateCallback mConnectStateCB = new ConnectLeDeviceStateCallback() {

        @Override
        public void servicesDiscovered(boolean discoveredSuccess) {
            if (discoveredSuccess) {
                readQRCode();
            } else {
                result(false);
            }
        }

        @Override
        public void result(boolean connectSuccess) {
            // A successful connect only logs here; the read waits for servicesDiscovered.
            if (connectSuccess) {
                Log.e("readqr", "蓝牙连接成功");

            } else {
                Log.e("readqr", "蓝牙连接失败");
                // Posts the failure UI through runOnUiThread so it also works when this callback
                // arrives off the main thread; the dialog closes whether or not a code was read.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectQRCode == null) {
                            ToastUtil.show(context, R.string.getkeyfail);
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Classic connection callback; only connResult acts on its input.
     */
    private BLEDevConnectedResultCB bleDevConnectCB = new BLEDevConnectedResultCB() {
        @Override
        public void getRsp(byte[] value) {

        }

        @Override
        public void getByteRuselt(byte[] value) {

        }

        @Override
        public void connResult(boolean status) {
            if (status) {
                Log.e("readqr", "蓝牙连接成功");
                // Waits 500 ms after a classic connect before reading the code.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readQRCode();
                    }
                }, 500);
            } else {
                Log.e("readqr", "蓝牙连接失败");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectQRCode == null) {
                            ToastUtil.show(context, R.string.getkeyfail);
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Saves the shortened name and the address through SharepreUtils, then sends what = 1 to the
     * caller's Handler as the success signal.
     */
    private void savetosp(String name, String address) {
        SharepreUtils.getInstance(context).setDevName(name);
        SharepreUtils.getInstance(context).setDevAddress(address);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

}

/*
 * Carries the state of one registration submission. SetWZPwdActivity fills the fields and starts a
 * background request, and the handler runs on the main thread once the raw response is stored. The
 * response is Base64-decoded and read as JSON. Status "0" saves the id code, opens
 * RegisterSuccessActivity, and sends a CloseComm command over the card reader's Bluetooth socket
 * before closing it. Any other status shows the server message in a dialog. The context is static,
 * so each create call replaces it for every session.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.util.Base64Util;
import com.fenvero.gnsmrz.util.MiscUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册会话
 */
public final class RegisterSession {

    /**
     * Taken from ReadCardScanActivity.socket only at the moment of closing. In the connected
     * branch that shared field is set to null afterwards.
     */
    private static BluetoothSocket bluetoothSocket;
    static Context appContext;
    String placeholder = "";
    CardInfo cardInfo;
    String rzPass;
    String phone,faceData;
    String response;
    JSONObject cardJson;
    private String status,message;

    ProgressDialog progressDialog;
    

    /**
     * The caller then assigns the remaining fields directly; create sets nothing beyond the shared
     * context.
     */
    public static RegisterSession create(Context context) {
        appContext = context;
        RegisterSession session = new RegisterSession();
        return session;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the
     * constructing thread. SetWZPwdActivity creates the session inside onClick, so messages sent
     * from the request thread are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Boolean b = false;

            // The spinner is dismissed before the message is examined, so it closes for every
            // reply whatever its content.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                b = true;
            } else {
                b = false;
            }
            if (msg.what == 0) {
                // When the socket call fails, SocketClient returns e.toString() as the response.
                // Text containing "Exception" is therefore shown as-is and never Base64-decoded.
                if (response.contains("Exception")) {
                    Toast.makeText(RegisterSession.appContext, "接口报错信息：" + response, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // A reply whose decoded body is {"status":"0","msg":"ok"} sets status to "0" and
                // message to "ok" below.
                byte[] decoded = Base64Util.decode(response);
                String responseText = new String(decoded);
                MiscUtils.logLong("Socket返回数据", responseText);

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("0")){
                	
                	AppSettings.getInstance().preferences.edit().clear();
                	AppSettings.getInstance().putString("identity", cardInfo.idCode);
                	RegisterSession.appContext.startActivity(new Intent(RegisterSession.appContext, RegisterSuccessActivity.class));
                	
                	// 通知读卡器关闭通信并断开蓝牙连接
                	bluetoothSocket = ReadCardScanActivity.socket;
                	// CloseComm is written as raw JSON bytes with no terminator, and the socket is
                	// closed right after the write.
                	JSONObject jsonObject = new JSONObject();
                	try {
        				jsonObject.put("cmd", "CloseComm");
        			} catch (JSONException e1) {
        				e1.printStackTrace();
        			}
            		if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            			try {
            				bluetoothSocket.getOutputStream().write(jsonObject.toString().getBytes());
            				bluetoothSocket.close();
            			} catch (IOException e) {
            				e.printStackTrace();
            			} finally {
            				// Runs even when the write or close throws, so later reads of
            				// ReadCardScanActivity.socket see null.
            				ReadCardScanActivity.socket = null;
            			}
            		} else {
            			// RegisterSuccessActivity has already been started by this point. Only the
            			// Bluetooth close step is skipped.
            			Toast.makeText(RegisterSession.appContext, "蓝牙socket没有连接", Toast.LENGTH_SHORT).show();
            			return;
            		}
                	
                } else {
                	new AlertDialog.Builder(RegisterSession.appContext).setCancelable(false).setTitle("错误提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();                	
                }
            }
        }
    };
}

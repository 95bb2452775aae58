/*
 * Scans a QR code holding a reader's Bluetooth MAC and serial number, then finds that device among
 * the bonded devices or through discovery. It opens an RFCOMM socket, sends a JSON read command
 * and streams the text replies to the handler. The handler joins the chunks in cardData until the
 * "0b0d" marker arrives, then opens ReadCardInfoShowActivity with the joined text. The socket,
 * device, MAC, context and instance are static, so callers outside this activity can send the read
 * result back over the same socket through setReadResult and close the screen with finishInstance.
 * Control runs from the scan result to a dialog, then the device lookup, then ConnectThread, then
 * ReadDataThread, and finally the handler.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.util.AppUtils;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadCardScanActivity extends BaseActivity implements
		View.OnClickListener {
	private Button scanButton;
	/**
	 * Obtained once when the class loads and shared by every instance and by the static helpers.
	 */
	public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Set from the "mac" field of the scanned QR JSON and compared with bonded and discovered
	 * addresses. disconnect sets it to null, which also stops the STATE_ON branch of the receiver
	 * from reconnecting.
	 */
	public static String deviceMac;
	private BluetoothStateBroadcastReceiver receiver;
	/**
	 * True from onCreate or onRestart until onStop. ConnectThread only sends the read command
	 * while it is true, and the STATE_ON branch only reconnects while it is true.
	 */
	Boolean active = false;
	/**
	 * Lets the static sendResponse show its toast without an activity reference.
	 */
	public static Context appContext;
	private TextView resultMsg;
	/**
	 * Built by ConnectThread before it starts ReadDataThread, which writes it to the socket.
	 */
	private JSONObject request;
	public static BluetoothDevice remoteDevice;
	/**
	 * Assigned by ConnectThread and shared with ReadDataThread and sendResponse.
	 */
	public static BluetoothSocket socket;
	private static ReadCardScanActivity instance;
	StringBuilder cardData = new StringBuilder();
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			MiscUtils.logLong("蓝牙结果反馈", "" + msg.obj);

			if (msg.what == 1) {
				showProgress("正在读取身份证信息...");
				if (msg.obj != null
						&& ((String) msg.obj).length() > 0) {
					// The end marker must arrive as a chunk of exactly "0b0d". For example, chunks
					// "abc" then "0b0d" open the info screen with "abc", while a single chunk
					// "abc0b0d" is appended as data.
					if (((String) msg.obj).length() == 4
							&& ((String) msg.obj).equals("0b0d")) {
						String realNameInfoString = cardData.toString();
						MiscUtils.logLong("蓝牙结果反馈完整信息", realNameInfoString);
						dismissProgress();
						openActivityWithExtra(ReadCardInfoShowActivity.class,
								realNameInfoString);
					} else {
						// The handler runs on the main thread, so chunks are appended one at a
						// time in arrival order.
						cardData.append((String) msg.obj);
					}
				} else {
					dismissProgress();
				}
				return;
			} else if (msg.what == 2) {
				String errorInfo = "" + msg.obj;
				showProgress(errorInfo);
				// 创建线程在3秒后关闭进度提示
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								dismissProgress();
							}
						});
					}
				}).start();
				// Sends "responseerror" to the reader. If the failed connect left no connected
				// socket, sendResponse only shows the "socket没有连接" toast.
				sendResponse(false);
				return;
			} else {
				String errorInfo = "" + msg.obj;
				// Status text replaces the progress message and stays until it is dismissed or the
				// progress timeout fires.
				showProgress(errorInfo);
			}
		}
	};

	/**
	 * 
	 * 通过蓝牙发送反馈
	 */
	public static void sendResponse(Boolean type) {
		// The reply is the JSON {"cmd":"responseok"} or {"cmd":"responseerror"}, written as raw
		// bytes in the platform charset with no terminator.
		JSONObject result = new JSONObject();
		try {
			if (type) {
				result.put("cmd", "responseok");
			} else {
				result.put("cmd", "responseerror");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (socket != null && socket.isConnected()) {
			try {
				OutputStream outputStream = socket.getOutputStream();
				if (null != outputStream) {
					outputStream.write(result.toString().getBytes());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(appContext, "socket没有连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 关闭打开的扫码界面
	 */
	public static void finishInstance() {
		// instance points at the most recently created activity, so only that one is finished.
		if (instance != null) {
			instance.finish();
		}
	}

	/**
	 * 告知网证机读卡结果
	 */
	public static void setReadResult(boolean success) {
		sendResponse(success);
	}

	/**
	 * 断开蓝牙
	 */
	public static void disconnect() {
		if (bluetoothAdapter != null) {
			if (remoteDevice != null) {
				try {
					// removeBond is not part of the public API, so it is looked up by reflection.
					// Any failure is ignored so the teardown below still runs.
					Method removeBond = remoteDevice.getClass().getMethod("removeBond");
					removeBond.invoke(remoteDevice);
				} catch (Exception e) {
				}
			}
			// 取消发现蓝牙设备
			bluetoothAdapter.cancelDiscovery();
			// 关闭蓝牙
			if (bluetoothAdapter.isEnabled()) {
				// Turning the adapter off also makes the receiver show its "蓝牙已关闭" toast. The next
				// onStart asks the user to enable Bluetooth again.
				bluetoothAdapter.disable();
			}
			deviceMac = null;
		}
	}

	// 进度条超时
	@Override
	protected final void onProgressTimeout() {
		// Bluetooth is torn down before the dialog appears. The dialog cannot be cancelled, and
		// its button only closes it.
		disconnect();
		new android.support.v7.app.AlertDialog.Builder(ReadCardScanActivity.this).setTitle("提示")
				.setMessage("读卡超时，请重新操作。")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MiscUtils.logLong("扫码", requestCode + "--" + resultCode);
		// Request code 0 is the scanner launched from onClick. Code 3, the enable request from
		// onStart, is not handled here.
		if (requestCode == 0) {
			if (data == null)
				return;
			// 扫描二维码/条码回传
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			// A result_type of 1 carries the decoded text under "result_string" and 2 means
			// decoding failed. Other values are ignored.
			if (bundle.getInt("result_type") == 1) {
				String scanResult = bundle.getString("result_string");// 取出内容
				try {
					// The QR text must be JSON with "mac" and "serialno". Non-JSON text or a
					// missing key throws JSONException, which is only logged. Because deviceMac is
					// assigned first, a code with "mac" but no "serialno" still sets it.
					JSONObject obj = new JSONObject(scanResult);
					deviceMac = obj.getString("mac");
					String serialno = obj.getString("serialno");
					MiscUtils.logLong("扫码", deviceMac + "--" + serialno);
					if (bluetoothAdapter.isEnabled()) {
						new AlertDialog.Builder(activity)
								.setTitle("提醒")
								.setMessage("请将您的身份证放置在网证机读卡区")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Discovery is cancelled and restarted so that
												// ACTION_FOUND broadcasts for unbonded devices begin
												// afresh.
												if (bluetoothAdapter
														.isDiscovering()) {
													bluetoothAdapter
															.cancelDiscovery();
												}
												bluetoothAdapter
														.startDiscovery();
												Message message = new Message();
												message.obj = "蓝牙设备搜索中...";
												message.what = 0;
												handler.sendMessage(message);
												// 获取已经配对的蓝牙设备
												Set<BluetoothDevice> pairedDevices = bluetoothAdapter
														.getBondedDevices();
												// A bonded device with the scanned address is
												// connected at once and discovery stops. Unbonded
												// devices are only connected from the ACTION_FOUND
												// branch of the receiver, which skips bonded ones.
												if (pairedDevices.size() > 0) {
													for (BluetoothDevice device : pairedDevices) {
														MiscUtils
																.logLong(
																		"蓝牙搜索-1",
																		device.getName()
																				+ "------"
																				+ device.getAddress());
														if (device.getAddress()
																.equals(deviceMac)) {
															remoteDevice = bluetoothAdapter
																	.getRemoteDevice(deviceMac);
															new ConnectThread()
																	.start();
															bluetoothAdapter
																	.cancelDiscovery();
														}
													}
												} else {
													String noDevices = "No devices have been paired";
													MiscUtils.logLong("蓝牙搜索",
															noDevices);
												}
											}
										}).show();
					} else {
						// The dialog is stored so the STATE_ON branch of the receiver can dismiss
						// it once Bluetooth turns on. While the adapter is still off, discovery
						// does not start and the bonded set is empty, so the connection is made
						// from that STATE_ON branch.
						alertDialog = new AlertDialog.Builder(activity)
								.setTitle("提醒")
								.setMessage("请开启您的蓝牙设备")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (bluetoothAdapter
														.isDiscovering()) {
													bluetoothAdapter
															.cancelDiscovery();
												}
												bluetoothAdapter
														.startDiscovery();
												Message message = new Message();
												message.obj = "蓝牙设备搜索中...";
												message.what = 0;
												handler.sendMessage(message);
												// 获取已经配对的蓝牙设备
												Set<BluetoothDevice> pairedDevices = bluetoothAdapter
														.getBondedDevices();
												if (pairedDevices.size() > 0) {
													for (BluetoothDevice device : pairedDevices) {
														MiscUtils
																.logLong(
																		"蓝牙搜索-1",
																		device.getName()
																				+ "------"
																				+ device.getAddress());
														if (device.getAddress()
																.equals(deviceMac)) {
															remoteDevice = bluetoothAdapter
																	.getRemoteDevice(deviceMac);
															new ConnectThread()
																	.start();
															bluetoothAdapter
																	.cancelDiscovery();
														}
													}
												} else {
													String noDevices = "No devices have been paired";
													MiscUtils.logLong("蓝牙搜索",
															noDevices);
												}
											}
										}).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (bundle.getInt("result_type") == 2) {
				ToastUtils.showToast(this, "解析二维码失败",
						AppConstants.errorStatus);
			}
		}
	}

	private AlertDialog alertDialog;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Btn_scan:// 跳转到扫描界面扫描
			// The listener is registered before requestPermissions is called. onGranted opens the
			// scanner with request code 0, which onActivityResult handles.
			AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {

				@Override
				public void onGranted() {
					Intent intent = new Intent(activity, CaptureActivity.class);
					activity.startActivityForResult(intent, 0);
				}
			});
			AppUtils.requestPermissions();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards permission results to AppUtils, which decides whether to call onGranted.
		AppUtils.onRequestPermissionsResult(requestCode, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static references let sendResponse toast and let finishInstance close this screen.
		appContext = this;
		instance = this;
		active = true;
		setContentView(R.layout.activity_read_card);
		scanButton = (Button) findViewById(R.id.Btn_scan);
		scanButton.setOnClickListener(this);
		titleText.setText(R.string.wz_register_titlename);
		resultMsg = (TextView) findViewById(R.id.ResultMsg);
		// 注册用以接收消息广播的接收器
		IntentFilter intentFilter = new IntentFilter();
		// The receiver's switch has cases only for state changes, FOUND, ACL connected, ACL
		// disconnected and pairing requests. The remaining actions are received but match no case.
		intentFilter
				.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
		intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		receiver = new BluetoothStateBroadcastReceiver();
		// 为接收器配置intentFilter
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Besides closing the session, this unbonds the reader and turns Bluetooth off.
		disconnect();
		if (receiver != null) {
			// 取消注册
			unregisterReceiver(receiver);
			receiver = null;
		}
		active = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.active = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The enable request uses code 3, which onActivityResult ignores. The follow-up happens in
		// the receiver's STATE_ON branch.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent,3);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.active = false;
	}

	// 接收器
	public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extra is absent for adapter state changes and is only used in the
			// device-specific cases.
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// A missing extra defaults to 0, which matches no case.
				int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_ON:
					Toast.makeText(context, "蓝牙已开启", Toast.LENGTH_SHORT).show();

					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					// Repeats the search only when a MAC has already been scanned and the activity
					// is between start and stop. This completes a scan made while Bluetooth was
					// off.
					if (deviceMac != null && active) {
						if (bluetoothAdapter.isDiscovering()) {
							bluetoothAdapter.cancelDiscovery();
						}
						bluetoothAdapter.startDiscovery();
						Message message = new Message();
						message.obj = "蓝牙设备搜索中...";
						message.what = 0;
						handler.sendMessage(message);
						// 获取已经配对的蓝牙设备
						Set<BluetoothDevice> pairedDevices = bluetoothAdapter
								.getBondedDevices();
						if (pairedDevices.size() > 0) {
							for (BluetoothDevice device1 : pairedDevices) {
								MiscUtils.logLong("蓝牙搜索-1",
										device1.getName() + "------"
												+ device1.getAddress());
								if (device1.getAddress().equals(deviceMac)) {
									remoteDevice = bluetoothAdapter
											.getRemoteDevice(deviceMac);
									new ConnectThread().start();
									bluetoothAdapter.cancelDiscovery();
								}
							}
						} else {
							String noDevices = "No devices have been paired";
							MiscUtils.logLong("蓝牙搜索", noDevices);
						}
					}
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;
				case BluetoothAdapter.STATE_OFF:
					Toast.makeText(context, "蓝牙已关闭", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case BluetoothDevice.ACTION_FOUND:
				// Bonded devices are skipped here because the bonded-device loop already handles
				// them.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					MiscUtils.logLong("蓝牙搜索-2",
							device.getName() + "------" + device.getAddress());
					if (device.getAddress().equals(deviceMac)) {
						remoteDevice = bluetoothAdapter
								.getRemoteDevice(deviceMac);
						new ConnectThread().start();
						bluetoothAdapter.cancelDiscovery();
					}
				}
				break;
			case BluetoothDevice.ACTION_ACL_CONNECTED:
				Toast.makeText(context,
						"蓝牙设备:" + device.getName() + "已链接", Toast.LENGTH_SHORT)
						.show();
				break;
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				Toast.makeText(context,
						"蓝牙设备:" + device.getName() + "断开链接",
						Toast.LENGTH_SHORT).show();

				break;
			case BluetoothDevice.ACTION_PAIRING_REQUEST:
				MiscUtils.logLong("------------权限请求-----------------", "");
			}
		}
	}

	// 连接蓝牙网证机
	private final class ConnectThread extends Thread {
		private ConnectThread() {
		}

		@Override
		public final void run() {
			try {
				Message message = new Message();
				message.obj = "请稍候，正在连接蓝牙网证机:" + deviceMac;
				message.what = 0;
				handler.sendMessage(message);

				try {
					// Tries a socket on the standard Serial Port Profile UUID first. If that
					// fails, it falls back to the hidden createRfcommSocket on channel 1 through
					// reflection. If both fail, the outer catch posts the what=2 message.
					socket = remoteDevice
							.createRfcommSocketToServiceRecord(UUID
									.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("tag-connect-Exception", e.toString());
					try {
						socket = (BluetoothSocket) remoteDevice.getClass()
								.getMethod("createRfcommSocket", int.class)
								.invoke(remoteDevice, 1);
						socket.connect();
					} catch (Exception e2) {
						e2.printStackTrace();
						// Rethrown so the outer catch posts the what=2 failure message.
						throw e2;
					}
				}

				Message message2 = new Message();
				message2.obj = "已经连接上蓝牙网证机！根据设定步骤进行操作！";
				message2.what = 0;
				handler.sendMessage(message2);

				/*
				 * 发送读取身份证命令并开始接收数据
				 */
				if (active) {
					request = new JSONObject();
					try {
						request.put("cmd", "readidcardinfo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (socket != null && socket.isConnected()) {
						new ReadDataThread().start();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, "socket没有连接",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("connect", "", e);
				Message message = new Message();
				message.obj = "连接网证机异常！断开连接重新试一试。";
				message.what = 2;
				handler.sendMessage(message);
			}
			return;
		}
	}

	// 读取数据
	private final class ReadDataThread extends Thread {
		private ReadDataThread() {
		}

		@Override
		public final void run() {
			// Each read returns at most 1024 bytes, and each chunk is decoded separately with the
			// platform charset.
			byte[] buffer = new byte[1024];
			int bytes;
			InputStream input = null;

			try {
				// 首先向蓝牙网证机发送开始读取身份证命令数据
				socket.getOutputStream().write(request.toString().getBytes());
				input = socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null == input) {
				return;
			}
			/*
			 * 接收反馈信息
			 */
			while (true) {
				try {
					if ((bytes = input.read(buffer)) > 0) {
						byte[] chunkBytes = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							chunkBytes[i] = buffer[i];
						}
						String realNameInfoString = new String(chunkBytes);
						// Any chunk containing "CONN:OK" is dropped whole, including other text in
						// the same chunk.
						if (realNameInfoString.contains("CONN:OK")) {
							// 连接成功
						} else {
							Message message = new Message();
							message.obj = realNameInfoString;
							message.what = 1;
							handler.sendMessage(message);

						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// 除错处理，断开连接关闭socket
					try {
						// The input stream is closed before leaving the loop. The socket itself is
						// not closed here.
						input.close();
						input = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
			return;

		}
	}
}

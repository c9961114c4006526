/*
 * Runs the band's Bluetooth LE link as a started service. onStartCommand connects to the address
 * in the intent, onConnectionStateChange starts service discovery, and onServicesDiscovered picks
 * one notifying and one writable characteristic, turns on notifications, saves the address and
 * builds a DataHandler on the write side. Broadcasts from the activities arrive in mReceiver and
 * are handed to that DataHandler, or refused while it is null. Link state goes back out as
 * ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED broadcasts limited to this package. The
 * service writes the "address" preference after a good discovery and blanks it on every close.
 */
package com.lorbenix.lexing;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lorbenix.lexing.activity.GuideActivity;
import com.lorbenix.lexing.activity.MainActivity;
import com.lorbenix.lexing.helper.DataHandler;
import com.lorbenix.lexing.helper.InfoHandler;

import java.util.Arrays;
import java.util.UUID;

/**
 * 手环的蓝牙连接：连接 intent 中 "address" 的设备，按属性找到通知和写入的特征，
 * 收发 DataHandler 的协议帧。
 */
public class BleService extends Service {
	private final static String TAG = "BleService";

	/**
	 * Sent by other parts of the app to drop the link; mReceiver handles it even when not
	 * connected, then reports ACTION_GATT_DISCONNECTED itself.
	 */
	public final static String ACTION_DISCONNECT = "com.lorbenix.lexing.ACTION_DISCONNECT";
	public final static String ACTION_GATT_CONNECTED = "com.lorbenix.lexing.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.lorbenix.lexing.ACTION_GATT_DISCONNECTED";
	/** 标准的客户端特征配置描述符，用于打开通知 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Current connection, or null when idle; a disconnect callback is acted on only when it comes
	 * from this handle.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Address of the latest connect attempt; it reaches the preferences only after discovery finds
	 * both characteristics.
	 */
	private String mAddress;
	/**
	 * Non-null only after a successful discovery; mReceiver treats it as the "connected" flag.
	 */
	private DataHandler dataHandler;
	private SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("Ble_data", Context.MODE_PRIVATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.ACTION_SEND_INFO);
		filter.addAction(MainActivity.ACTION_SEND_HISTORY);
		filter.addAction(GuideActivity.ACTION_HISTORY_SUCCESS);
		filter.addAction(ACTION_DISCONNECT);
		// RECEIVER_NOT_EXPORTED limits these actions to broadcasts from this app; the receiver
		// lives as long as the service and is removed in onDestroy.
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no address, including a null intent, leaves any current link as it is.
		if (intent != null && intent.getStringExtra("address") != null) {
			connect(intent.getStringExtra("address"));
		}
		// Not sticky, so after the process is killed the service is not recreated and no reconnect
		// happens until something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		close();
		super.onDestroy();
	}

	private void connect(String address) {
		// Drops any earlier link first so at most one BluetoothGatt is open; this also blanks the
		// saved address until the new discovery succeeds.
		close();
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mAddress = address;
		// autoConnect false asks for a direct connection; every later step arrives through
		// mGattCallback.
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
	}

	/** 断开连接并清除保存的地址 */
	private void close() {
		// The field is cleared before disconnecting, so a later callback for this handle fails the
		// gatt == mBluetoothGatt check and does not close or broadcast a second time.
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		dataHandler = null;
		// commit() writes synchronously, so anything reading "Ble_data" sees the blank address as
		// soon as close returns.
		sp.edit().putString("address", "").commit();
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Gives false instead of throwing when there is no connection.
		return mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(characteristic);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Discovery follows every connect; setup finishes in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mBluetoothGatt) {
				close();
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED).setPackage(getPackageName()));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattCharacteristic notify = null;
			BluetoothGattCharacteristic write = null;
			// Order matters: across all services, the first characteristic with NOTIFY becomes the
			// notify side and the first with WRITE or WRITE_NO_RESPONSE the write side. One
			// characteristic can fill both roles.
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int properties = c.getProperties();
					if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notify = c;
					}
					if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						write = c;
					}
				}
			}
			// Without both roles the link stays open but dataHandler stays null, so every command
			// broadcast is refused with a log line.
			if (notify == null || write == null) {
				Log.e(TAG, "band characteristics not found");
				return;
			}
			// Notifications need both the local flag and the descriptor write on the device; a
			// characteristic without that descriptor gets only the local flag.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			// The address is saved and CONNECTED sent only once the band has both roles.
			sp.edit().putString("address", mAddress).commit();
			sendBroadcast(new Intent(ACTION_GATT_CONNECTED).setPackage(getPackageName()));
			// The certification frame and then the time frame are the first commands sent on each
			// new connection, through the chosen write characteristic.
			dataHandler = new DataHandler(write, BleService.this);
			dataHandler.setCertification();
			dataHandler.setCurrentTime();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// 帧格式：命令头、长度、7位编码的数据、校验和
			byte[] frame = characteristic.getValue();
			String head = String.format("%02X", frame[0]);
			// The payload skips bytes 0 and 1 and drops the last byte, so a 6-byte frame decodes
			// bytes 2 to 4. A frame shorter than 3 bytes makes copyOfRange throw.
			byte[] data = new DataHandler(null, null).readProtocolDataBytes(Arrays.copyOfRange(frame, 2, frame.length - 1));
			// Incoming frames are only decoded and logged, keyed by the head byte as two uppercase
			// hex digits, for example 0xE0 gives "E0".
			Log.i(TAG, head + ": " + InfoHandler.getInfoFromBle(head, data));
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_DISCONNECT.equals(action)) {
				close();
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED).setPackage(getPackageName()));
			} else if (dataHandler == null) {
				Log.e(TAG, "band not connected: " + action);
			} else if (MainActivity.ACTION_SEND_INFO.equals(action)) {
				// Missing extras are sent as 0.
				dataHandler.sendInfo(intent.getIntExtra("height", 0), intent.getIntExtra("weight", 0),
						intent.getIntExtra("gender", 0), intent.getIntExtra("age", 0));
			} else if (MainActivity.ACTION_SEND_HISTORY.equals(action)) {
				dataHandler.setHistoryNotify();
			} else {
				// Only GuideActivity.ACTION_HISTORY_SUCCESS can reach this branch, since the
				// filter admits just four actions.
				dataHandler.sendHistorySuccess();
			}
		}
	};
}

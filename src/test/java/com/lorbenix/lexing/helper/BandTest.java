/*
 * Robolectric tests of the band link over BLE. GuideActivity opens DeviceControlActivity, which
 * scans and picks a shadow device; the BleService started from its intent then opens the GATT
 * connection. The test wraps the app's GATT callback so that connection and discovery events still
 * reach the app, while every characteristic write is recorded as hex. Band frames are built with
 * the app's own DataHandler encoding and handed straight to the app's callback. Messages for the
 * Unity bridge are read back from the "UnityPlayer" log tag; they are expected only while
 * Constant.SYSTEM_PROPERTY is set, and tearDown clears that property.
 */
package com.lorbenix.lexing.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbenix.lexing.BleService;
import com.lorbenix.lexing.Constant;
import com.lorbenix.lexing.R;
import com.lorbenix.lexing.activity.DeviceControlActivity;
import com.lorbenix.lexing.activity.GuideActivity;
import com.lorbenix.lexing.activity.MainActivity;
import com.lorbenix.lexing.utils.CertificationUtil;
import com.lorbenix.lexing.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
	/**
	 * MAC address of the shadow band; after link it must be the stored "address".
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Hex text of every frame the app writes, in write order, filled by the wrapping callback.
	 */
	private final List<String> written = new ArrayList<String>();
	private GuideActivity guide;
	private DeviceControlActivity control;
	private BluetoothGatt gatt;
	/**
	 * The app's own callback, kept so that band notifications can be delivered to it directly.
	 */
	private BluetoothGattCallback callback;
	private BluetoothGattCharacteristic notify;

	@Before
	public void setUp() {
		// Without the BLE feature and an enabled adapter, DeviceControlActivity finishes at once,
		// as linkNeedsBleAndAnAdapter shows.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	/** The user links a band: btn_link, scan, tap the band; the band answers as connected. */
	private void link() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice band = adapter.getRemoteDevice(ADDRESS);
		shadowOf(band).setName("Band");
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(band, null, -50, 0));
		guide.findViewById(R.id.btn_link).performClick();
		control = Robolectric.buildActivity(DeviceControlActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		control.findViewById(R.id.btn_scan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = (ListView) control.findViewById(R.id.devices);
		// Robolectric's ListView has no child rows until populateItems runs, and it runs again
		// after the click so the selected marker can be read.
		shadowOf(devices).populateItems();
		assertEquals("Band", ((TextView) devices.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
		shadowOf(devices).performItemClick(0);
		shadowOf(devices).populateItems();
		assertTrue(devices.getChildAt(0).findViewById(R.id.icon_yuandian).isSelected());
		// The item click starts BleService. Starting it from that intent opens the connection that
		// becomes the first GATT recorded for the device.
		Robolectric.buildService(BleService.class, shadowOf(control).getNextStartedService()).create().startCommand(0, 1);
		gatt = shadowOf(band).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
		notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		callback = shadowOf(gatt).getGattCallback();
		// Writes are recorded but not passed on to the app's callback, so the app never receives
		// write confirmations in these tests.
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				callback.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				callback.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(StringUtils.byte2HexStr(c.getValue()));
			}
		});
		// Reports the band as connected; idling then runs the steps the app posts, including the
		// two startup writes.
		shadowOf(gatt).notifyConnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A frame laid out as DataHandler.writeByte lays out its own: head, length, 7-bit payload, checksum. */
	static byte[] frame(int head, int... payload) {
		// Example: frame(h, 0xFF) encodes 0xFF as 0x7F,0x01, giving h,0x03,0x7F,0x01 and then the
		// checksum byte, so frame[1] is frame.length - 2 = 3.
		byte[] data = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			data[i] = (byte) payload[i];
		}
		byte[] encoded = new DataHandler(null, null).writeProtocolDataBytes(data);
		byte[] frame = new byte[encoded.length + 3];
		frame[0] = (byte) head;
		frame[1] = (byte) (encoded.length + 1);
		System.arraycopy(encoded, 0, frame, 2, encoded.length);
		new DataHandler(null, null).fillCheckSumByte(frame);
		return frame;
	}

	private void bandSends(int head, int... payload) {
		notify.setValue(frame(head, payload));
		// Skips the wrapper and calls the app's callback as if the band had notified.
		callback.onCharacteristicChanged(gatt, notify);
	}

	private static String hex(int head, int... payload) {
		return StringUtils.byte2HexStr(frame(head, payload));
	}

	private String lastWritten() {
		return written.get(written.size() - 1);
	}

	private static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private String prefsAddress() {
		return app.getSharedPreferences("Ble_data", 0).getString("address", null);
	}

	@Test
	public void linkConnectsAndSendsCertificationAndTime() {
		link();
		assertEquals(app.getString(R.string.connected), ((TextView) control.findViewById(R.id.status)).getText().toString());
		assertEquals(ADDRESS, prefsAddress());
		// Link produces exactly two writes. The first must equal frame(0xE0, 0x01); the second is
		// checked only by its first two bytes.
		assertEquals(2, written.size());
		assertEquals(hex(0xE0, 0x01), written.get(0));
		assertTrue(written.get(1), written.get(1).startsWith("84 0B"));
	}

	@Test
	public void historyNeedsABandThenRequestsAndParsesTheBandsFrames() {
		// Before any band is linked, the history button only shows the connect prompt.
		guide.findViewById(R.id.btn_history_unity).performClick();
		assertEquals("请先连接蓝牙设备", ShadowToast.getTextOfLatestToast());
		link();
		guide.findViewById(R.id.btn_history_unity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hex(0x90, 0x01), lastWritten());

		// Byte pairs read little-endian: 0xE8,0x07 is 0x07E8 = 2024 and 0x10,0x01 is 0x0110 = 272,
		// while the single bytes 5 to 9 pass through as they are.
		assertEquals("2024|5|6|7|8|9|272", InfoHandler.getInfoFromBle("90", new byte[] { (byte) 0x81, (byte) 0xE8, 0x07, 5, 6, 7, 8, 9, 0x10, 0x01 }));
		System.setProperty(Constant.SYSTEM_PROPERTY, "true");
		bandSends(0x90, 0x81, 0xE8, 0x07, 5, 6, 7, 8, 9, 0x10, 0x01);
		// The first payload bytes 0x81, 0x82, 0x83 and 0x80 produce the start, time, end and null
		// messages in that order.
		bandSends(0x90, 0x82, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0);
		bandSends(0x90, 0x83, 3, 3);
		bandSends(0x90, 0x80, 0, 0);
		assertEquals(Arrays.asList("Main Camera.returnHistoryStart(272)", "Main Camera.returnHistoryTime(1|2|3|4|6)",
				"Main Camera.returnHistoryEnd(0)", "Main Camera.returnHistoryNull(0)"), unityMessages());
	}

	@Test
	public void historySuccessAndProfileReachTheBand() {
		link();
		guide.findViewById(R.id.btn_notify_success).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hex(0x90, 0x02, 0x01), lastWritten());

		Intent info = new Intent(MainActivity.ACTION_SEND_INFO);
		info.putExtra("height", 300).putExtra("weight", 65).putExtra("gender", 1).putExtra("age", 30);
		app.sendBroadcast(info);
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast reaches the band as one frame: 0x01, then height 300 as 0x2C,0x01, weight
		// 65 as 65,0, gender 1 and age 30 as 30,0.
		assertEquals(hex(0xB0, 0x01, 0x2C, 0x01, 65, 0, 1, 30, 0), lastWritten());
	}

	@Test
	public void clearPhotoCacheDisconnectsTheBand() throws Exception {
		// Clicking with no band linked must not fail; the effects are checked after the second
		// click.
		guide.findViewById(R.id.btn_clear_chche).performClick();
		link();
		// Fills both the disc cache and the memory cache, so the click can be seen to empty both.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://www.avatar-host.example/upload/main/0.jpg");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		ImageLoader.getInstance().getMemoryCache().put("avatar", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		guide.findViewById(R.id.btn_clear_chche).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cached.exists());
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		assertTrue(shadowOf(gatt).isClosed());
		// The address is reset to "", not removed.
		assertEquals("", prefsAddress());
		assertEquals(app.getString(R.string.disconnected), ((TextView) control.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void bandDataFramesAreRead() {
		link();
		System.setProperty(Constant.SYSTEM_PROPERTY, "true");
		// One frame yields two messages: first 300, read from 0x2C,0x01, then 300 together with
		// 10, read from 10,0.
		bandSends(0x81, 0x81, 0x2C, 0x01, 10, 0);
		assertEquals(Arrays.asList("Main Camera.returnCurrentData(300|)", "Main Camera.returnCurrentData(300|10|)"), unityMessages());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped to capture printed user info and restored in finally, so output is
		// not lost even if a call throws.
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			bandSends(0xE0, 0x81, 2);
			bandSends(0xB0, 0x81, 175, 0, 65, 0, 1, 30, 0);
			CertificationUtil.getUserInfo();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("身高:175,体重:65,性别:1,年龄:30"));
		assertTrue(out.toString(), out.toString().contains("身高:195,体重:180,性别:0,年龄:11"));
	}

	@Test
	public void bandDisconnectClearsTheAddress() {
		link();
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", prefsAddress());
		assertEquals(app.getString(R.string.disconnected), ((TextView) control.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void linkNeedsBleAndAnAdapter() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertTrue(Robolectric.buildActivity(DeviceControlActivity.class).setup().get().isFinishing());
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// A device with BLE but no Bluetooth support fails with a different toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertTrue(Robolectric.buildActivity(DeviceControlActivity.class).setup().get().isFinishing());
		assertEquals(app.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void framingRules() {
		DataHandler handler = new DataHandler(null, null);
		// 7-bit packing: the 8 bits of 0xFF become the low 7 bits 0x7F plus the remaining bit
		// 0x01, and six bytes (48 bits) need ceil(48/7) = 7 groups.
		assertArrayEquals(new byte[] { 0x7F, 0x01 }, handler.writeProtocolDataBytes(new byte[] { (byte) 0xFF }));
		byte[] data = { 0x01, (byte) 0xB4, 0x00, 0x41, 0x7F, (byte) 0x80 };
		assertEquals(7, handler.writeProtocolDataBytes(data).length);
		assertArrayEquals(data, handler.readProtocolDataBytes(handler.writeProtocolDataBytes(data)));
		byte[] frame = frame(0x90, 0x02, 0x01);
		// frame[1] counts every byte after itself.
		assertEquals(frame.length - 2, frame[1]);
		assertTrue(handler.isCheckSumValid(frame));
		// Changing any payload byte makes the checksum fail.
		frame[2]++;
		assertFalse(handler.isCheckSumValid(frame));
	}

	@Test
	public void infoHandlerBranches() {
		// After the 0x81 marker, 1,2 gives 0x0201 = 513 and 3,4 gives 0x0403 = 1027. With 0x01 as
		// the first byte the result is "".
		assertEquals("513|1027|", InfoHandler.getInfoFromBle("81", new byte[] { (byte) 0x81, 1, 2, 3, 4 }));
		assertEquals("", InfoHandler.getInfoFromBle("81", new byte[] { 0x01, 1, 2 }));
		// Markers 0x80 and 0x83 return the same two bytes in opposite order.
		assertEquals("4|9", InfoHandler.getInfoFromBle("90", new byte[] { (byte) 0x80, 4, 9 }));
		assertEquals("9|4", InfoHandler.getInfoFromBle("90", new byte[] { (byte) 0x83, 9, 4 }));
		assertEquals("", InfoHandler.getInfoFromBle("E0", new byte[] { (byte) 0x81, 2 }));
		// The property is unset here, so parsing alone sends nothing to Unity.
		assertTrue(unityMessages().isEmpty());
	}

	@After
	public void tearDown() {
		System.clearProperty(Constant.SYSTEM_PROPERTY);
	}
}

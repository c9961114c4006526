/*
 * Builds command frames for a Bluetooth LE device and writes them through the held characteristic
 * and service. Each command method assembles a small payload whose first byte is a subcommand,
 * then hands it with a head byte to writeByte. writeByte spreads the payload over 7-bit bytes,
 * adds the head and a length byte, appends a checksum and calls writeCharacteristic.
 * readProtocolDataBytes undoes the 7-bit spreading for received data. Multi-byte values are always
 * sent low byte first.
 */
package com.lorbenix.lexing.helper;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lorbenix.lexing.BleService;
import com.lorbenix.lexing.utils.StringUtils;

import java.util.Calendar;

public class DataHandler {
	private BluetoothGattCharacteristic gattCharacteristic;
	private BleService bluetoothLeService;

	public DataHandler(BluetoothGattCharacteristic gattCharacteristic,
			BleService bluetoothLeService) {
		this.gattCharacteristic = gattCharacteristic;
		this.bluetoothLeService = bluetoothLeService;
	}

	/**
	 * Only the low 16 bits of time are sent, so 300 (0x12C) goes out as 0x2C then 0x01.
	 */
	public boolean setTimeNotify(int time) {
		byte h = (byte) 0x82;
		byte time_L = (byte) (time & 0xFF);
		byte time_H = (byte) ((time >> 8) & 0xFF);
		byte[] b = { 0x01, time_L, time_H };
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}

	public boolean setHistoryNotify() {
		byte h = (byte) 0x90;
		byte[] b = { 0x01 };
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}

	public boolean setCertification() {
		byte h = (byte) 0xE0;
		byte[] b = { 0x01 };
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}

	public boolean sendInfo(int height, int weight, int sex, int age) {
		byte h = (byte) 0xB0;
		byte height_L = (byte) (height & 0xFF);
		byte height_H = (byte) ((height >> 8) & 0xFF);
		byte weight_L = (byte) (weight & 0xFF);
		byte weight_H = (byte) ((weight >> 8) & 0xFF);
		byte sex_b = (byte) (sex);
		byte age_b = (byte) (age & 0xFF);
		// Eight payload bytes pack into (64+6)/7 = 10 seven-bit bytes, giving a 13-byte frame.
		byte[] b = { 0x01, height_L, height_H, weight_L, weight_H, sex_b, age_b, 0x00};
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}
	
	/**
	 * Same head as setHistoryNotify; subcommand 0x02 carries a status byte, 0x01 here and 0x00 in
	 * sendHistoryFail.
	 */
	public boolean sendHistorySuccess(){
		byte h = (byte) 0x90;
		byte[] b = { 0x02, 0x01 };
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}
	
	public boolean sendHistoryFail(){
		byte h = (byte) 0x90;
		byte[] b = { 0x02, 0x00 };
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}

	/**
	 * Masks away sign extension, so -1 becomes 65535.
	 */
	int toUnsigned(short s) {
		return s & 0xffff;
	}

	/**
	 * 同步手机的当前时间到手环
	 * 
	 */
	public boolean setCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January is sent as 1.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentSecond = calendar.get(Calendar.SECOND);
		// 开始拼装
		byte h = (byte) 0x84;
		byte year_l = (byte) (currentYear & 0xFF);
		byte year_h = (byte) ((currentYear >> 8) & 0xFF);
		byte month_b = (byte) (currentMonth & 0xFF);
		byte day_b = (byte) (currentDay & 0xFF);
		byte hour_b = (byte) (currentHour & 0xFF);
		byte minute_b = (byte) (currentMinute & 0xFF);
		byte second_b = (byte) (currentSecond & 0xFF);
		byte[] b = { 0x01, year_l, year_h, month_b, day_b, hour_b, minute_b,
				second_b };
		return writeByte(h, b, gattCharacteristic, bluetoothLeService);
	}

	/**
	 * 写出字节
	 */
	private boolean writeByte(byte head, byte[] dataBytes,
			BluetoothGattCharacteristic gattCharacteristic,
			BleService bluetoothLeService) {
		byte[] byte_dest = writeProtocolDataBytes(dataBytes);
		String value = StringUtils.byte2HexStr(byte_dest);
		System.out.println("得到的十六进制的数据位:" + value);
		// The frame is head, length, packed data, checksum: a 3-byte payload packs into 4 bytes,
		// so the array is 7 long and the length byte is 5, counting data and checksum but not head
		// or length.
		byte[] byte_send = new byte[byte_dest.length + 3];
		byte_send[0] = head;
		byte_send[1] = (byte) (byte_dest.length + 1);
		for (int i = 2; i < byte_dest.length + 2; i++) {
			byte_send[i] = byte_dest[i - 2];
		}

		// Must run after every other byte is in place, since the checksum is computed from all of
		// them.
		fillCheckSumByte(byte_send);
		// The finished frame is checked again and is only sent if the check passes; otherwise an
		// unchecked exception reaches the caller.
		boolean bool = isCheckSumValid(byte_send);
		if (!bool) {
			throw new RuntimeException("校验失败");
		}
		gattCharacteristic.setValue(byte_send);
		boolean flag = bluetoothLeService
				.writeCharacteristic(gattCharacteristic);
		Log.d("DataHandler", flag + "  ");
		return flag;
	}

	/**
	 * 将8位数据拆成每字节7位的协议数据
	 */
	byte[] writeProtocolDataBytes(byte[] s) {
		int n = 0;
		int srcLength = s.length;
		// Rounds the bit count up to whole 7-bit bytes: 3 input bytes are 24 bits and (24+6)/7
		// gives 4. Bits are taken lowest first into bits 0-6 of each output byte, so every output
		// byte has its top bit clear and unused tail bits stay zero.
		int byte7Byte = (srcLength * 8 + 7 - 1) / 7;
		byte[] d = new byte[byte7Byte];
		int n7 = 0;
		for (int i = 0; i < srcLength; i++) {
			for (int j = 0; j < 8; j++) {
				int src_mid_bit = (s[i] >> j) & 1;
				d[n] |= (src_mid_bit << n7);
				n7++;
				if (7 == n7) {
					n7 = 0;
					n++;
				}
			}
		}
		return d;
	}

	/**
	 * 将每字节7位的协议数据还原成8位数据
	 */
	public byte[] readProtocolDataBytes(byte[] s) {
		int n = 0;
		int srcLength = s.length;
		// Keeps only whole 8-bit bytes: 4 received bytes hold 28 bits and (4*7)/8 gives 3,
		// dropping the 4 padding bits. d has srcLength slots, which always suffices since fewer
		// bytes come out than went in.
		int byte7CmdCalculate = (srcLength * 7) / 8;
		byte[] d = new byte[srcLength];
		int n8 = 0;
		for (int i = 0; i < srcLength; i++) {
			for (int j = 0; j < 7; j++) {
				int cmd_mid = (s[i] >> j) & 1;
				d[n] |= (cmd_mid << n8);
				n8++;
				if (8 == n8) {
					n8 = 0;
					n++;
				}
			}
		}
		byte[] rt = new byte[byte7CmdCalculate];
		System.arraycopy(d, 0, rt, 0, byte7CmdCalculate);
		return rt;
	}

	/**
	 * Spaces are removed first, so "0A 1B" gives {0x0A, 0x1B}. With an odd length nothing is
	 * parsed and a zero-filled array of half the length, rounded down, is returned; a non-hex pair
	 * makes parseInt throw NumberFormatException.
	 */
	public byte[] hexToByte(String str) {
		String sb1 = str.replace(" ", "");
		byte[] byte_send = new byte[sb1.length() / 2];
		for (int i = 0; i < sb1.length(); i += 2) {
			if (sb1.length() % 2 == 0) {
				String sbString = sb1.substring(i, i + 2);
				System.out.println("sbString" + sbString);
				int a = Integer.parseInt(sbString, 16);
				byte_send[i / 2] = (byte) a;
			} else {
				System.out.println("您输入的数据格式错误");
			}
		}
		return byte_send;
	}

	// 最后一个字节填入校验和
	void fillCheckSumByte(byte[] buf) {
		byte sum = 0x00;
		for (int i = 0; i < buf.length - 1; i++) {
			sum += buf[i];
		}
		// Negating the sum and keeping 7 bits makes the total of all bytes a multiple of 128: if
		// the other bytes sum to 0x45, the checksum is 0x3B, and 0x45 + 0x3B = 0x80.
		sum = (byte) ((~sum + 1) & 0x007F);
		buf[buf.length - 1] = sum;
	}

	boolean isCheckSumValid(byte[] rcvBuff) {
		boolean bRet = false;
		byte sum = rcvBuff[0];
		for (int i = 1; i < rcvBuff.length; i++) {
			if (rcvBuff[i] >= 0x80) {
				return bRet;
			}
			sum += rcvBuff[i];
		}
		// Only the low 7 bits count, matching fillCheckSumByte, so bytes adding up to 0x80 give
		// zero here.
		sum = (byte) (sum & 0x007F);
		if (sum == 0) {
			bRet = true;
		}
		return bRet;
	}

}

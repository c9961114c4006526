/*
 * Turns a decoded device payload into a '|'-separated string, choosing the layout from the head
 * string and the subcommand in info[0]. Two-byte fields are read low byte first, and every field
 * is read as unsigned. When Constant.getEnviroment() is true, some results are also pushed to the
 * Unity object "Main Camera" under a method name per message type. Unmatched heads or subcommands,
 * and the E0 and B0 replies, return an empty string.
 */
package com.lorbenix.lexing.helper;

import android.util.Log;

import com.lorbenix.lexing.Constant;
import com.unity3d.player.UnityPlayer;

public class InfoHandler {
	/**
	 * 
	 * @param com
	 *            命令头
	 * @param info
	 *            数据位
	 */
	public static String getInfoFromBle(String com, byte[] info) {
		String result = "";
		// info[0] is read before the head is checked, so an empty array throws even for unknown
		// heads.
		byte order = info[0];
		if ("81".equals(com)) {
			switch (order) {
			case (byte) 0x81:
				// Walks value pairs from index 1, so {0x81, 0x10, 0x00, 0x20, 0x00} returns
				// "16|32|". Unity is messaged after each pair with the text gathered so far, so it
				// receives "16|" and then "16|32|".
				for (int i = 1; i < info.length; i += 2) {
					byte[] num = new byte[2];
					num[0] = info[i];
					num[1] = info[i + 1];
					String data = byte2Int2String(num);
					result += data + "|";

					if (Constant.getEnviroment()) {
						UnityPlayer.UnitySendMessage("Main Camera",
								"returnCurrentData", result);
					}
				}
				break;
			default:
				break;
			}
		} else if ("90".equals(com)) {
			switch (order) {
			case (byte) 0x80: // 0x80 空历史数据
				int lastIndex = info[1] & 0xFF;
				int totalIndex = info[2] & 0xFF;
				result += lastIndex + "|" + totalIndex;
				Log.e("history", "空历史数据" + result);
				if (Constant.getEnviroment()) {
					UnityPlayer.UnitySendMessage("Main Camera",
							"returnHistoryNull", "0");
				}
				break;
			case (byte) 0x81:// 0x81 起始历史数据
				// The full start record is returned and logged, but only the value from bytes 8-9
				// is passed to Unity.
				int startYear = (info[2] & 0xFF) << 8 | info[1] & 0xFF;
				int startMonth = info[3] & 0xFF;
				int startDay = info[4] & 0xFF;
				int startHour = info[5] & 0xFF;
				int startMinute = info[6] & 0xFF;
				int startSecond = info[7] & 0xFF;
				int price = (info[9] & 0xFF) << 8 | info[8] & 0xFF;
				result += startYear + "|" + startMonth + "|" + startDay + "|"
						+ startHour + "|" + startMinute + "|" + startSecond
						+ "|" + price;
				Log.e("history", "起始历史数据" + result);
				if (Constant.getEnviroment()) {
					UnityPlayer.UnitySendMessage("Main Camera",
							"returnHistoryStart", String.valueOf(price));
				}
				break;
			case (byte) 0x82:// 0x82 当前的历史数据
				int distensor10s = (info[2] & 0xFF) << 8 | info[1] & 0xFF;
				int steps = (info[4] & 0xFF) << 8 | info[3] & 0xFF;
				int kal = (info[6] & 0xFF) << 8 | info[5] & 0xFF;
				int dis = (info[8] & 0xFF) << 8 | info[7] & 0xFF;
				int step = (info[10] & 0xFF) << 8 | info[9] & 0xFF;
				int singleTime = (info[12] & 0xFF) << 8 | info[11] & 0xFF;
				result += distensor10s + "|" + steps + "|" + kal + "|" + dis
						+ "|" + singleTime;
				Log.e("history", "当前的历史数据" + result);
				if (Constant.getEnviroment()) {
					UnityPlayer.UnitySendMessage("Main Camera",
							"returnHistoryTime", result);
				}
				break;
			case (byte) 0x83:// 0x83 结束历史数据
				int totalIndex2 = info[1] & 0xFF;
				int lastIndex2 = info[2] & 0xFF;
				result += totalIndex2 + "|" + lastIndex2;
				Log.e("history", "结束历史数据" + result);
				if (Constant.getEnviroment()) {
					UnityPlayer.UnitySendMessage("Main Camera",
							"returnHistoryEnd", "0");
				}
			default:
				break;
			}
		} else if ("E0".equals(com)) {
			switch (order) {
			case (byte) 0x81:
				int deviceModel = info[1] & 0xFF;
				break;
			}
		} else if ("B0".equals(com)) {
			switch (order) {
			case (byte)0x81:
				int height= (info[2] & 0xFF) << 8 | info[1] & 0xFF;
				int weight= (info[4] & 0xFF) << 8 | info[3] & 0xFF;
				int sex= info[5] & 0xFF;
				int age= info[6] & 0xFF;
				int unit= info[7] & 0xFF;
				System.out.println("解析出来的数据为:"+"身高:"+height+",体重:"+weight+",性别:"+sex+",年龄:"+age+",测量单位"+unit);
				break;
			}
		}
		return result;
	}

	/**
	 * Shift counts on an int use only their low five bits, so a fifth input byte would OR into the
	 * lowest byte again.
	 */
	public static String byte2Int2String(byte[] b) {
		int result = 0;
		for (int i = 0; i < b.length; i++) {
			// Low byte first, like the other two-byte fields: {0x01, 0x02} gives "513".
			result |= (b[i] & 0xff) << (8 * i);
		}
		return String.valueOf(result);
	}
}

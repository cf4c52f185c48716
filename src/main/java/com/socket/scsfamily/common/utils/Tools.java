/*
 * Provides static helpers used across the app: byte-array handling (stripping a big-endian UTF-16
 * mark, reversing, comparing), text and scroll measurement through Paint and ScrollView, string
 * validators for numeric IDs, byte lengths, domains, IPs and passwords, network and Wi-Fi status
 * checks through system services, and deep copying by serialization. The methods are independent
 * calls. The only shared state is the static netSettingDialog reference. Several numeric
 * validators treat null or empty input as valid, so a caller that needs a value present must check
 * that separately.
 */
package com.socket.scsfamily.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ScrollView;

import com.socket.scsfamily.ApplicationEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is final and has a private constructor, so it is used only through its static methods.
 */
public final class Tools {

	/**
	 * Held statically so cancelNetSettingDialog can dismiss it and set it back to null.
	 */
	private static AlertDialog netSettingDialog;

	private Tools() {
	}
	
	public static int getResourcesID(Resources res,String defType,String name){
		// Resources.getIdentifier returns 0 when no resource of that type and name exists, so
		// callers should treat 0 as not found.
		return res.getIdentifier(name, defType, GlobalUtil.getApplicationPackageName(null));
	}

	public static byte[] removeUTF16Header(byte[] utf16_data) {
		byte[] newData = utf16_data;

		// Inputs shorter than 4 bytes, and inputs without the mark, come back as the same array
		// instance, not a copy.
		if (utf16_data == null || utf16_data.length < 4) {
			return newData;
		}

		// Only the big-endian mark FE FF is removed; a little-endian FF FE prefix is kept.
		// Example: {FE, FF, 00, 41} gives {00, 41}.
		if (utf16_data[0] == (byte) 0xFE && utf16_data[1] == (byte) 0xFF) {
			newData = new byte[utf16_data.length - 2];
			for (int i = 0; i < newData.length; i++) {
				newData[i] = utf16_data[i + 2];
			}
		}
		return newData;

	}

	public static byte[] reverseByteArray(byte[] arr) {
		byte[] newArr;

		// Null, empty and one-byte arrays are returned as the same reference; longer arrays get a
		// new reversed copy, e.g. {1, 2, 3} gives {3, 2, 1}.
		if (arr == null || arr.length == 0 || arr.length == 1) {
			newArr = arr;
		} else {
			newArr = new byte[arr.length];
			for (int i = 0; i < newArr.length; i++) {
				newArr[i] = arr[arr.length - i - 1];
			}
		}
		return newArr;
	}

	public static boolean isContained(int[] container, int value) {
		if (container == null || container.length <= 0) {
			return false;
		}
		for (int i = 0; i < container.length; i++) {
			if (container[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMathed(byte[] b1, byte[] b2) {
		boolean valid = true;

		// The same reference, including both null, counts as a match; one null never does;
		// otherwise lengths must be equal and every byte must match.
		if (b1 == b2) {
			valid = true;
		} else if (b1 == null || b2 == null) {
			valid = false;
		} else if (b1.length == b2.length) {
			for (int i = 0; i < b1.length; i++) {
				if (b1[i] != b2[i]) {
					valid = false;
					break;
				}
			}
		} else {
			valid = false;
		}
		return valid;
	}

	public static int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative above the baseline, so descent minus ascent is the full line height,
		// rounded up; for example, ascent -9.3 and descent 2.4 give 11.7, which becomes 12.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static int getMaxScrollY(ScrollView scrollView) {

		int tmpY = scrollView.getScrollY();

		// ScrollView clamps scrollTo to its scrollable range, so asking for 10000 lands on the
		// real bottom. A range longer than 10000 reports 10000. The original position is restored
		// afterwards.
		scrollView.scrollTo(scrollView.getScrollX(), 10000);

		int maxY = scrollView.getScrollY();

		scrollView.scrollTo(scrollView.getScrollX(), tmpY);

		return maxY;
	}

	/**
	 * 隨機產生一個控件的ID
	 * 
	 * @return 控件ID
	 */
	public static int generateControlID() {
		Random random = new Random();
		// nextInt(10000) yields 0 to 9999; mapping 0 to 1 keeps the result inside the 1 to 9999
		// range that validateControlID accepts.
		int randomNum = random.nextInt(10000);
		if (randomNum == 0) {
			randomNum = 1;
		}
		return randomNum;
	}

	/**
	 * 校驗input string是否介於min和max之間
	 * 
	 * @param strNum
	 *            需要校驗的字符串
	 * @param min
	 *            最小值
	 * @param max
	 *            最大值
	 * @param isNull
	 *            是否容許字符串用null或空字符串
	 * @return 如果strNum為null，根據參數isNull決定是否合法
	 */
	public static boolean validateNumber(String strNum, long min, long max,
			boolean isNull) {
		boolean result = false;
		/* 判断strNum是否为null */
		if (strNum == null || "".equals(strNum.trim())) {
			result = isNull ? true : false;
			return result;
		}
		/* 开始判断strNum是否在[min,max]之间 */
		try {
			// Only the empty check trims; parsing uses the raw string, so " 5" throws and is
			// rejected. Example: "15" with min 1 and max 10 gives false.
			long num = Long.parseLong(strNum);
			if (num >= min && num <= max) {
				result = true;
			} else {
				result = false;
			}
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	public static boolean validatePhoneNum(String strNum, int limitLen,
			boolean isNull) {
		boolean result = false;
		if (strNum == null || "".equals(strNum.trim())) {
			result = isNull ? true : false;
			return result;
		}
		// 校驗是否為數字
		if (strNum.length() <= limitLen) {
			for (int i = 0; i < strNum.length(); i++) {
				char c = strNum.charAt(i);
				if (c < '0' || c > '9') {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 檢查control ID是否合法，合法範圍為1~9999
	 * 
	 * @param strControlID
	 * @return
	 */
	public static boolean validateControlID(String strControlID) {
		boolean valid = false;

		// Unlike most validators here, null or empty gives false, and the accepted range is 1 to
		// 9999.
		if (strControlID == null || "".equals(strControlID)) {
			return valid;
		}

		try {
			int controlID = Integer.parseInt(strControlID);
			if (controlID > 0 && controlID < 10000) {
				valid = true;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}
	
	/**
	 * 控制设备时 校验ID
	 * @param strDeveiceID
	 * @return
	 */
	public static boolean validateMusicID(String strDeveiceID) {
		boolean valid = true;

		// Null or empty passes; otherwise the value must parse as an int between 1 and 65535.
		if (strDeveiceID == null || "".equals(strDeveiceID)) {
			return valid;
		}

		try {
			int deviceID = Integer.parseInt(strDeveiceID);
			if (deviceID < 1 || deviceID > 65535) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}
	/**
	 * 校验布防间隔时间
	 * @param strTime
	 * @return
	 */
	public static boolean validpolicetime(String strTime) {
		boolean valid = true;

		// Null or empty passes; otherwise the value must lie between 0 and 127 inclusive.
		if (strTime == null || "".equals(strTime)) {
			return valid;
		}

		try {
			int time = Integer.parseInt(strTime);
			if (time < 0 || time > 127) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}
	public static boolean validatenewairnameID(String newairnameID) {
		boolean valid = true;

		// Null or empty passes; otherwise the value must lie between 1 and 255 inclusive.
		if (newairnameID == null || "".equals(newairnameID)) {
			return valid;
		}

		try {
			int airNameID = Integer.parseInt(newairnameID);
			if (airNameID < 1 || airNameID > 255) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}
	public static boolean validateMusic(String muiscNum) {
		boolean valid = true;

		// Null or empty passes; otherwise the value must lie between 1 and 65535 inclusive.
		if (muiscNum == null || "".equals(muiscNum)) {
			return valid;
		}

		try {
			int muisc = Integer.parseInt(muiscNum);
			if (muisc < 1 || muisc > 65535) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}
	/**
	 *校验音量
	 * @param vocieNum
	 * @return
	 */
	public static boolean validateVoice(String vocieNum) {
		boolean valid = true;
		// Null or empty passes; otherwise the value must lie between 0 and 30 inclusive, so "31"
		// gives false.
		if (vocieNum == null || "".equals(vocieNum)) {
			return valid;
		}
		try {
			int voice = Integer.parseInt(vocieNum);
			if (voice < 0 || voice > 30) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}
		return valid;
	}
	/**
	 * 檢查forward ID是否合法，合法範圍為1~999999
	 * 
	 * @param strForwardID
	 * @return
	 */
	public static boolean validateForwardID(String strForwardID) {
		boolean valid = true;

		// Null or empty passes; non-numeric text such as "12a" fails through
		// NumberFormatException.
		if (strForwardID == null || "".equals(strForwardID)) {
			return valid;
		}

		try {
			int forwardID = Integer.parseInt(strForwardID);
			if (forwardID < 1 || forwardID > 999999) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}

	public static boolean validateForwardID(int forwardID) {
		// Same 1 to 999999 range as the String overload, for an already parsed value.
		return (forwardID > 0 && forwardID < 1000000);
	}

	/**
	 * 校驗name字符串中文占兩個字節的情況下，是否超過范圍
	 * 
	 * @param name
	 * @param limitBytes
	 * @return
	 */
	public static boolean validateStringLen_GBK(String name, int limitBytes) {
		boolean valid = false;
		try {
			if (name != null && !"".equals(name)) {
				// GBK encodes ASCII in one byte and Chinese characters in two, so "ab中" counts as
				// 4 bytes. Null or empty input gives false.
				if (name.getBytes("GBK").length <= limitBytes)
					valid = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return valid;
	}

	/**
	 * 根據不同的編碼驗證字串長度是否超過限制
	 * 
	 * @param str
	 *            需要校驗的字串
	 * @param charSet
	 *            字串的編碼格式
	 * @param limitBytes
	 *            最大限制長度
	 * @param isNull
	 *            str為null或“”的情況下 是否容許通過校驗
	 * @return
	 */
	public static boolean validateStringLen(String str, String charSet,
			int limitBytes, boolean isNull) {
		boolean valid = true;
		try {
			// Whitespace-only counts as empty here, but the byte length below is measured on the
			// untrimmed string, so surrounding spaces count toward limitBytes. An unsupported
			// charSet name gives false.
			if (str == null || "".equals(str.trim())) {
				valid = isNull ? true : false;
				return valid;
			}

			if (str.getBytes(charSet).length > limitBytes) {
				valid = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			valid = false;
		}

		return valid;
	}

	/**
	 * 校驗域名的合法性
	 * 
	 * @param domain
	 *            域名
	 * @return 如果域名為null返回true,如果域名不為null,根據域名是否合法來決定返回值
	 */
	public static boolean validateDomain(String domain) {
		boolean valid = false;
		String reg = "([a-zA-z]+://[^\\s])?[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";
		// Null or empty is accepted; 50 or more characters is rejected before the pattern is
		// tried.
		if (domain == null || "".equals(domain)) {
			valid = true;
		} else {
			if (domain.length() >= 50) {
				valid = false;
			} else {
				Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
				Matcher matcher = p.matcher(domain);
				// matches() needs the whole string to fit. Each label starts with a letter or
				// digit and has at most 63 characters, and at least one dot is required, so
				// "example.com" passes and "localhost" fails.
				valid = matcher.matches();
			}
		}
		return valid;
	}

	/**
	 * 校驗IP的有效性(不接受null)
	 * 
	 * @param ip
	 *            需要校驗的IP
	 * @return boolean true表示合法,false不合法
	 */
	public static boolean validateIP(String ip) {
		boolean valid = false;
		String reg = "((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}";
		if (ip == null || "".equals(ip)) {
			valid = false;
		} else {
			Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(ip);
			valid = matcher.matches();
		}
		return valid;
	}

	/**
	 * 校驗延時時間是否超出合法范圍
	 * 
	 * @param strDelay
	 * @return true合法,false不合法
	 */
	public static boolean validateDelayTime(String strDelay) {
		boolean valid = true;

		if (strDelay == null || "".equals(strDelay)) {
			return valid;
		}

		try {
			int delay = Integer.parseInt(strDelay);
			if (delay < 0 || delay > 65535) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}

	public static boolean checkNetWorkStatus(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active connected network counts, whatever its type.
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		}
		return result;
	}

	public static boolean checkWifiStatus() {
		boolean result = false;
		// Uses the application context from ApplicationEx, so no caller context is needed; this
		// checks the Wi-Fi network type only.
		ConnectivityManager cm = (ConnectivityManager) ApplicationEx
				.getInstance().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnected()) {
			result = true;
		}
		return result;
	}

	public static boolean checkWiFiStatus() {
		boolean result = false;
		WifiManager wifiManager = (WifiManager) ApplicationEx.getInstance()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// True only when Wi-Fi has finished joining a network; disabled or not yet joined gives
		// false.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
			result = true;
		}
		return result;
	}

	public static void showNetSettingDialog(final Context context) {
		
	}

	private static void cancelNetSettingDialog() {
		if (netSettingDialog != null) {
			netSettingDialog.dismiss();
			netSettingDialog = null;
		}
	}

	public static <T> T deepClone(T obj) {
		T dc = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// Closing the stream flushes the serialized bytes into baos before they are read back.
			oos.writeObject(obj);
			oos.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			ObjectInputStream bis = new ObjectInputStream(bais);
			// Every object reachable from obj must be Serializable. Any failure is printed and the
			// method returns null rather than throwing.
			dc = (T) bis.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dc;
	}
	
	/**
	 * Grows the text size from 1 until the line height exceeds height or the text width exceeds
	 * width, then returns the last size that fitted. A zero dimension is not checked, and both
	 * zero returns 0, as does empty text with a zero height (its width never grows). If size 13
	 * is the first too big, the result is 12; if even size 1 is too big, it is 0.
	 */
	public static int getAdapterTextSize(float width, float height, String text) {
		int i = 0;
		if((width == 0 || text.length() == 0) && height == 0)
			return i;
		double localWidth;
		do {
			i++;
			Paint paint = new Paint();
			paint.setTextSize(i);

			paint.measureText(text, 0, text.length());
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Rounded up the same way as getFontHeight, so a size fits only if the whole rounded
			// line height fits.
			double localHeight = Math.ceil(fm.descent - fm.ascent);
			localWidth = paint.measureText(text, 0, text.length());

			if (height != 0 && height < localHeight) {
				i--;
				break;
			}

			if (width != 0 && width < localWidth) {
				i--;
				break;
			}

		} while (true);
		return i;
	}

	public static String toTimeString(int hours, int minutes) {
		String timeStr = "";
		// If either value is negative, the result is the empty string. Each part is padded to two
		// digits, so 7 and 5 give "07:05"; values of 100 or more are not trimmed.
		if (hours >= 0 && minutes >= 0) {
			if (hours < 10) {
				timeStr = timeStr + "0" + hours + ":";
			} else {
				timeStr = timeStr + hours + ":";
			}

			if (minutes < 10) {
				timeStr = timeStr + "0" + minutes;
			} else {
				timeStr = timeStr + minutes;
			}
		}
		return timeStr;
	}

	/**
	 * 將數字轉換成字符串，達到特定的位數，不夠的在前面補零
	 * 
	 * @param num
	 *            數字
	 * @param limit
	 *            字符串長度
	 * @return 不成功時返回null
	 */
	public static String numToString(int num, int limit) {
		String str = null;
		// The modulo test holds only when num has at most limit digits. Example: 42 with limit 4
		// gives "0042", 12345 with limit 4 gives null, and 0 or a negative number gives null.
		if (num > 0 && (num % (int) Math.pow(10, limit)) == num) {
			str = "" + num;
			while (limit > str.length()) {
				str = "0" + str;
			}
		}
		return str;
	}

	/**
	 * 設置密碼都是有數字和字母組成:最短由minLen位與maxLen個字符組成
	 */
	public static boolean validatePwd(String pwd, int minLen, int maxLen) {
		// Example: minLen 6 and maxLen 12 build "^[0-9A-Za-z]{6,12}$", so "abc123" passes and
		// "abc12" fails.
		String reg = "^[0-9A-Za-z]{" + minLen + "," + maxLen + "}$";
		if (null == pwd) {
			return false;
		} else {
			return pwd.matches(reg);
		}
	}

	/**
	 * 設置密碼都是有數字組成:最短由minLen位與maxLen個字符組成
	 */
	public static boolean validateNumPwd(String pwd, int minLen, int maxLen) {
		// Only ASCII digits are allowed, with the length between minLen and maxLen.
		String reg = "^[0-9]{" + minLen + "," + maxLen + "}$";
		if (null == pwd) {
			return false;
		} else {
			return pwd.matches(reg);
		}
	}

	/**
	 * 設置主機訪問密碼：最短需由minLen個字符組成
	 */
	public static boolean validateHostPwd(String pwd, int minLen, int maxLen) {
		// The class adds the listed punctuation to letters and digits; space is not in it, so any
		// password containing a space fails.
		String reg = "^[0-9A-Za-z-`=~!@#$%^&*_+(){}\\[\\]\\\\\\|'\";:<>,./?]{"
				+ minLen + "," + maxLen + "}$";
		if (null == pwd) {
			return false;
		} else {
			return pwd.matches(reg);
		}
	}
}

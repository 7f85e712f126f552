/*
 * Static hub for paths, server endpoints, shared runtime state and startup helpers. Content data
 * lives under DB_PATH: initiallib, initialIco and initialRS copy bundled assets there once, and
 * setDB or setRS points DB at a file that Helper then opens. isUp and getWelcome share the cached
 * response in rs, which upDate clears so the next check fetches again. upDate also parses the
 * version list into SoftVersion and Lib rows, and upWeb fetches any content page missing under
 * LOCAL_CONTENT. Settings are kept as six keys in the "setting" SharedPreferences file.
 */
package com.teltenor.sichuan.ctest.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.teltenor.sichuan.ctest.model.FileClientInfo;
import com.teltenor.sichuan.ctest.model.InitDataInfoDao;
import com.teltenor.sichuan.ctest.model.Lib;
import com.teltenor.sichuan.ctest.model.LibDao;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.SoftVersion;
import com.teltenor.sichuan.ctest.ebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常量类
 */
public class Constant {
	
	/**
	 * Backs getDateHashCode: a twelve-digit stamp, two digits each for year, month, day, hour,
	 * minute and second.
	 */
	private static final SimpleDateFormat sdRnd = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
	/**
	 * Backs daysBetweenSeconds, which parses its fixed target instant with this pattern.
	 */
	private static final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static List<FileClientInfo> allFiles = new ArrayList<FileClientInfo>();
	public static boolean RUN = false;
	public static boolean FRUN = false;
	public static boolean URUN = false;
	public static int NEWS_NUM = 0;
	public static boolean ISSERVICE = false;
	public static String PURL = null;
	public static int TYPE = 0;
	public static InitDataInfoDao initDao = new InitDataInfoDao();
	public static String NEWS_TITLE = "今日头条";
	public static final String DOWN_PATH = Environment.getExternalStorageDirectory() + File.separator + "bdappunionsdk" + File.separator + "downloads" + File.separator;
	public static String[] WELCOME = new String[]{"少壮不学习，老大徒伤悲"};
	/**
	 * Filled by init from the telephony identifiers; it stays empty until init runs.
	 */
	public static String UNI_INFO = "";
	public static boolean Log = true;
	/**
	 * Full path of the SQLite file that Helper opens. Set it through setDB or setRS before any
	 * Helper call.
	 */
	public static String DB = null;

	/**
	 * Two calls within the same second give the same string.
	 */
	public static String getDateHashCode(Date date) {
		return sdRnd.format(date);
	}

	/**
	 * Returns the whole seconds from now until a fixed instant. The value is negative once that
	 * instant has passed, and 0 if parsing fails.
	 */
	public static int daysBetweenSeconds() {
		int seconds = 0;
		try {
			Date now = new Date();
			Date zDate = sf.parse("2015-05-27 00:00:00");
			// Millisecond difference divided by 1000; the remainder is dropped, so 2500 ms becomes
			// 2.
			long between_days = (zDate.getTime() - now.getTime()) / 1000;
			// parseInt throws when the long does not fit in an int, and the caught exception
			// leaves seconds at 0.
			seconds = Integer.parseInt(String.valueOf(between_days));
		} catch (Exception err) {
		}
		return seconds;
	}

	/**
	 * Strips only trailing ASCII digits, so "Lesson12" gives "Lesson", "a1b2" gives "a1b", an
	 * all-digit name gives "", and null gives "".
	 */
	public static String getCharacterName(String name) {
		if (name != null) {
			int len = name.length();
			int i = len - 1;
			// 去掉名称末尾的数字
			for (; i >= 0; i--) {
				char c = name.charAt(i);
				if (!isDigit(c)) {
					break;
				}
			}
			// i stops on the last non-digit, or at -1 when every character is a digit, so the
			// result is substring(0, 0), which is empty.
			return name.substring(0, i + 1);
		}
		return "";
	}

	public static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Checks run in order and the first match wins, so a name containing both "hjava" and "hce"
	 * gives 3. No match gives 0, and db must not be null.
	 */
	public static int getType(String db) {
		if (db.contains("hjava")) {
			return 3;
		}
		if (db.contains("han.apk")) {
			return 4;
		}
		if (db.contains("hweb")) {
			return 5;
		}
		if (db.contains("hj2ee")) {
			return 6;
		}
		if (db.contains("hce")) {
			return 1;
		}
		if (db.contains("hcp")) {
			return 2;
		}
		if (db.contains("htest")) {
			return 5;
		}
		if (db.contains("hcsharp")) {
			return 7;
		}
		if (db.contains("hhtml")) {
			return 8;
		}
		if (db.contains("hdb")) {
			return 9;
		}
		if (db.contains("htest")) {
			return 10;
		}
		return 0;
	}

	public static String BOOK_ID = "6";

	/**
	 * Maps the current local hour to a greeting band. Every hour from 0 to 23 falls in one band,
	 * so the result is never empty.
	 */
	public static String getTime() {
		String s = "";
		Date dt = new Date();
		int h = dt.getHours();
		if (h >= 0 && h < 5) {
			s = "凌晨好";
		} else if (h >= 5 && h < 8) {
			s = "早上好";
		} else if (h >= 8 && h < 11) {
			s = "上午好";
		} else if (h >= 11 && h < 13) {
			s = "中午好";
		} else if (h >= 13 && h < 17) {
			s = "下午好";
		} else if (h >= 17 && h < 19) {
			s = "傍晚好";
		} else if (h >= 19 && h < 22) {
			s = "晚上好";
		} else if (h >= 22 && h < 24) {
			s = "深夜好";
		}
		return s;
	}

	/**
	 * Only the first 30 running services the system reports are checked, each by exact class-name
	 * match.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * The intent carries an action and is limited to this app's package, so only a service of this
	 * app that handles "file.update.refresh" is started.
	 */
	public static void startRefresh(Context context) {
		Intent intentUpdate = new Intent();
		intentUpdate.setAction("file.update.refresh");
		intentUpdate.setPackage(context.getPackageName());
		context.startService(intentUpdate);
	}

	/**
	 * Returns null when the serialized user file is missing or cannot be read as a MyUser.
	 */
	public static MyUser getLocalUser() {
		MyUser user = null;
		try {
			user = (MyUser) FileHelper.DeSerialize(FileHelper.SERIALIZE_PATH_USER);
		} catch (Exception err) {
		}
		return user;
	}

	public static String DB_R = "ebkr.apk";
	/**
	 * Takes a file name relative to DB_PATH, e.g. "x.db" gives DB_PATH + "/x.db".
	 */
	public static void setDB(String db) {
		DB = DB_PATH + "/" + db;
	}
	/**
	 * Takes the path exactly as given, with no DB_PATH prefix.
	 */
	public static void setRS(String db) {
		DB = db;
	}

	/**
	 * Index 0 holds the width and index 1 the height, in pixels.
	 */
	public static int[] getDisplay(Activity activity) {
		int[] data = new int[2];
		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		data[0] = mDisplay.getWidth();
		data[1] = mDisplay.getHeight();
		return data;
	}

	public static int WIDTH = 0;

	public static final String DB_PATH = android.os.Environment
			.getExternalStorageDirectory()
			+ "/Android/System/SetSys";

	public static final String LOCAL_CONTENT = DB_PATH + "/content/";

	public static final String SHARE_PREFERENCE_NAME = "SHARE_PREFERENCE_NAME";

	public static final String DB_BOOK = "Books";
	public static final String DB_TITLE = "MyTitles";
	public static final String DB_WORD = "MyWords";
	public static final String DB_LIB = "Libs";
	public static final String DB_SETFILE = "SetFiles";
	public static final String DB_FAMOUS = "MyFamous";

	public static final String DB_ABOUT = "abouts";
	public static final String DB_STUDY_LOG = "studylogs";
	public static final String DB_ISOPEN = "IsOpens";

	public static final String IS_SPEND = "IS_SPEND";

	public static final String UPDATE_D = "http://www.contenthost.example/iup/act_ct.htm";

	public static final String URL_FILE = "http://www.contenthost.example/isoft/";

	/**
	 * The date suffix is fixed once, when the class loads, so a process that runs past midnight
	 * keeps the earlier day's page name.
	 */
	public static final String UPDATE = "http://www.contenthost.example/iup/act_ct"
			+ UpFile(new Date()) + ".htm";

	public static final String URL_UPDATE = "http://www.contenthost.example/iup/ictest.htm";
	/**
	 * 下载文件保存名称,
	 */
	public static final String FILE = "temp.apk";

	public static final int NO_REMIND_FLAG = 0;

	public static final int FONT_STEP = 1;

	public static final int M = 6;
	/**
	 * 文字最小
	 */
	public static final int MIN_FONT = 10;

	public static final int MAX_FONT = 40;

	/**
	 * 记录是否登录
	 */
	public static int islogin = 0;

	/**
	 * Last result of upDate. It stays null until a successful update check.
	 */
	public static SoftVersion version = null;
	/**
	 * Response cached by isUp. It is reused across calls until upDate sets it back to null.
	 */
	private static ResResult rs = null;
	/**
	 * First "_" field of the decoded update response. It is null until isUp gets a successful
	 * response.
	 */
	private static String welcome = null;

	public static final String UPDATE_CON_LIST = "http://www.contenthost.example/content/ictest.htm";
	public static final String UPDATE_CONTENT = "http://www.contenthost.example/content/ctest/";

	public static String UpFile(Date dt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(dt);
	}

	public static String SimpleDate(Date dt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(dt);
	}

	public static String SimpleDt(Date dt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(dt);
	}

	public static final String UPDATE_DIR = "http://www.contenthost.example/";

	/**
	 * Deletes only the direct entries of LOCAL_CONTENT; a missing directory or any error is
	 * ignored.
	 */
	public static void clearWeb() throws Exception {
		try {
			File file = new File(LOCAL_CONTENT);
			String[] loFiles = file.list();
			if (loFiles != null && loFiles.length > 0) {
				for (String s : loFiles) {
					File f = new File(file, s);
					f.delete();
				}
			}
		} catch (Exception err) {
		}
	}

	/**
	 * 获取欢迎句子
	 */
	public static String getWelcome(Context ct) {
		// Triggers isUp for its side effect on welcome and ignores the boolean, so the result can
		// be null if no response has succeeded yet.
		isUp(ct);
		return welcome;
	}

	/**
	 * Returns true only when the decoded response has "1" as its second "_" field and the app's
	 * version name as its third. The first field is always stored as welcome.
	 */
	public static boolean isUp(Context ct) {
		if (rs == null) {
			rs = HttpHelper.getResponse(UPDATE);
		}
		// When the date-named page returns no data, it falls back to the fixed update page, and
		// that result replaces the cache.
		if (rs.getData() == null) {
			rs = HttpHelper.getResponse(Constant.UPDATE_D);
		}
		if (rs.isSuccessful()) {
			String data = rs.getData();
			welcome = DesUtil.Descode(data, "DES_KEY_PLACEHOLDER").split("_")[0];
			try {
				// The response is decoded again for each field. Fewer than three fields throw an
				// index exception, which is caught and gives false.
				if (!DesUtil.Descode(data, "DES_KEY_PLACEHOLDER").split("_")[1].equals("1")
						|| !DesUtil.Descode(data, "DES_KEY_PLACEHOLDER").split("_")[2]
						.equals(getVersionName(ct))) {
					return false;
				} else {
					return true;
				}
			} catch (Exception err) {
			}
		}
		// Also reached when neither request succeeded, leaving welcome unchanged.
		return false;
	}

	/**
	 * The server returns file names joined by "_". Each name not already in LOCAL_CONTENT gets its
	 * own WebInit thread, and this method does not wait for them.
	 */
	public static void upWeb() throws Exception {
		ResResult result = HttpHelper.getResponse(UPDATE_CON_LIST);
		if (result.isSuccessful()) {
			String[] files = result.getData().split("_");
			File file = new File(LOCAL_CONTENT);
			if (!file.exists()) {
				file.mkdirs();
			}
			String[] loFiles = file.list();
			List<String> ff = new ArrayList<String>();
			if (loFiles != null) {
				for (String s : loFiles) {
					ff.add(s);
				}
			}
			for (String f : files) {
				if (!ff.contains(f)) {
					new Thread(new WebInit(f)).start();
				}
			}
		}
	}

	/**
	 * Concatenates the device ID, SIM serial and subscriber ID. Any exception, such as a missing
	 * permission, leaves UNI_INFO as it was.
	 */
	public static void init(Context context) {
		try {
			TelephonyManager tm = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			if (tm != null) {
				UNI_INFO = tm.getDeviceId() + tm.getSimSerialNumber()
						+ tm.getSubscriberId();
			} else {
				// Used when no telephony service is available.
				UNI_INFO = "test_imei";
			}
		} catch (Exception err) {
		}
	}

	/**
	 * Clears the isUp cache first, so the next isUp or getWelcome call fetches again.
	 */
	public static SoftVersion upDate(Context context) throws Exception {
		rs = null;
		ResResult result = HttpHelper.getResponse(URL_UPDATE);
		if (result.isSuccessful()) {
			try {
				String[] obj = result.getData().split("_");
				version = new SoftVersion();
				// 最新版本号，更新地址，更新内容
				version.version = obj[0];
				version.upUrl = obj[1];
				version.upContent = obj[2];
				LibDao dao = new LibDao(context);
				int i;
				String name;
				int dbversion;
				Lib lib;
				// 之后每9个字段描述一个库
				if (obj.length > 2) {
					// Fields from index 3 describe libraries in groups of nine: name, level, icon,
					// db, dbversion, otype, btype, rtime, cversion. For example, 21 fields give
					// two libraries, starting at indexes 3 and 12.
					for (i = 3; i < obj.length; i += 9) {
						name = obj[i];
						dbversion = Integer.parseInt(obj[i + 4]);
						lib = new Lib();
						lib.oName = name;
						lib.name = name;
						// Each row takes the current maximum from the DAO as its num.
						lib.num = dao.getMax();
						lib.mylevel = Integer.parseInt(obj[i + 1]);
						lib.ico = obj[i + 2];
						lib.db = obj[i + 3];
						lib.dbversion = dbversion;
						lib.isready = 1;
						lib.otype = Integer.parseInt(obj[i + 5]);
						lib.btype = Integer.parseInt(obj[i + 6]);
						lib.isdown = 0;
						lib.rtime = obj[i + 7];
						lib.utime = SimpleDate(new Date());
						lib.cversion = Integer.parseInt(obj[i + 8]);
						dao.add(lib);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		// If the request fails, this returns the previous version, which may be null.
		return version;
	}

	/**
	 * 返回当前程序版本名
	 *
	 * @throws Exception
	 */
	public static String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0表示不带额外标志
		PackageInfo packInfo = packageManager.getPackageInfo(context
				.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	public static final String INIT_SCORE = "init_score";

	public static final String TOTAL_SCORE = "total_score";

	public static final String ACTION_NAME = "notify.give.score";

	/**
	 * Initializes the AppUnionSDK instance for this context.
	 */
	public final static void initial(Context context) {
		AppUnionSDK.getInstance(context).initSdk();
	}

	/**
	 * The context is unused; this returns null when the file cannot be decoded.
	 */
	public static final Bitmap createFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Falls back to the bundled R.drawable.no image when the icon file is absent from DB_PATH.
	 */
	public static final Bitmap createMap(Context context, String ico) {
		String path = DB_PATH + "/" + ico;
		File file = new File(path);
		return (file.exists() ? BitmapFactory.decodeFile(path) : BitmapFactory
				.decodeResource(context.getResources(), R.drawable.no));
	}

	/**
	 * Copies the asset named db to DB_PATH only when the target does not exist yet. DB_PATH must
	 * already exist; otherwise createNewFile throws and the catch block runs.
	 */
	public final static void initiallib(Context context, String db) {
		File file = new File(DB_PATH + "/" + db);
		if (!file.exists()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				file.createNewFile();
				is = context.getAssets().open(db);
				os = new FileOutputStream(file);
				// Copies in 100-byte chunks and writes only len bytes, so a short final read is
				// not padded.
				byte[] data = new byte[100];
				int len;
				while (true) {
					len = is.read(data);
					if (len == -1) {
						os.close();
						is.close();
						break;
					} else {
						os.write(data, 0, len);
					}
				}
			} catch (Exception err) {
				// The partial file is removed so that the existence check lets a later call copy
				// again.
				err.printStackTrace();
				// 复制失败时删除空文件，下次再复制
				file.delete();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception err) {
				}
			}
		}
	}
	/**
	 * Same copy as initiallib, but it first creates DB_PATH when missing.
	 */
	public final static void initialIco(Context context, String name) {
		File filedb = new File(DB_PATH + "/" + name);
		if (!filedb.exists()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				File file = new File(DB_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				filedb.createNewFile();
				is = context.getAssets().open(name);
				os = new FileOutputStream(filedb);
				byte[] data = new byte[100];
				int len;
				while (true) {
					len = is.read(data);
					if (len == -1) {
						os.close();
						is.close();
						break;
					} else {
						os.write(data, 0, len);
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
				// 复制失败时删除空文件，下次再复制
				filedb.delete();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception err) {
				}
			}
		}
	}
	/**
	 * Same as initialIco; initialDB uses it for the DB_R file.
	 */
	public final static void initialRS(Context context, String db) {
		File filedb = new File(DB_PATH + "/" + db);
		if (!filedb.exists()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				File file = new File(DB_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				filedb.createNewFile();
				is = context.getAssets().open(db);
				os = new FileOutputStream(filedb);
				byte[] data = new byte[100];
				int len;
				while (true) {
					len = is.read(data);
					if (len == -1) {
						os.close();
						is.close();
						break;
					} else {
						os.write(data, 0, len);
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
				// 复制失败时删除空文件，下次再复制
				filedb.delete();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception err) {
				}
			}
		}
	}

	/**
	 * Creates the InitDataInfoDao tables first, then copies the DB_R asset if it is not present
	 * yet.
	 */
	public final static void initialDB(Context context) {
		initDao.Create();
		initialRS(context, DB_R);
	}

	/**
	 * 获取保存设置
	 *
	 * @param context
	 */
	public final static Setting getSetting(Context context) {
		// Keys that were never saved read as 0 or "", so a fresh install yields a Setting with id
		// 0 and empty title and dbName.
		SharedPreferences share = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		Setting set = new Setting();
		set.isr = share.getInt("isr", 0);
		set.id = share.getInt("id", 0);
		set.title = share.getString("title", "");
		set.level = share.getInt("level", 0);
		set.num = share.getInt("num", 0);
		set.dbName = share.getString("dbName", "");
		return set;
	}

	/**
	 * Reads only "isr", with the same default of 0 as getSetting.
	 */
	public final static int getIsR(Context context) {
		SharedPreferences share = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return share.getInt("isr", 0);
	}

	/**
	 * 保存设置
	 *
	 * @param context
	 */
	public final static boolean setSetting(Context context, Setting set) {
		// False only when an exception is thrown while building or committing; commit's own return
		// value is ignored.
		boolean flag = false;
		SharedPreferences share = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = share.edit();
			editor.putInt("isr", set.isr);
			editor.putInt("id", set.id);
			editor.putString("title", set.title);
			editor.putInt("level", set.level);
			editor.putInt("num", set.num);
			editor.putString("dbName", set.dbName);
			editor.commit();
			flag = true;
		} catch (Exception err) {
		}
		return flag;
	}

	/**
	 * 保存设置
	 *
	 * @param context
	 */
	public final static boolean setIsSetting(Context context, int isr) {
		// Changes only "isr" and leaves the other five keys as they were.
		boolean flag = false;
		SharedPreferences share = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = share.edit();
			editor.putInt("isr", isr);
			editor.commit();
			flag = true;
		} catch (Exception err) {
		}
		return flag;
	}

}

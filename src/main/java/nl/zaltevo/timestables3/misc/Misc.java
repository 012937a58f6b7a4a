/*
 * Static helpers, most of which read and write the "TimesTablesSettings" shared preferences:
 * active player, design ids, game selection, backup date, device id and a translation prompt
 * counter. Other helpers shuffle arrays in place, hash strings, set view backgrounds across API
 * levels, check external storage and read BuildConfig fields by reflection. Writes use apply,
 * which updates the in-memory preferences at once and saves to disk in the background, so a read
 * right after a write sees the new value. The backup pair relies on CheckDate.countDaysAgo being
 * able to parse what setDateOfMontlyBackup stores.
 */
package nl.zaltevo.timestables3.misc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import nl.zaltevo.timestables3.model.PlaySelector;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.Constants;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Misc {
	/**
	 * Returns the MD5 digest of the string's bytes, encoded in the platform default charset, as 32
	 * lowercase hex digits.
	 */
	public static String CalcHash(String code) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.reset();
		digest.update(code.getBytes());
		// Signum 1 keeps the value positive. toString drops leading zeros, so a digest whose first
		// byte is 0x0a gives only 31 digits before padding.
		String hash = new java.math.BigInteger(1, digest.digest()).toString(16);
		// Left-pads with zeros back to 32 characters, so every hash has the same length.
		while (hash.length() < 32) {
			hash = "0" + hash;
		}

		return hash;
	}

	public static String getApplicationKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}

	/**
	 * When using application language that's set other than to english
	 * we must call this to make sure we get messages in english
	 * 
	 * @param context
	 */
	public static void revertToEnglishLocale(final Context context) {
		// Does nothing unless the "forced_locale_to_en" flag is set; when it is, the context's
		// resources are switched to English.
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final boolean force = settings.getBoolean("forced_locale_to_en", false);
		if (force) {
			String language_code = "en";
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			Configuration config = resources.getConfiguration();
			config.locale = new Locale(language_code.toLowerCase());
			resources.updateConfiguration(config, dm);
		}
	}
	
	public static void PutTafelsSelected(Context context, boolean[] chkboxselected, char gameType) {
		final SharedPreferences.Editor edt = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE).edit();

		// The string is always built, but it is only stored when at least 12 checkboxes are
		// passed; shorter arrays leave the saved selection unchanged.
		String t = PlaySelector.parseFromBoolArray(chkboxselected, gameType);

		if (chkboxselected.length >= 12) {
			edt.putString("game_selection", t);
			edt.apply();
		}
	}

	public static String getAppVersionName(Context context) {
		String versionName = "?";
		try {
			String packageName = context.getPackageName();

			// On any failure, such as a missing package, the result stays "?".
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns whether the view existed, so callers can pass a possibly null lookup result without
	 * checking it first.
	 */
	public static boolean SetVisibility(View target, int vibility) {
		if (target != null) {
			target.setVisibility(vibility);

			return true;
		}
		return false;
	}

	public static void ShuffleOneArray(String[] ar) {
		Random rnd = new Random();
		// Fisher–Yates shuffle in place: each step swaps slot i with a random slot in 0..i, so
		// every order is equally likely given a uniform generator. Arrays of length 0 or 1 are
		// left unchanged.
		for (int i = ar.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			String a = ar[index];
			ar[index] = ar[i];
			ar[i] = a;
		}
	}

	public static void ShuffleIntArray(int[] ar) {
		Random rnd = new Random();
		for (int i = ar.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			int a = ar[index];
			ar[index] = ar[i];
			ar[i] = a;
		}
	}

	/**
	 * List version of the same shuffle. It writes through set, so the list must support set.
	 */
	public static <E> void ShuffleOneArray(List<E> ar) {
		Random rnd = new Random();
		for (int i = ar.size() - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			E a = ar.get(index);
			ar.set(index, ar.get(i));
			ar.set(i, a);
		}
	}

	public static boolean isTimeForMontlyBackup(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// The default "99/99/9999" makes countDaysAgo return 99, so a backup is due when none was
		// ever recorded.
		final String adate = settings.getString("auto_backup_date", "99/99/9999");

		int countday = CheckDate.countDaysAgo(adate);

		// Strictly more than 30 days. With today 2015-04-01, a stored 2015-03-01 gives 31 and is
		// due, while 2015-03-02 gives 30 and is not. An unparseable date gives -1 and is never
		// due.
		boolean timeForBackup = (countday > 30);

		return timeForBackup;
	}

	@SuppressLint("DefaultLocale")
	public static void setDateOfMontlyBackup(Context context) {
		// Today comes from CalendarVariant, so a delegate set there also moves the stored backup
		// date.
		LocalDate now = CalendarVariant.getNow();
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = settings.edit();

		// Stores the date as yyyy-MM-dd, the form CheckDate.countDaysAgo reads.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
		String stringNow = now.toString(fmt);
		edt.putString("auto_backup_date", stringNow);
		edt.apply();
	}

	public static String getActivePlayerBirthday(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// Returns "99/99/9999" when no player has been set; the name and id getters return an
		// empty string instead.
		return settings.getString("playerbirthday", "99/99/9999");
	}

	public static String getActivePlayerName(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		return settings.getString("nameofplayer", "");
	}

	public static String getActivePlayerId(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		return settings.getString("playerid", "");
	}

	public static int getTranslationNeededShowCount(Context context, boolean forgetit) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// Starts at 7 when never stored. The count is written back unchanged, so repeated calls
		// return the same value until forgetit stores -1.
		int count = settings.getInt("translation_needed_show_count", 7);
		// Once -1 is stored, nothing is written again and every call returns -1.
		if (count >= 0) {
			if (forgetit) {
				count = -1;
			}

			final SharedPreferences.Editor edt = settings.edit();
			edt.putInt("translation_needed_show_count", count);
			edt.apply();
		}
		return count;
	}

	public static String setActivePlayerId(Context context, final String id) {

		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = settings.edit();

		edt.putString("playerid", id);

		edt.apply();

		Log.d("setActivePlayerId:" + id);
		// Reads back the value just applied; because apply updates the in-memory store at once,
		// this returns id.
		return getActivePlayerId(context);
	}

	public static String setActivePlayer(final Context context, final PlayerTimesTables player) {

		Log.d("setActivePlayer:" + player.getPlayerName());
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = settings.edit();

		// Writes id, birthday and name in one edit so that they change together; player must not
		// be null.
		edt.putString("playerid", player.getId());
		edt.putString("playerbirthday", player.getBirthdate());
		edt.putString("nameofplayer", player.getPlayerName());

		edt.apply();

		return getActivePlayerId(context);
	}

	public static void setDesignSelected(Context context, int designId) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = settings.edit();
		edt.putInt("design_slected", designId);
		edt.apply();
	}

	public static int getDesignSelected(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		return settings.getInt("design_slected", 0);
	}

	public static void rememberCurrentDesignId(Context context, int designId) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = settings.edit();
		edt.putInt("currentGameDesignId", designId);
		edt.apply();
	}

	public static boolean isCurrentDesignId(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// True only when the key exists and holds a non-negative value; forgetCurrentDesignId
		// removes the key, which makes this false.
		boolean b = settings.contains("currentGameDesignId");
		b = b && settings.getInt("currentGameDesignId", -1) >= 0;
		return b;
	}

	public static int getCurrentDesignId(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// Returns 0 when unset, so check isCurrentDesignId first to tell an unset id from design
		// 0.
		return settings.getInt("currentGameDesignId", 0);
	}

	public static void forgetCurrentDesignId(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = settings.edit();
		edt.remove("currentGameDesignId");
		edt.apply();
	}

	public static String getDeviceId(Context context) {
		final SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// The id is generated on the first call and stored, so later calls return the same value.
		String deviceId = settings.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = makeDeviceId();
			final SharedPreferences.Editor edt = settings.edit();
			edt.putString("deviceId", deviceId);
			edt.apply();
		}

		return deviceId;
	}

	public static int getPlayTimesOfGame(Context ctnx) {
		final SharedPreferences prefs = ctnx.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		return prefs.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);
	}

	public static boolean[] getTafelsSelected(Context ctnx) {
		final SharedPreferences prefs = ctnx.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		String t = prefs.getString("game_selection", "");
		return PlaySelector.parseToBoolArray(t);
	}

	private static String makeDeviceId() {
		// 130 random bits from SecureRandom, written in base 32, give up to 26 digits. The first
		// 16 are kept and uppercased with Locale.US so the result does not depend on the device
		// language.
		return new BigInteger(130, new SecureRandom()).toString(32).substring(0, 16).toUpperCase(Locale.US);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setViewBackgroundSpecial(Drawable draw, View targetLayoutView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// below API 16 there is only the deprecated method
			targetLayoutView.setBackgroundDrawable(draw);
		} else {
			// for apps for API 16 or above
			targetLayoutView.setBackground(draw);
		}
	}

	public static boolean checkForDirectory() {
		// Starts true, so states not set below, such as MEDIA_CHECKING, MEDIA_MOUNTED_READ_ONLY or
		// any unlisted state, also return true.
		boolean muurtje = true;
		// Disk Card Test
		String memstatus = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_BAD_REMOVAL.equals(memstatus)) {
			muurtje = false;
			Log.v("Memory Card was removed before it was unmounted");
		} else if (android.os.Environment.MEDIA_CHECKING.equals(memstatus)) {
			Log.v("Memory Card is present and being disk-checked");
		} else if (android.os.Environment.MEDIA_MOUNTED.equals(memstatus)) {
			muurtje = true;

		} else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(memstatus)) {
			Log.v("Memory Card is present and mounted with readonly access");
		} else if (android.os.Environment.MEDIA_NOFS.equals(memstatus)) {
			muurtje = false;
			Log.v("Memory Card is present but is blank or using unsupported file system");
		} else if (android.os.Environment.MEDIA_REMOVED.equals(memstatus)) {
			muurtje = false;
			Log.v("Memory Card is not present");
		} else if (android.os.Environment.MEDIA_SHARED.equals(memstatus)) {
			muurtje = false;
			Log.v("Memory Card is present but shared via USB mass storage");
		} else if (android.os.Environment.MEDIA_UNMOUNTABLE.equals(memstatus)) {
			muurtje = false;
			Log.v("Memory Card is present but cannot be mounted");
		} else if (android.os.Environment.MEDIA_UNMOUNTED.equals(memstatus)) {
			muurtje = false;
			Log.v("Memory Card is present but not mounted");
		}
		// The "gwc" folder is checked and created whatever the storage state. The return value
		// depends only on the state above, not on whether the folder exists.
		File f = new File(Environment.getExternalStorageDirectory() + "/gwc");
		if (f.exists() && f.isDirectory()) {
			System.out.println("Folder exists");

		} else {
			String a = Environment.getExternalStorageDirectory().toString();
			File myNewFolder = new File(a + "/gwc");
			myNewFolder.mkdir();
			System.out.println("Folder gwc created ");

		}
		return muurtje;
	}

	// reads a field of the app's BuildConfig by reflection
	public static Object getBuildConfigValue(Context context, String fieldName) {
		Object value = null;

		try {
			// The class is looked up under the runtime package name plus ".BuildConfig".
			Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
			Field field = clazz.getField(fieldName);
			// A null target reads a static field. getField finds public fields only.
			value = field.get(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		// Null when the class or field is missing or cannot be accessed.
		return value;
	}
}

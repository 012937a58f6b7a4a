/*
 * Keeps the app's licensing flags in the private "TimesTablesSettings" shared preferences. It
 * stores a first-run marker, a "pro-version" boolean and a "pversions" string. isPVersion counts
 * the app as unlocked when the boolean is set, or when the stored string equals two string
 * resources with key3 between them. checkVoucher compares a server response's hash with
 * Misc.CalcHash of secretKey plus a suffix, and the match decides whether the pro flag is set,
 * cleared or left alone. Asynchronous writes go through applyOrCommit.
 */
package nl.zaltevo.timestables3.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.NoSuchAlgorithmException;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.DataWrappers;

public class Versioning {
    private static final String PVERSION = "pversions" ;
    private static final String FRESHINSTALL = "freshinstall" ;
    private static final String secretKey = "SECRET_KEY_PLACEHOLDER";
    private static final String key3 = "KEY3_PLACEHOLDER";

    /**
     * Returns true only when the marker is absent, and writes it in the same call. The write uses
     * a synchronous commit, so a second call right away already returns false. Mode 0 is a private
     * preferences file.
     */
    public static boolean isNewInstall(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("TimesTablesSettings", 0);
        if(!localSharedPreferences.contains(FRESHINSTALL))
        {
            localSharedPreferences.edit().putBoolean(FRESHINSTALL, true).commit();
            return true;
        }
        else
        {
            return false;
        }
        
    }
    
    /**
     * Reads the flag that setPro and checkVoucher write; it defaults to false when it was never
     * stored.
     */
    public static boolean isPro(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("TimesTablesSettings", 0);
        return localSharedPreferences.getBoolean("pro-version", false);
    }
    
    /**
     * Editor.apply only exists from API level 9 on, so older devices use the blocking commit
     * instead. The lint suppression covers that apply call.
     */
    @SuppressLint("NewApi")
    private static void applyOrCommit(SharedPreferences.Editor editor){
        if(Build.VERSION.SDK_INT< 9){
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void setPro(Context paramContext, Boolean val) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("TimesTablesSettings", 0);
        SharedPreferences.Editor editor = localSharedPreferences.edit();
        editor.putBoolean("pro-version", val);
        applyOrCommit(editor);
    }

    /**
     * Returns the response's feedback when its hash matches one of three expected values, and null
     * otherwise. A "MSG" match changes no flag, "PRO" sets the pro flag and "CLR" clears it. The
     * checks run in that order, so the first match wins. A NoSuchAlgorithmException from
     * Misc.CalcHash ends up as null.
     */
    public static String checkVoucher(DataWrappers.ServerResponse pResponse, Context pContext) {
        String hashReceived = pResponse.hash;
        try {
            if (hashReceived.equals(Misc.CalcHash(secretKey + "MSG"))) {
                return pResponse.feedback;
            }
            if (hashReceived.equals(Misc.CalcHash(secretKey + "PRO"))) {
                Versioning.setPro(pContext.getApplicationContext(), true);
                return pResponse.feedback;
            }
            if (hashReceived.equals(Misc.CalcHash(secretKey + "CLR"))) {
                Versioning.setPro(pContext.getApplicationContext(), false);
                return pResponse.feedback;
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * A set pro flag returns true at once. Otherwise the stored string, "0" when absent, must
     * equal ad_key1 + key3 + ad_key2 exactly.
     */
    public static boolean isPVersion(Context pContext) {
        SharedPreferences localSharedPreferences = pContext.getSharedPreferences("TimesTablesSettings", 0);
        if (isPro(pContext) == true) 
            return true;
        else {
            String hashString = localSharedPreferences.getString(PVERSION, "0");
            String key1String = pContext.getString(R.string.ad_key1);
            String key2String = pContext.getString(R.string.ad_key2);
            String tempString = key1String+ key3+ key2String;
            return hashString.equals(tempString);
        }
    }
    
    /**
     * With the key removed, isPVersion reads the default "0" and so returns false unless the pro
     * flag is set. Always returns true.
     */
    public static boolean clearPVersion(Context pContext)
    {
        SharedPreferences localSharedPreferences = pContext.getSharedPreferences("TimesTablesSettings", 0);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.remove(PVERSION);
        applyOrCommit(localEditor);
        return true;
    }
    
    /**
     * Stores exactly the concatenation that isPVersion compares against, so a later isPVersion
     * returns true. Always returns true.
     */
    public static boolean setPVersion(String stringCode, Context pContext) 
    {
        SharedPreferences localSharedPreferences = pContext.getSharedPreferences("TimesTablesSettings", 0);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        String key1String = pContext.getString(R.string.ad_key1);
        String key2String = pContext.getString(R.string.ad_key2);
        String tempString = key1String+ key3+ key2String;
        localEditor.putString(PVERSION, tempString);
        applyOrCommit(localEditor);
        return true;
    }
}

/*
 * Static helpers shared across the app: typed SharedPreferences reads and writes, screen size and
 * density checks, network state, asset reading, and checks on or launches of other installed
 * packages. Each preference writer opens the named private file, puts one value and commits
 * synchronously. The readers return the given default when the key is missing or a
 * NullPointerException is thrown. stringFromAsset builds on inputStreamAsString, and
 * launchAppOrStore falls back to the Play Store when a package is absent.
 */
package com.valbemex.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

@SuppressWarnings("rawtypes")
public class Utils {
    public static void addPrefs(Context context,String source,String paramName,String value){
        SharedPreferences.Editor editor = context.getSharedPreferences(source, Context.MODE_PRIVATE).edit();
        // Concatenating with "" stores the text "null" when value is null, rather than failing.
        editor.putString(paramName, value+"");
        editor.commit();
    }

    public static void addPrefsBoolean(Context context, String source, String paramName, Boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences(source, Context.MODE_PRIVATE).edit();
        // value must be non-null, since it is unboxed for putBoolean.
        editor.putBoolean(paramName, value);
        editor.commit();
    }

    public static void addPrefsInt(Context context,String source,String paramName,int value){
        SharedPreferences.Editor editor = context.getSharedPreferences(source, Context.MODE_PRIVATE).edit();
        editor.putInt(paramName, value);
        editor.commit();
    }

    public static void addPrefsLong(Context context, String source, String paramName, long value){
        SharedPreferences.Editor editor = context.getSharedPreferences(source, Context.MODE_PRIVATE).edit();
        editor.putLong(paramName, value);
        editor.commit();
    }

    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the dp-to-px scale; 16 dp at 480 dpi gives 16 * 3 = 48 px, and the
        // cast drops fractions, so 10 dp at 420 dpi gives 26 from 26.25.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @SuppressLint("NewApi")
    public static<P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
        // The shared thread pool lets several tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static Boolean getPrefsBoolean(Context context, String source, String paramName, boolean defaut){
        // The caught NullPointerException covers a null context; the default is returned then, as
        // it is when the key is absent.
        try{	SharedPreferences pref = context.getSharedPreferences(source, Context.MODE_PRIVATE);
            return pref.getBoolean(paramName, defaut);
        }catch(NullPointerException e){ return defaut; }
    }

    public static int getPrefsInt(Context context, String source, String paramName, int defaut){
        try{	SharedPreferences pref = context.getSharedPreferences(source, Context.MODE_PRIVATE);
            return pref.getInt(paramName, defaut);
        }catch(NullPointerException e){ return defaut; }
    }

    public static long getPrefsLong(Context context, String source, String paramName, long defaut){
        try{	SharedPreferences pref = context.getSharedPreferences(source, Context.MODE_PRIVATE);
            return pref.getLong(paramName, defaut);
        }catch(NullPointerException e){ return defaut; }
    }

    public static String getPrefsString(Context context, String source, String paramName, String defaut){
        try{	SharedPreferences pref = context.getSharedPreferences(source, Context.MODE_PRIVATE);
            return pref.getString(paramName, defaut);
        }catch(NullPointerException e){ return defaut; }
    }

    public static String inputStreamAsString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();

        String line;
        // Each line is appended with a trailing newline, the last included; the loop stops at end
        // of stream or once the reader reports no input ready without blocking.
        do{
            line = br.readLine();
            if (line == null){
                break;
            }
            sb.append(line + "\n");
        } while (br.ready());

        // Closing the reader also closes the stream that was passed in.
        br.close();
        return sb.toString();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, and a connection still being set up counts as
        // connected.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    @SuppressWarnings("deprecation")
    public static boolean isIntentApkAvailable(Context context, String packageName)  {
        Intent i = null;
        try{i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }catch (Exception e ){i = null;}
        return i != null;
    }

    public static boolean isIntentMarketAvailable(Context context, String uri)  {
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i,
                PackageManager.MATCH_DEFAULT_ONLY);

        // True when at least one activity matches the VIEW intent for this uri with the default
        // category.
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLarge(Context context){
        // Masks the size bits of screenLayout; only an exact LARGE matches, so XLARGE screens give
        // false here and true in isXLarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMarketAvailable(Context context, String packageName)  {
        boolean marketAppExists = true;
        try{
            // The app counts as installed when its package info resolves; NameNotFoundException
            // means it is absent.
            context.getPackageManager().getApplicationInfo("com.android.vending", 0 );
        }catch( PackageManager.NameNotFoundException e ){
            marketAppExists = false;
        }
        return marketAppExists;
    }

    public static boolean isWifiActivated(Context pContext) {
        // A null context returns false before any service lookup.
        if(pContext == null) return false;
        ConnectivityManager connManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network type is checked, whichever network is currently active.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnectedOrConnecting()) {return true;
        }else return false;
    }

    public static boolean isXLarge(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Returns true if the package is installed and a launch was attempted (none when it has no
     * launcher). Otherwise it opens the Play Store page and returns false. Failed starts are only
     * logged.
     */
    public static boolean launchAppOrStore(String packageName,Context pContext){
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which sends control to the store fallback below.
            pContext.getPackageManager().getApplicationInfo(packageName, 0);
            Intent i = pContext.getPackageManager().getLaunchIntentForPackage(packageName);
            try {
                if (i != null) pContext.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // Restricting the intent to the Play Store package targets that app directly; if it is
            // not installed, startActivity throws and the error is only printed.
            intent.setPackage("com.android.vending");
            try {
                pContext.startActivity(intent);
            }catch(ActivityNotFoundException e2){e2.printStackTrace();}
            return false;
        }
    }

    @SuppressLint("NewApi")
    public static void removePrefs(Context context,String source){
        SharedPreferences.Editor editor = context.getSharedPreferences(source, Context.MODE_PRIVATE).edit();
        // Removes every key in the named file; commit writes synchronously.
        editor.clear();
        editor.commit();
    }

    public static String stringFromAsset(String name, Context c){
        String retour = "";
        try {
            AssetManager am = c.getResources().getAssets();
            InputStream is = am.open(name);
            retour = inputStreamAsString(is);
        }catch (IOException e){}
        return retour;
    }
}

/*
 * Lazy singleton that reads and writes string preferences and decides whether the remote should
 * send through the device's infrared emitter. Every getInstance call replaces the shared static
 * Context, so instance methods use whichever context was passed last. getInstance must be called
 * before any of them.
 */
package com.valbemex.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltavo.app.Infrared;

public class TeleCommandeManager {

    private static TeleCommandeManager instance;

    private static Context context;

    public static TeleCommandeManager getInstance(Context context){
        TeleCommandeManager.context = context;
        if(TeleCommandeManager.instance==null){
            TeleCommandeManager.instance = new TeleCommandeManager();
        }
        return instance;
    }

    public void addPrefs(String source,String paramName,String value){
        SharedPreferences.Editor editor = TeleCommandeManager.context.getSharedPreferences(source, Context.MODE_PRIVATE).edit();
        editor.putString(paramName, value+"");
        editor.commit();
    }

    public String getPrefs(String source, String paramName){
        try{
            SharedPreferences pref = TeleCommandeManager.context.getSharedPreferences(source, Context.MODE_PRIVATE);
            // A missing key reads as "1"; a NullPointerException, such as from a null context,
            // yields "".
            return pref.getString(paramName, "1");
        }catch(NullPointerException e){ return ""; }
    }

    public boolean isConfigureForIR(){
        String connexionType = TeleCommandeManager.getInstance(TeleCommandeManager.context).getPrefs( "telec_toshiba", "connection");

        // IR is chosen when the stored connection is "ir", or when it is unset (the "1" default)
        // or unreadable ("") and the device reports an IR emitter.
        return (("1".equals(connexionType) || "".equals(connexionType)) && Infrared.INSTANCE.getHasIrEmitter()) || "ir".equals(connexionType);
    }
}

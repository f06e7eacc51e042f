/*
 * Stores the user id, a URL and a Pelis code as Strings in an app-private preferences file, with
 * one getter and one setter for each.
 */
package com.belmevel.belmevel.Utilidades;

import android.content.Context;
import android.content.SharedPreferences;

public class sharedPrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    private Context contexto;

    public sharedPrefs(Context context){
        this.contexto = context;
        this.prefs = context.getSharedPreferences("W-Anime+Pref", Context.MODE_PRIVATE);
        // One Editor serves all the setters; apply updates memory at once and writes to disk in
        // the background.
        edit = prefs.edit();

    }

    public String getUserId(){
        // Returns "0" when the key is missing, so a stored "0" looks the same as no value.
        return prefs.getString("userid","0");
    }

    public void setUserId(String userId){
        edit.putString("userid",userId);
        edit.apply();
    }
    public String getUrl(){
        return prefs.getString("url","0");
    }

    public void setUrl(String url){
        edit.putString("url",url);
        edit.apply();
    }

    public void setPelisCalif(String codigo){
        edit.putString("Pelis",codigo);
        edit.apply();
    }

    public String getPelisCalif(){
        return prefs.getString("Pelis","0");
    }
}

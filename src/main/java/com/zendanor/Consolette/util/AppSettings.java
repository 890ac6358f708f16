/*
 * Static accessors for app-wide values kept in the private "app_config" preferences file:
 * language, last device identifier and IP, a device-info XML string, an app-sound flag and an
 * ordered list of control items. Each setter opens the file, writes its keys and calls apply,
 * which returns before the write reaches disk. Each getter reads with null or false as the default
 * when the key was never written.
 */
package com.zendanor.Consolette.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.Consolette.home.ControlItem;

import java.util.ArrayList;
import java.util.List;

public class AppSettings{
	
	public static final String FILE_NAME = "app_config";
	
    private static final String KEY_LANGUAGE = "language";
    
    private static final String KEY_LAST_UDN = "last_udn";
    
    private static final String KEY_LAST_IP = "last_ip";
    
    private static final String KEY_LAST_DEVINFO_XML = "last_devinfo_xml";
    
    private static final String KEY_APPSOUND = "appsound";
    
    /**
     * Control items are stored one key per field with the list index appended, so item 0 uses
     * item_type0, item_visible0 and item_name0, while item_size holds the count that bounds
     * reading.
     */
    private static final String KEY_ITEM_TYPE = "item_type";
    private static final String KEY_ITEM_VISIBLE = "item_visible";
    private static final String KEY_ITEM_SIZE = "item_size";
    private static final String KEY_ITEM_NAME = "item_name";
    
   
    public static void setLanguage(Context context, String val){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LANGUAGE, val);
        editor.apply();
    }
    
    public static String getLanguage(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
    }
    
    public static void setLastUDN(Context context, String val){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LAST_UDN, val);
        editor.apply();
    }
    
    public static String getLastUDN(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_UDN, null);
    }
    
    public static void setLastIP(Context context, String val){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LAST_IP, val);
        editor.apply();
    }
    
    public static String getLastIP(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_IP, null);
    }
    
    public static void setDeviceInfomation(Context context, String val){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LAST_DEVINFO_XML, val);
        editor.apply();
    }
    
    public static String getDeviceInfomation(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_DEVINFO_XML, null);
    }
    
    public static void setAppSounds(Context context, boolean val){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_APPSOUND, val);
        editor.apply();
    }
    
    public static boolean getAppSounds(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_APPSOUND, false);
    }
    
    /**
     * Writes enum names rather than ordinals for type and visibility, so reading depends on the
     * constant names staying the same. Saving fewer items than before leaves the old higher-index
     * keys in place, but item_size shrinks so getControlItems never reads them; an empty list
     * stores size 0.
     */
    public static void setControlItems(Context context, List<ControlItem> items){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_ITEM_SIZE, items.size());
        for(int lpc = 0; lpc < items.size(); lpc++){
            editor.putString(KEY_ITEM_TYPE+lpc, items.get(lpc).type.name());
            editor.putString(KEY_ITEM_VISIBLE+lpc, items.get(lpc).display.name());
            editor.putString(KEY_ITEM_NAME+lpc, items.get(lpc).dispName);
        }
        editor.apply();
    }
    
    /**
     * Rebuilds the items in index order up to item_size, which defaults to 0 so a fresh file
     * yields an empty list. A missing field falls back to type Aux, VISIBLE or a null name. A
     * stored string that matches no enum constant makes valueOf throw IllegalArgumentException.
     */
    public static List<ControlItem> getControlItems(Context context){
        List<ControlItem> ret = new ArrayList<ControlItem>();
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int size = pref.getInt(KEY_ITEM_SIZE, 0);
        for(int lpc = 0; lpc < size; lpc++){
            String typeStr = pref.getString(KEY_ITEM_TYPE+lpc, ControlItem.Type.Aux.name());
            ControlItem.Type type = ControlItem.Type.valueOf(typeStr);
            String dispStr = pref.getString(KEY_ITEM_VISIBLE+lpc, ControlItem.Display.VISIBLE.name());
            ControlItem.Display display = ControlItem.Display.valueOf(dispStr);
            String dispName = pref.getString(KEY_ITEM_NAME+lpc, null);
            ret.add(new ControlItem(type, display, dispName));
        }
        return ret;
    }
    
    public static void clearControlItems(Context context){
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removing item_size is what makes getControlItems return an empty list, since with the
        // count defaulting to 0 it reads no indexed key.
        editor.remove(KEY_ITEM_SIZE);
        editor.remove(KEY_ITEM_TYPE);
        editor.remove(KEY_ITEM_VISIBLE);
        editor.remove(KEY_ITEM_NAME);
        // commit writes synchronously and reports success; only when it returns false is the same
        // editor handed to apply as a second attempt.
        boolean isSuccess = editor.commit();
        if(!isSuccess){
            editor.apply();
        }
    }
}

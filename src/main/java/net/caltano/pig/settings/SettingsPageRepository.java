/*
 * Reads every settings page from settings.json once and looks pages up by id. The first
 * getInstance call binds the file, and the binder adds each "page" entry through addPageInfo.
 * Later calls return that same instance and ignore their context.
 */
package net.caltano.pig.settings;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import net.caltano.json.JsonBinder;
import net.caltano.json.JsonProperty;

public class SettingsPageRepository {

    private static SettingsPageRepository instance = null;

    private Map<String,SettingsPageInfo> pagesById = new LinkedHashMap<>();

    private SettingsPageRepository(Context context){
        new JsonBinder(context).bind("settings.json",this);
    }

    public static SettingsPageRepository getInstance(Context context){
        if (instance==null){
            instance = new SettingsPageRepository(context);
        }
        return instance;
    }

    public SettingsPageInfo getPage(String id){
        // Returns null for an unknown id.
        return pagesById.get(id);
    }

    @JsonProperty("page")
    public void addPageInfo(SettingsPageInfo pageInfo){
        // A later page with the same id replaces the earlier one.
        pagesById.put(pageInfo.getId(),pageInfo);
    }
}

/*
 * Builds the module list and each module's web content once, in the constructor, from a JSON array
 * of settings. Modules keep their array order. Web content goes into a map keyed by module id, and
 * only entries that carry a web object get one.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The bundled modules, and the content of the web ones. */
public final class ModuleRepository {
    private final List<Module> modules = new ArrayList<Module>();
    private final Map<Long, Web> webs = new HashMap<Long, Web>();

    /**
     * Each entry needs id, guid, title and type, and a web object needs type and data; otherwise a
     * JSONException stops the loop, and later entries are not read. A missing url falls back to
     * null.
     */
    public ModuleRepository(JSONArray settings) throws JSONException {
        for (int index = 0; index < settings.length(); index++) {
            JSONObject json = settings.getJSONObject(index);
            Module module = new Module();
            module.id = json.getLong("id");
            module.guid = json.getString("guid");
            module.title = json.getString("title");
            module.type = json.getString("type");
            module.url = json.optString("url", null);
            modules.add(module);
            JSONObject web = json.optJSONObject("web");
            if (web != null) {
                webs.put(module.id, new Web(web.getString("type"), web.getString("data")));
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller show up here.
     */
    public List<Module> getModules() {
        return modules;
    }

    /**
     * Scans in array order, so with duplicate ids the first module wins, while webs keeps the last
     * one's content. Returns null when no id matches.
     */
    public Module getModuleById(long moduleId) {
        for (Module module : modules) {
            if (module.id == moduleId) {
                return module;
            }
        }
        return null;
    }

    public Web getWebByModuleId(long moduleId) {
        return webs.get(moduleId);
    }
}

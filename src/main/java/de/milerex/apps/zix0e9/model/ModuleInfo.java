/*
 * Wraps one module's JSON description together with its module type and an active flag fixed at
 * construction; title, icon, uuid and meta are read from the JSON on every call rather than stored
 * in fields.
 */
package de.milerex.apps.zix0e9.model;

import de.milerex.apps.zix0e9.enums.ModuleType;

import java.io.Serializable;

import org.json.JSONObject;

public class ModuleInfo implements Serializable
{
    private ModuleType module;
    private JSONObject json;
    private boolean active;

    public ModuleInfo(JSONObject json, ModuleType module, boolean active)
    {
        this.module = module;
        this.active = active;
        this.json = json;
    }

    public JSONObject getJson()
    {
        return json;
    }

    /**
     * Missing keys give the optString or optInt defaults instead of throwing an exception.
     */
    public String getTitle()
    {
        return json.optString("title");
    }

    public int getIcon()
    {
        return json.optInt("icon");
    }

    public String getUuid()
    {
        return json.optString("uuid");
    }

    public ModuleType getModule()
    {
        return module;
    }

    public JSONObject getMeta()
    {
        return json.optJSONObject("meta");
    }

    public boolean isActive()
    {
        return active;
    }
}

/*
 * Reads JSON files, named by a base name with the json extension, from the shared DiskCache and
 * turns them into org.json values. Each read parses the file with json-simple, casts the root to
 * the expected array or object type, and reparses its string form with org.json. Every failure is
 * printed and gives null: no cached file, an I/O or parse error, or a root of the other type.
 * Callers therefore only ever see a value or null.
 */
package de.milerex.apps.zix0e9.push;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.util.DiskCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ConfigFileCache
{
    private DiskCache fileCache;
    
    public ConfigFileCache()
    {
        TitanApp app = TitanApp.getInstance();
        
        fileCache = DiskCache.getInstance(app.getLunamas(), app);
    }

    public JSONArray readJsonArray(String basename)
    {
        File f = cacheFile(basename);
        if (f == null) return null;
        
        try
        {
            // A file whose root is an object makes this cast throw ClassCastException, which is
            // caught below and ends in null.
            org.json.simple.JSONArray parsed = (org.json.simple.JSONArray) new JSONParser().parse(new FileReader(f));
            return new JSONArray(parsed.toString());

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    public JSONObject readJsonObject(String basename)
    {
        File f = cacheFile(basename);
        if (f == null) return null;
        
        try
        {
            org.json.simple.JSONObject parsed = (org.json.simple.JSONObject) new JSONParser().parse(new FileReader(f));
            return new JSONObject(parsed.toString());
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    private File cacheFile(String filename)
    {
        // The read methods rely on this null to skip parsing entirely when the cache holds no
        // entry for the name.
        if (fileCache.exists(filename, "json")) return fileCache.getFile(filename, "json");
        else return null;
    }
}

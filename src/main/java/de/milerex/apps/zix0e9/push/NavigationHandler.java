/*
 * Builds the app's navigation from a modules array and an options object, which must be set first
 * through setModules and setOptions. While modules is null, start does nothing and returns false.
 * start first marks every ModuleUpdatedAt row as not needed and then writes a needed row for each
 * valid module. Rows still unneeded afterwards are stale, and removeStaleFiles deletes their
 * cached JSON files and the rows. Valid modules go into tabModules, and in tabs style also into
 * the tab bar or overflow lists. Then start clears the fragment manager, sets up the start screen
 * and opens a module named by the intent extra moduleUuid.
 */
package de.milerex.apps.zix0e9.push;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.view.View;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.ModuleType;
import de.milerex.apps.zix0e9.fragment.DashboardFragment;
import de.milerex.apps.zix0e9.database.dao.ModuleUpdatedAt;
import de.milerex.apps.zix0e9.database.dao.ModuleUpdatedAtDao;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.uielements.ApptitanTabbar;
import de.milerex.apps.zix0e9.util.ConfigValidator;
import de.galdebex.android.lunamas.util.DiskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationHandler
{
    private JSONArray modules = null;
    private JSONObject options = null;
    
    private MainActivity activity;
    private TitanApp app;
    private ActionBar actionBar;
    private ApptitanTabbar tabbar;
    /**
     * tabModules holds every valid module in config order. tabbarModules and overflowModules are
     * filled only in tabs style and split those modules between the visible bar and the overflow
     * list handed to the app.
     */
    private List<ModuleInfo> tabModules, tabbarModules, overflowModules;
    private ModuleUpdatedAtDao moduleDao;

    public NavigationHandler()
    {
        app = TitanApp.getInstance();
    }

    public boolean start()
    {
        boolean result = false;
        activity = app.getMainActivity();
        
        if (modules != null)
        {
            // verwalte die ModuleUpdatedAt-Elemente fuer Dateien
            moduleDao = app.getDaoSession().getModuleUpdatedAtDao();
            List<ModuleUpdatedAt> muas = moduleDao.loadAll();
            for (ModuleUpdatedAt mua : muas)
            {
                mua.setIsNeeded(false);
                moduleDao.update(mua);
            }

            // modules date validieren
            ConfigValidator validator = new ConfigValidator();
            ModuleFactory factory = app.getModuleFactory();
            String nav = "tabs";
            
            // A missing style key or a null options object keeps the default "tabs". Any other
            // value than "tabs" or "dashboard" gets neither a tab bar nor a dashboard and falls
            // through with the empty Fragment created below.
            if (options != null) nav = options.optString("style", "tabs");
            
            tabModules = new ArrayList<ModuleInfo>();
            tabbarModules = new ArrayList<ModuleInfo>();
            overflowModules = new ArrayList<ModuleInfo>();
            
            int cnt = 0;
            
            for (int i = 0; i < modules.length(); i++)
            {
                JSONObject jo = modules.optJSONObject(i);
                
                ModuleType type = factory.parseType( jo.optString("type") );
                if ( validator.isValidModule(jo, type)) 
                {
                    // Worked example in tabs style with six valid modules: indices 0 to 3 go on
                    // the bar. Module 4 makes the bar's fifth entry a MENU placeholder and goes to
                    // overflow, and module 5 goes to overflow as well. cnt counts only valid
                    // modules, so skipped entries take no slot.
                    if (nav.equals("tabs") && cnt < 4)
                    {
                        tabbarModules.add(new ModuleInfo(jo, type, false));
                    }
                    else if (nav.equals("tabs") && cnt == 4)
                    {
                        tabbarModules.add(new ModuleInfo( new JSONObject(), ModuleType.MENU, true));
                        overflowModules.add(new ModuleInfo(jo, type, false));
                    }
                    else if (nav.equals("tabs"))
                    {
                        overflowModules.add(new ModuleInfo(jo, type, false));
                    }

                    // Every valid module is recorded here in any style, whether it landed on the
                    // bar or in overflow. isOverflow is passed as false in each case.
                    addModule(jo, type, false);
                    
                    cnt++;
                }
                else Log.d(jo.optString("title"), "is not valid");
            }
            
            Fragment fr = new Fragment();

            if (activity != null && ! activity.isPaused())
            {
                // remove all fragments held by the fragment manager
                FragmentManager fm = activity.getSupportFragmentManager();
                List<Fragment> openFrags = fm.getFragments();
                if (openFrags != null)
                {
                    for (Fragment f : openFrags)
                    {
                        if (f != null)
                        {
                            Log.d("NAVHANDLER", "Remove frag " + f.getClass());
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(f);
                            ft.commit();
                            fm.popBackStackImmediate();
                        }
                    }
                }
            }

            if (nav.equals("dashboard"))
            {
                fr = DashboardFragment.newInstance();
                app.setSelectedPosition(0);
                if (tabbar != null) { tabbar.removeAllViews(); setTabbarVisibility(View.GONE); }
            }
            else if (nav.equals("tabs"))
            {
                app.setSelectedPosition(0);
                setupTabs();
                // Starts from the first valid module, so tabs style needs at least one. An empty
                // tabModules makes get(0) throw IndexOutOfBoundsException.
                fr = factory.createFragment(tabModules.get(0));
            }

            // In tabs style the fragment created above is not shown here. Once a start has set
            // updating to true, later starts show no start fragment in any style.
            if (app.getSessionState().isUpdating() || nav.equals("tabs"))
            {
                Log.e("NAVHANDLER", "Füge nichttab-Startmodul NICHT hinzu");
            }
            else
            {
                Log.e("NAVHANDLER", "Füge nichttab-Startmodul hinzu");
                activity.showFragment(fr, FragmentMode.REPLACE);
            }
            
            // open the module given in the intent extra
            String moduleUuid = activity.getIntent().getStringExtra("moduleUuid");
            
            if (moduleUuid != null)
            {
                ModuleInfo pushedModule = null;
                
                // Searches tabModules, so modules on the bar and in overflow can both be opened.
                // If several modules share the uuid, the last match wins; an unknown uuid opens
                // nothing but the extra is still cleared.
                for (ModuleInfo li : tabModules)
                {
                    if (li.getUuid().equals(moduleUuid)) pushedModule = li;
                }
                
                if (pushedModule != null)
                {
                    if (nav.equals("tabs")) tabbar.selectTabById(pushedModule.getUuid());

                    Fragment f = factory.createFragment(pushedModule);
                    activity.showFragment(f, FragmentMode.REPLACE_WITH_BACKSTACK);
                }

                activity.getIntent().removeExtra("moduleUuid");
            }
            
            // komplette hier unbenutzt herumfliegenden files loeschen
            removeStaleFiles();
            
            app.getSessionState().setUpdating(true);
            result = true;
        }

        return result;
    }
    
    public void setModules(JSONArray modules)
    {
        this.modules = modules;
    }

    public void setOptions(JSONObject options)
    {
        this.options = options;
    }

    /**
     * Writes a ModuleUpdatedAt row for the module's uuid, marked as needed and with no last update
     * time, then appends the module's ModuleInfo to tabModules.
     */
    private void addModule(JSONObject jo, ModuleType type, boolean isOverflow)
    {
        String uuid = jo.optString("uuid");

        ModuleUpdatedAt mua = new ModuleUpdatedAt();
        mua.setFileUuid(uuid);
        mua.setLastUpdate(null);
        mua.setIsNeeded(true);
        moduleDao.insertOrReplace(mua);
        
        tabModules.add(new ModuleInfo(jo, type, isOverflow));
    }

    // lösche alle Dateien, die in letzter Aktualisierung nicht mehr in der Navigationskonfiguration gefunden wurden
    private void removeStaleFiles()
    {
        DiskCache dc = DiskCache.getInstance(app.getLunamas(), app);
        
        // Runs after start has marked every valid module as needed, so the rows still false belong
        // to modules absent from this configuration. Each one's json file in the DiskCache is
        // deleted and its row removed.
        for (ModuleUpdatedAt mua : moduleDao.queryBuilder().where(ModuleUpdatedAtDao.Properties.IsNeeded.eq(false)).build().list())
        {
            File f = dc.getFile(mua.getFileUuid(), "json");
            f.delete();
            moduleDao.delete(mua);
        }
    }

    public List<ModuleInfo> getModules()
    {
        return tabModules;
    }

    private void setupTabs()
    {
        // Needs R.id.sliding_tabs in the main activity's layout. The bar is cleared, refilled from
        // tabbarModules with its first tab selected, and then made visible.
        actionBar = activity.getSupportActionBar();
        
        tabbar = (ApptitanTabbar) activity.findViewById(R.id.sliding_tabs); 
        tabbar.removeAllViews();
        tabbar.populateTabs(tabbarModules, true);
        tabbar.selectFirstTab();
        
        app.setOverflowModules(overflowModules);
        
        setTabbarVisibility(View.VISIBLE);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.px_transparent);
    }
    
    public void setTabbarVisibility(int state)
    {
        if (tabbar != null) tabbar.setVisibility(state);
    }

    public ApptitanTabbar getTabbar()
    {
        return tabbar;
    }

    /**
     * Marks the tab at the given position as selected when the navigation shows tabs.
     */
    public void select(int position)
    {
        if (tabbar != null) tabbar.selectTab(position);
    }
}

/*
 * Builds a static map of plugins keyed by package name from two sources, first the plugins
 * returned by PluginApi.getRegisteredPlugins, then installed apps that expose an activity in
 * PluginApi.CATEGORY_PLUGIN. For each installed candidate, a <package>.PluginExternalInfoModel
 * class is loaded from its APK and queried by reflection for name, description, icon, flags,
 * host-version compatibility and an optional official key. The map is rebuilt on a worker thread
 * and shown as a list or grid of PluginAdapter items. The static instance lets refreshPlugins swap
 * a fresh adapter into the fragment already on screen. The host activity must implement
 * OnPluginListener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.PluginAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.plugins.api.PluginApi;

import dalvik.system.DexFile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnPluginListener}
 * interface.
 */
public class PluginListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to 2 and is replaced by the argument set in newInstanceWithColumns; newInstance
     * passes 4.
     */
    private int columnCount = 2;
    private OnPluginListener listener;

    private RecyclerView recyclerView;

    /**
     * Shared by every instance and created lazily in initPlugins; until then getPlugin returns
     * null.
     */
    private static Map<String, PluginApi> pluginsByPackage;

    /**
     * Set only by newInstanceWithColumns, so a fragment restored through the empty constructor is
     * not reachable from refreshPlugins.
     */
    public static PluginListFragment instance;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PluginListFragment() {
    }

    @SuppressWarnings("unused")
    public static PluginListFragment newInstance() {
        return newInstanceWithColumns(4);

    }

    public static PluginListFragment newInstanceWithColumns(int col) {
        PluginListFragment fragment = new PluginListFragment();
        instance = fragment;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, col);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(cu.obtetia.qvacall.R.layout.fragment_item_list, container, false);

        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String s) {
                rootView.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });

        Context context = rootView.getContext();
        recyclerView = (RecyclerView) rootView.findViewById(cu.obtetia.qvacall.R.id.list);
        // A count of 1 or less gives a vertical list. For example, newInstance's 4 gives a
        // four-column grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        // Plugin discovery reads packages and loads classes, so it runs here off the UI thread.
        // The adapter is then posted back only if the fragment still has an activity.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PluginListFragment.refreshPlugins(getActivity());

                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(recyclerView != null){
                                // Hands the adapter a copied list of the map's values, so a later
                                // clear of the map does not change what is on screen.
                                recyclerView.setAdapter(new PluginAdapter(getActivity(), new ArrayList<PluginApi>(pluginsByPackage.values()), listener));
                            }
                        }
                    });
                }
            }
        }).start();




        return rootView;
    }

    /**
     * Clears and rebuilds the map. If the tracked fragment already shows an adapter, a new one is
     * posted to its RecyclerView, because this can run on a worker thread. On first display there
     * is no adapter yet, so onCreateView's own thread sets it.
     */
    public static void refreshPlugins(Context c){

        if(pluginsByPackage != null){
            pluginsByPackage.clear();
        }

        initPlugins(c);

        if(instance != null){
            if(instance.recyclerView != null){
                if(instance.recyclerView.getAdapter() != null){
                    final RecyclerView rv = instance.recyclerView;
                    final PluginListFragment frag = instance;
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            rv.setAdapter(new PluginAdapter(frag.getActivity(), new ArrayList<PluginApi>(pluginsByPackage.values()), frag.listener));
                        }
                    });
                }
            }
        }


    }
    /**
     * Order matters: registered plugins go in first, and scanned ones replace an existing entry
     * only when that entry is not available.
     */
    public static void initPlugins(Context c){

        if(pluginsByPackage == null){
            pluginsByPackage = new HashMap<>();
        }

        registerPlugins(c);

        scanInstalledPlugins(c);

    }

    private static void registerPlugins(Context c) {

        List<PluginApi> regiplugins = PluginApi.getRegisteredPlugins(c);

        for(PluginApi plg : regiplugins){
            pluginsByPackage.put(plg.getPackageName(), plg);
        }

    }


    /**
     * Returns a plugin only when it is present and isAvailable is true, and null otherwise.
     */
    public static PluginApi getPlugin(String pack){

        if(pluginsByPackage == null) return null;

        if(pluginsByPackage.containsKey(pack)&& pluginsByPackage.get(pack).isAvailable()){

                return pluginsByPackage.get(pack);

        }

        return null;
    }
    /**
     * Assigned in scanInstalledPlugins; hasLauncherActivity reads it, so it must only be called
     * after a scan has started.
     */
    private static PackageManager packageManager;


    /**
     * True when the package has at least one activity for ACTION_MAIN with
     * PluginApi.CATEGORY_LAUNCHER.
     */
    private static boolean hasLauncherActivity(String pnam){
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN, null);
        intent.addCategory(PluginApi.CATEGORY_LAUNCHER);
        intent.setPackage(pnam);
        List<ResolveInfo> items = packageManager.queryIntentActivities(intent, 0);
        if(items.size() > 0) return true;
        return false;
    }
    private static void scanInstalledPlugins(Context c){

        packageManager = c.getPackageManager();

        Intent intent = new Intent(android.content.Intent.ACTION_MAIN, null);
        intent.addCategory(PluginApi.CATEGORY_PLUGIN);
        List<ResolveInfo> results = packageManager.queryIntentActivities(intent, 0);


        for(ResolveInfo i : results) {
            PluginApi pli = new PluginApi();
            pli.setName(i.loadLabel(packageManager).toString());
            pli.setPackageName(i.activityInfo.packageName);
            pli.setActivityName(i.activityInfo.name);
            pli.setInstalled(true);

            // Version name and code are read from the APK file at the application's source path,
            // not from the installed package record.
            PackageInfo p = packageManager.getPackageArchiveInfo(i.activityInfo.applicationInfo.sourceDir, PackageManager.GET_ACTIVITIES);
            pli.setVersionName(p.versionName);
            pli.setVersionCode(p.versionCode);

            // Null means the class could not be loaded or validated, and the package is skipped.
            PluginApi pluginfo = loadPluginInfo(c, pli, pli.getPackageName() + ".PluginExternalInfoModel");

            if(pluginfo != null){

                // A plugin is added when the host app runs in debug mode and the plugin is a debug
                // plugin, or when the package has no launcher activity. So a plugin that also has
                // a launcher icon is left out outside that debug case.
                if((Utils.APPINDEBUG(c) && pluginfo.isDebugPlugin()) || !hasLauncherActivity(i.activityInfo.packageName)){
                    if(!pluginsByPackage.containsKey(pluginfo.getPackageName())){
                        pluginsByPackage.put(pluginfo.getPackageName(), pluginfo);
                    }else if(!pluginsByPackage.get(pluginfo.getPackageName()).isAvailable()){
                        pluginsByPackage.put(pluginfo.getPackageName(), pluginfo);
                    }
                }

            }

        }
    }



    /**
     * Any exception ends in null, so a plugin missing one of the required methods is left out
     * entirely.
     */
    private static PluginApi loadPluginInfo(Context c, PluginApi pl, String className){

        try {
            String classNameResolved = "";

            // The default class name is used only when className is null.
            if(className == null){
                classNameResolved = "cu.obtetia.qvacall.plugins.api.PluginExternalInfoModel";
            }else{
                classNameResolved = className;
            }

            PackageManager pManager = c.getPackageManager();

            ApplicationInfo ai = pManager.getApplicationInfo(pl.getPackageName(), 0);

            // Loads the class straight from the plugin's APK, using the host's class loader as
            // parent, and creates an instance through its no-argument constructor.
            DexFile df = new DexFile(ai.sourceDir);

            ClassLoader parentClassLoader = c.getClassLoader();
            parentClassLoader.clearAssertionStatus();
            // will return a class
            Class beanClass = df.loadClass(classNameResolved, parentClassLoader);

            // instance a object
            Object object = beanClass.newInstance();

            int df2 = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;

            // invoke
            final Method getName = beanClass.getMethod("getQvacallVersion");
            getName.setAccessible(true);

            final int qvacallVersion = (int) getName.invoke(object);

            // The plugin is compatible when its reported version lies between 112 and the host's
            // own versionCode. For example, with a host versionCode of 130, a report of 120 is
            // compatible and 100 is not; otherwise the flag is left untouched.
            if(qvacallVersion >= 112 && qvacallVersion <= df2){
                pl.setCompatible(true);
            }


            final Method getName0 = beanClass.getMethod("getName");
            getName0.setAccessible(true);

            final String name = (String) getName0.invoke(object);

            // The name from the plugin class replaces the activity label set during the scan.
            pl.setName(name);

            final Method getDescription = beanClass.getMethod("getDescription");
            getDescription.setAccessible(true);

            final String description = (String) getDescription.invoke(object);

            pl.setDescription(description);

            // The icon is optional; a failure here leaves it unset and loading continues.
            try {
                final Method getLaunchIcon = beanClass.getMethod("getLaunchiconId");
                getLaunchIcon.setAccessible(true);

                final int launchIcon = (int) getLaunchIcon.invoke(object);

                pl.setIcon(pManager.getResourcesForApplication(pl.getPackageName()).getDrawable(launchIcon));
            }catch (Exception smeErr){

            }

            final Method getIsExecutable = beanClass.getMethod("isExecutable");
            getIsExecutable.setAccessible(true);

            // A null Boolean would throw when unboxed, and the outer catch then returns null.
            final Boolean isExecutable  = (Boolean) getIsExecutable.invoke(object);

            pl.setExecutable(isExecutable);

            final Method getAutor = beanClass.getMethod("isTerceros");
            getAutor.setAccessible(true);

            final Boolean autor =  (Boolean) getAutor.invoke(object);

            pl.setThirdParty(autor);

            final Method getOficialKey = beanClass.getMethod("getOficialKey");
            getOficialKey.setAccessible(true);

            final String oficialKey  =  (String) getOficialKey.invoke(object);
            // A null key leaves the PluginApi's existing key as it is.
            if(oficialKey != null){
                pl.setOfficialKey(oficialKey);
            }

            if(pl.getOfficialKey() != null){
                if(!pl.getOfficialKey().equals("")){

                    try{

                        final String sigPack = pl.getName();


                        // The decrypted key must split on '-' into the plugin's name, taken from
                        // getName above, and its APK version name; a match marks it official.
                        String[] kmplsplitned = LicenseManager2.decrypt(pl.getOfficialKey(), LicenseManager.passkey().getBytes()).split("-");
                        if(kmplsplitned[0].equals(sigPack) && kmplsplitned[1].equals(pl.getVersionName())){
                            pl.setOfficial(true);
                        }else{
                            // A key that decrypts but does not match drops the plugin. Exceptions
                            // during decryption are swallowed, and the plugin stays in without the
                            // official flag.
                            return null;
                        }

                    }catch (Exception pal){

                    }
                }
            }

            df.close();

            return pl;
        }catch (Exception e){
            System.out.println("EXCEPTION");
        }

        return null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnPluginListener, or attaching throws RuntimeException.
        if (activity instanceof OnPluginListener) {
            listener = (OnPluginListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters already built keep the listener they were given.
        listener = null;
    }

    /**
     * Callbacks that PluginAdapter receives for a selected or chosen plugin.
     */
    public interface OnPluginListener {
        void onPluginSelected(PluginApi item);
        void onPluginChosen(PluginApi item);
    }
}

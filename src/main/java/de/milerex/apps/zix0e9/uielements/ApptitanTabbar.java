/*
 * Shows a horizontally scrolling row of module tabs inside a TabStrip child and opens a module's
 * fragment when its tab is picked. populateTabs stores the module list and adds one view per
 * module to the strip in list order, so a strip child's index equals its module's index in tabs;
 * the selection methods and the click listener rely on that match. onDraw repaints the tabs with
 * the theme fetched in populateTabs and widens them to share the screen width. selectFirstTab
 * stores the main activity, which the click listener needs, so it must run before any tab is
 * clicked.
 */
package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.push.ThemeApplier;

import java.util.List;

/**
 * Displays the available modules as tabs
 */
public class ApptitanTabbar extends HorizontalScrollView {

    private TitanApp app = TitanApp.getInstance();
    private int titleViewId, itemLayoutId, tabSpacing;
    private View itemView;
    private List<ModuleInfo> tabs;
    private ThemeApplier theme;
    private MainActivity activity;
    /**
     * Only child of this scroll view; it holds the tab views and draws the selection indicator and
     * dividers.
     */
    private final TabStrip strip;

    public ApptitanTabbar(Context context) {
        this(context, null);
        app = TitanApp.getInstance();
    }

    public ApptitanTabbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        app = TitanApp.getInstance();
    }

    public ApptitanTabbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to the full width when the tabs together are
        // narrower than the screen.
        setFillViewport(true);

        // 24dp converted to pixels, e.g. 48 px at density 2.
        tabSpacing = (int) (24f * context.getResources().getDisplayMetrics().density);

        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer customTabColorizer) {
        strip.setCustomTabColorizer(customTabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        strip.setSelectedIndicatorColors(colors);
    }

    public void setDividerColors(int... colors) {
        strip.setDividerColors(colors);
    }

    @Override
    public void removeAllViews() {
        // Clears only the tabs inside the strip while the strip itself stays attached, so
        // populateTabs can refill it.
        strip.removeAllViews();
    }

    protected TextView createTabView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            tv.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            tv.setAllCaps(true);
        }

        // 16dp on every side, e.g. 48 px at density 3.
        int padding = (int) (16f * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);

        return tv;
    }

    public static interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Appends views, so earlier tabs stay unless removeAllViews is called first. With more set,
     * each tab inflates the list-item layout with separate title and icon views.
     */
    public void populateTabs(final List<ModuleInfo> tabs, boolean more) {
        theme = app.getThemeApplier();
        this.tabs = tabs;

        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < this.tabs.size(); i++) {
            ModuleInfo moduleInfo = tabs.get(i);
            itemView = null;
            TextView titleView = null;
            ApptitanIconView iconView = null;

            if (more) {
                // itemLayoutId is a field, so once set here it stays set for later calls even when
                // more is false.
                itemLayoutId = R.layout.item_tabbar_listview;
            }

            if (itemLayoutId != 0) {

                itemView = LayoutInflater.from(getContext()).inflate(itemLayoutId, strip, false);

                if (more) {
                    titleView = (ApptitanTextView) itemView
                            .findViewById(R.id.tabbar_item_title);
                    iconView = (ApptitanIconView) itemView
                            .findViewById(R.id.tabbar_item_icon);
                } else {
                    titleView = (TextView) itemView.findViewById(titleViewId);
                }
            }

            // Without a layout id, a plain bold, all-caps text tab is built instead.
            if (itemView == null) {
                itemView = createTabView(getContext());
            }

            // Covers a tab whose root view is itself the text view, such as the one built by
            // createTabView.
            if (titleView == null && TextView.class.isInstance(itemView)) {
                titleView = (TextView) itemView;
            }

            String title = moduleInfo.getTitle();
            // The active module's tab shows the "more" string instead of its own title.
            if (moduleInfo.isActive()) {
                title = app.getResources().getString(R.string.tab_more_title);
            }

            if (title == null || title.equals("")) {
                title = "null";
            }

            titleView.setText(title);

            if (more) {
                // The module's icon is an int code point shown as a single character in the icon
                // view; the active tab gets a fixed glyph instead.
                String text = Character.toString((char) moduleInfo.getIcon());
                if (moduleInfo.isActive())
                    text = "\uf0c9";
                iconView.setText(text);
            }

            itemView.setOnClickListener(tabClickListener);

            itemView.setBackgroundColor(theme.getBarColor());

            strip.addView(itemView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // theme is null until populateTabs runs, so nothing is restyled before that.
        if (theme != null) {
            strip.setBackgroundColor(theme.getBarColor());
            strip.setSelectedIndicatorColors(theme.getTabColor());
            itemView.setBackgroundColor(theme.getBarColor());
            DisplayMetrics displaymetrics = app.getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            // Each tab gets at least an equal share of the screen width, e.g. 1080 px over 4 tabs
            // gives 270 px.
            int minTabWidth = width / tabs.size();
            for (int i = 0; i < tabs.size(); i++) {
                View view = strip.getChildAt(i);
                view.setBackgroundColor(theme.getBarColor());
                view.setMinimumWidth(minTabWidth);
            }
        }
    }

    public void selectFirstTab() {
        this.scrollTo(0, 0);
        strip.onTabSelected(0, 0f);
        // Stored here for the click listener, which reads activity when a tab is clicked.
        activity = app.getMainActivity();
        this.fullScroll(HorizontalScrollView.FOCUS_LEFT);
        // Opens the first module's fragment in place of the current content.
        activity.showFragment(app.getModuleFactory().createFragment(tabs.get(0)), FragmentMode.REPLACE);
    }

    public void selectTab(int i) {
        // Indexes at or beyond the list size are ignored.
        if (i < tabs.size())
            strip.onTabSelected(i, 0f);
    }

    public void selectTabById(String id) {
        int i = -1;
        for (ModuleInfo moduleInfo : tabs) {
            if (moduleInfo.getUuid().equals(id)) {
                i = tabs.indexOf(moduleInfo);
            }
        }

        // An id that matches no module selects the last tab.
        if (i == -1) i = tabs.size() - 1;

        // Tabs past the middle scroll the bar to its right end and the rest to its left end, e.g.
        // with 5 tabs index 3 scrolls right and index 2 scrolls left.
        if (i > tabs.size() / 2)
            this.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        else
            this.fullScroll(HorizontalScrollView.FOCUS_LEFT);

        strip.onTabSelected(i, 0f);
    }

    /**
     * This Class handles the click on all tabs
     */
    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i;
            ModuleInfo moduleInfo;
            // The child index equals the module index because populateTabs adds the views in list
            // order.
            i = strip.indexOfChild(view);
            moduleInfo = tabs.get(i);
            strip.onTabSelected(i, 0f);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List<Fragment> li = fragmentManager.getFragments();
            // Each non-null fragment is removed in its own transaction and one back-stack entry is
            // popped per fragment, before the chosen module's fragment replaces the content.
            for (Fragment f : li) {
                if (f != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(f);
                    ft.commit();
                    fragmentManager.popBackStackImmediate();
                }
            }
            activity.showFragment(TitanApp.getInstance().getModuleFactory().createFragment(moduleInfo), FragmentMode.REPLACE);
        }
    }
}

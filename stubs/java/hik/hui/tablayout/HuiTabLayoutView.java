// Replacement for the HUI tab layout (hik.hui.tablayout): a Material TabLayout with fixed titles.
package hik.hui.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs named by {@link #setTabTitles}; linked to a pager, the pages keep these titles.
 */
public class HuiTabLayoutView extends FrameLayout {

    private final TabLayout tabLayout;
    private final List<String> titles = new ArrayList<>();

    public HuiTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void clearTabs() {
        titles.clear();
        tabLayout.removeAllTabs();
    }

    public void setTabTitles(List<String> tabTitles) {
        titles.clear();
        titles.addAll(tabTitles);
        tabLayout.removeAllTabs();
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.size() && i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(titles.get(i));
        }
    }
}

// View accessors of layout emgov_vmsphone_detail_preview, as the Kotlin Android Extensions plug-in generated them.
package kotlinx.android.synthetic.main.emgov_vmsphone_detail_preview

import android.app.Activity
import com.obvira.plugin.flutter_vmsphone.R
import hik.common.isms.basic.widget.HackyViewPager
import hik.common.isms.basic.widget.IsmsCommonTitleBar
import hik.hui.tablayout.HuiTabLayoutView

/**
 * The title bar is looked up on every access rather than cached; the !! throws when the activity's
 * current layout has no toolbar_layout.
 */
val Activity.toolbar_layout: IsmsCommonTitleBar
    get() = findViewById<IsmsCommonTitleBar>(R.id.toolbar_layout)!!

/**
 * Fails the same way when the shown layout lacks the tab layout.
 */
val Activity.video_play_tabLayout: HuiTabLayoutView
    get() = findViewById<HuiTabLayoutView>(R.id.video_play_tabLayout)!!

/**
 * Found anew on each access, like the other two.
 */
val Activity.video_play_viewpager: HackyViewPager
    get() = findViewById<HackyViewPager>(R.id.video_play_viewpager)!!

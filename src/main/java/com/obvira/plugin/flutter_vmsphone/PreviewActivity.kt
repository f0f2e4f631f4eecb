/*
 * Shows live preview for a list of cameras as swipeable pages, with one tab per camera, starting
 * at the index Dart passed. onCreate copies the Intent extras into fields, and setupToolbarAndTabs
 * and setupViewPager then read them, so the fields must be filled before those two run. Tab titles
 * and pages line up because both come from cameraInfos in the same order.
 */
package com.obvira.plugin.flutter_vmsphone

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ScreenUtils
import com.obvira.plugin.flutter_vmsphone.bean.CameraInfo
import hik.common.isms.basic.FragmentBackPressInterface
import hik.common.isms.basic.base.BaseActivity
import kotlinx.android.synthetic.main.emgov_vmsphone_detail_preview.*

class PreviewActivity: BaseActivity() {

  private var cameraInfos = ArrayList<CameraInfo>()
  private lateinit var cameraNameList: ArrayList<String>
  // Null or empty is replaced by the vmsphone_real_preview string when the toolbar is set up.
  private var sourceName: String? = ""
  private var currentIndex = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.emgov_vmsphone_detail_preview)
    if (intent != null) {
      val cameraInfoList: ArrayList<CameraInfo>? = intent.getParcelableArrayListExtra("cameraInfoList")
      sourceName = intent.getStringExtra("sourceName")
      currentIndex = intent.getIntExtra("initIndex", 0)
      cameraInfoList?.let {
        cameraInfos.addAll(it)
      }
      cameraNameList = ArrayList()
      for (camera in cameraInfos) {
        // A camera with no name gets an empty title, so every camera keeps its tab position.
        cameraNameList.add(camera.name ?: "")
      }

    }
    setupToolbarAndTabs()
    setupViewPager()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    if (ScreenUtils.isLandscape()) { //是否横屏
      toolbar_layout.visibility = View.GONE
      video_play_tabLayout.visibility = View.GONE
    } else {
      toolbar_layout.visibility = View.VISIBLE
      video_play_tabLayout.visibility = View.VISIBLE
    }
  }

  private fun setupToolbarAndTabs() {
    if (TextUtils.isEmpty(sourceName)) {
      this.sourceName = this.resources.getString(R.string.vmsphone_real_preview)
    }

    toolbar_layout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
    toolbar_layout.setTitleTextStr(this.sourceName)
    toolbar_layout.setTitleTextColor(ContextCompat.getColor(this, R.color.vmsphone_black_90))
    toolbar_layout.setLeftViewOnClickListener(object: View.OnClickListener {
      override fun onClick(v: View?) {
        finish()
      }
    })

    video_play_tabLayout.clearTabs()
    video_play_tabLayout.setTabTitles(cameraNameList)
    // Selection is posted for later, so it runs after onCreate returns, by which time
    // setupViewPager has linked the tabs to the pager.
    video_play_tabLayout.postDelayed(object: Runnable {
      override fun run() {
        video_play_tabLayout.tabLayout.getTabAt(currentIndex)?.select()
      }
    }, 100)
  }

  private fun setupViewPager() {
    val fragmentAdapter = VideoPlayFragmentAdapter(supportFragmentManager, cameraInfos)
    video_play_viewpager.setAdapter(fragmentAdapter)
    video_play_tabLayout.setupWithViewPager(video_play_viewpager)
    video_play_viewpager.setCurrentItem(currentIndex)
    // A limit equal to the camera count keeps every page's fragment alive once it is created. With
    // 4 cameras the limit is 4, so swiping never recreates a preview, while the adapter still
    // resumes only the visible page.
    video_play_viewpager.setOffscreenPageLimit(cameraInfos.size)
  }

  override fun onBackPressed() {
    val fragments: List<Fragment> = supportFragmentManager.getFragments()
    // With one fragment or none, back goes straight to the default handling.
    if (fragments.size <= 1) {
      super.onBackPressed()
      return
    }
    // Otherwise the last fragment in the manager's list decides: default handling runs only when
    // that fragment implements FragmentBackPressInterface and its onBackPressed returns false.
    if (fragments[fragments.size - 1] is FragmentBackPressInterface) {
      val backPressFragment = fragments[fragments.size - 1] as FragmentBackPressInterface
      if (!backPressFragment.onBackPressed()) {
        super.onBackPressed()
      }
    }
  }
}

/*
 * Supplies one SinglePreviewFragment per camera to the preview pager, in list order. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed and the others stay at
 * most started.
 */
package com.obvira.plugin.flutter_vmsphone

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obvira.plugin.flutter_vmsphone.bean.CameraInfo
import com.obvira.plugin.flutter_vmsphone.preview.SinglePreviewFragment

class VideoPlayFragmentAdapter(fragmentManager: FragmentManager, cameraInfoList: ArrayList<CameraInfo>): FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  private var cameraInfoList: ArrayList<CameraInfo> = cameraInfoList

  override fun getItem(position: Int): Fragment {
    return SinglePreviewFragment.newInstance(cameraInfoList[position])
  }

  override fun getCount(): Int {
    return cameraInfoList.size
  }
}

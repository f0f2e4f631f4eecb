/*
 * Opens playback for the first camera in the Intent's list. That camera's fields are copied into a
 * ResourceBean, and a SinglePlaybackFragment built with the source name and the time range is
 * added over the whole content area.
 */
package com.obvira.plugin.flutter_vmsphone

import android.os.Bundle
import com.obvira.plugin.flutter_vmsphone.bean.CameraInfo
import com.obvira.plugin.flutter_vmsphone.playback.SinglePlaybackFragment
import hik.common.isms.basic.base.BaseActivity
import hik.common.isms.vmslogic.data.bean.ResourceBean

class PlaybackActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (intent != null) {
      val cameraInfoList: ArrayList<CameraInfo>? = intent.getParcelableArrayListExtra("cameraInfoList")
      val startTime: String? = intent.getStringExtra("startTime")
      val endTime: String? = intent.getStringExtra("endTime")
      val sourceName: String? = intent.getStringExtra("sourceName")

      // With a missing or empty list, no fragment is added and the activity stays blank; cameras
      // after index 0 are ignored.
      if (cameraInfoList != null && cameraInfoList.isNotEmpty()) {
        val resourceBean = ResourceBean()

        resourceBean.name = cameraInfoList[0].name
        resourceBean.indexCode = cameraInfoList[0].indexCode
        resourceBean.recLocations = cameraInfoList[0].recLocations
        resourceBean.cameraRelateTalk = cameraInfoList[0].cameraRelateTalk
        resourceBean.decodeTag = cameraInfoList[0].decodeTag
        resourceBean.parentIndexCode = cameraInfoList[0].parentIndexCode
        resourceBean.channelNo = cameraInfoList[0].channelNo
        resourceBean.transType = cameraInfoList[0].transType

        val singlePlaybackFragment = SinglePlaybackFragment.newInstance(resourceBean, sourceName, startTime, endTime, false)
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // may then be lost.
        supportFragmentManager.beginTransaction().add(android.R.id.content, singlePlaybackFragment).commitAllowingStateLoss()
      }
    }


  }



}

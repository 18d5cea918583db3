/*
 * Builds a second home screen, a grid of image and video tiles, each of which opens PhotoActivity
 * or VideoActivity with a "file" extra. Click handlers are attached in initView through
 * requireView(), so they can only be wired once the layout from layoutId is inflated. The "file"
 * values match those used by the image and video tiles in Home1Fragment, so the same category
 * opens the same list from either screen.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.content.Intent
import android.widget.LinearLayout

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseFragment
import com.garmevex.sjhfz.ui.activity.file.PhotoActivity
import com.garmevex.sjhfz.ui.activity.file.VideoActivity
import com.garmevex.sjhfz.utils.click

/**
 * All of its behaviour lives in initView; start and initData are empty.
 */
class Home2Fragment : BaseFragment() {

    companion object {
        /**
         * Creates the fragment without an arguments Bundle.
         */
        fun newInstance(): Home2Fragment {
            return Home2Fragment()
        }
    }

    override fun layoutId(): Int = R.layout.layout_home_gcs
    override fun start() {
    }

    /**
     * This override only forwards to the superclass and adds no cleanup of its own.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView() {
        // The four picture rows map to "wximg", "qqimg", "img" and "allimg" in PhotoActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_wx_pic).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "wximg")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_qq_pic).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "qqimg")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_photo_pic).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "img")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_other_pic).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "allimg")
            startActivity(intent)
        }

        // The four video rows map to "qqVideo", "wxVideo", "ddVideo" and "video" in VideoActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_video_qq).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "qqVideo")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_video_wx).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "wxVideo")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_video_dd).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "ddVideo")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_video_other).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "video")
            startActivity(intent)
        }
    }

    /**
     * There is no data to load, so this override is empty.
     */
    override fun initData() {
    }
}

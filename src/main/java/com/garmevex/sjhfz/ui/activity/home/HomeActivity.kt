/*
 * Hosts a home screen of three fragment pages in a pager, with three tab views that switch pages.
 * Each page change updates the toolbar title and the tab icons. requestMember runs from initData
 * and again on every onResume. requestChannel reads a channel flag and login limit, then passes
 * them to requestUserDetail, which may open VipActivity. initView must assign viewPager before
 * start uses it. Activity results are passed on to the first fragment only.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.view.NoScrollViewPager
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson

import org.json.JSONObject

class HomeActivity : BaseActivity() {

    /**
     * Used only for the page count and the offscreen limit. getItem returns the fragment fields
     * directly, so this list and the when branches must keep the same order.
     */
    private lateinit var fragments: ArrayList<Fragment>
    /**
     * Indexed by page position in onPageSelected, so it needs one entry per fragment. Index 0 is
     * empty, so the first page shows no title.
     */
    private lateinit var titleList: MutableList<String>
    /**
     * These instances are created with the activity. The adapter hands back these same objects
     * rather than building new ones.
     */
    private var home1Fragment = Home1Fragment.newInstance()
    private var home2Fragment = Home2Fragment.newInstance()
    private  var home4Fragment = Home4Fragment.newInstance()
    /**
     * Written only in onPageSelected, where it holds the last selected page.
     */
    private var pos = 0
    private var userId = 0

    private var permissionFlag = true
    private var PERMISSION_STATUS: Int = 0

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }


    override fun initData() {
        val title: TextView = findViewById(R.id.toolbar_title)
        // The toolbar itself is hidden in initView, and only this title view is updated later.
        title.text = ""
        requestMember()
    }

    override fun onResume() {
        super.onResume()
        requestMember()
    }

    // 用户详情
    private fun requestUserDetail(loginNum:Int) {
        // The only field in the body is the saved token.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            // Failures are dropped, so no redirect happens and nothing is retried.
            override fun onError(meg: String?) {
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val userDetail = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // Non-members within the login limit who are not tourists are sent to the VIP page
                if (userDetail.data.member_time == null){
                    // For example, with a limit of 3 from the channel, login_num 2 passes (2 <= 3)
                    // and login_num 4 does not.
                    if (userDetail.data.login_num <= loginNum){
                        // Integer.valueOf turns is_tourist into an int, and a value of 1 skips the
                        // redirect.
                        if (Integer.valueOf(userDetail.data.is_tourist) != 1){
                            val intent = Intent(this@HomeActivity, VipActivity::class.java)
                            intent.putExtra("login", "login")
                            startActivity(intent)
                        }

                    }

                }
            }
        })
    }

    // 渠道判断
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        // The request names the app by a fixed id and the current build flavor.
        json.put("app_id", 189)
        json.put("code", APKVersionCodeUtils.getFlavor())

        Logger.d("test", "判断会员+++++ json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:$data")
                val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                // Only the first entry is read. An empty data list makes get(0) throw
                // IndexOutOfBoundsException.
                if (channelBean.data != null){
                    // Status 1 turns the check on, and statusNum becomes the login-count limit
                    // used in requestUserDetail.
                    if (channelBean.data.get(0).status == 1){
                        requestUserDetail(channelBean.data.get(0).statusNum)
                    }
                }
            }
        })
    }

    override fun initView() {

        titleList = ArrayList()
        titleList.add("")
        titleList.add("文件库")
        titleList.add("我的")

        val toolBar: Toolbar = findViewById(R.id.toolbar)
        toolBar.visibility = View.GONE


        fragments = ArrayList<Fragment>()
        fragments.add(home1Fragment)
        fragments.add(home2Fragment)
        fragments.add(home4Fragment)

        viewPager = findViewById<NoScrollViewPager>(R.id.vp2_fragment)
        viewPager.setAdapter(MainPagerAdapter())
        // Setting the limit to the page count keeps all three pages alive. Together with the empty
        // destroyItem, no page is torn down.
        viewPager.setOffscreenPageLimit(fragments.size)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Runs for tab clicks as well as swipes, since setCurrentItem also fires this
            // listener.
            override fun onPageSelected(position: Int) {
                TAG

                pos = position
                val title: TextView = findViewById(R.id.toolbar_title)
                // The position indexes titleList, so with the three entries above, page 1 shows
                // "文件库".
                title.text = titleList.get(position)
                imgInitView(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })


    }

    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getCount() = fragments.size

        /**
         * Positions 0 to 2 map to the three fields. Any other value falls back to the first
         * fragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return home1Fragment
                1 -> return home2Fragment
                2 -> return home4Fragment
            }
            return home1Fragment
        }

        // Pages are kept; nothing is removed when a page leaves the screen
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}

    }

    override fun start() {

        // viewPager is lateinit, so calling start before initView throws
        // UninitializedPropertyAccessException.
        findViewById<LinearLayout>(R.id.tab1).click {
            viewPager.setCurrentItem(0)
        }
        findViewById<LinearLayout>(R.id.tab2).click {
            viewPager.setCurrentItem(1)
        }
        findViewById<LinearLayout>(R.id.tab3).click {
            viewPager.setCurrentItem(2)
        }

    }

    private lateinit var viewPager: ViewPager

    override fun layoutId(): Int = R.layout.activity_home


    /**
     * The tab at index gets its _n image and the other two get their _s image. An index outside 0
     * to 2 leaves the icons as they are.
     */
    fun imgInitView(index: Int) {
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.tab_img1).setImageResource(R.mipmap.tab1_n)
                findViewById<ImageView>(R.id.tab_img2).setImageResource(R.mipmap.tab2_s)
                findViewById<ImageView>(R.id.tab_img3).setImageResource(R.mipmap.tab3_s)

            }
            1 -> {
                findViewById<ImageView>(R.id.tab_img1).setImageResource(R.mipmap.tab1_s)
                findViewById<ImageView>(R.id.tab_img2).setImageResource(R.mipmap.tab2_n)

                findViewById<ImageView>(R.id.tab_img3).setImageResource(R.mipmap.tab3_s)
            }
            2 -> {
                findViewById<ImageView>(R.id.tab_img1).setImageResource(R.mipmap.tab1_s)
                findViewById<ImageView>(R.id.tab_img2).setImageResource(R.mipmap.tab2_s)
                findViewById<ImageView>(R.id.tab_img3).setImageResource(R.mipmap.tab3_n)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
   }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only home1Fragment receives the result. The other pages never see it.
        home1Fragment.onActivityResult(requestCode, resultCode, data)
    }

}

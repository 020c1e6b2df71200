/*
 * Shows a set of images as swipeable pages, starting at a chosen page, with a back button that
 * closes the screen. The URL list and the start position come from the launching intent's extras.
 * Each URL gets its own PhotoPagerItemFragment, and a FragmentPagerAdapter serves those fragments
 * to the ViewPager. The data must be read before the pager is built, because the fragments and the
 * start page are made from it.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.PhotoPagerItemFragment
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.widget.ClickImageView

class PhotoPagerActivity : FragmentActivity() {

    //ViewPager索引
    private var currentPosition = 0

    //图片Url List
    private val urlList: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_pager)
        // This must run before initViewPager, or urlList is still empty and the pager gets zero
        // pages.
        getData()
        initViewPager()
        initView()
    }

    private fun getData() {
        urlList.clear()
        val bundle = intent.extras
        if (bundle != null) {
            val list = bundle.getStringArrayList(Constants.URL)
            // If the extra is missing, the pager opens on the first image.
            currentPosition = bundle.getInt(Constants.POSITION, 0)
            if (list != null) {
                urlList.addAll(list)
            }
        }
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.rightView)?.visibility = View.INVISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
    }

    private val totalList: MutableList<Fragment> = mutableListOf()

    /**
     * Each URL becomes one fragment that carries its URL in its arguments under Constants.URL. For
     * example, three URLs give pages 0 to 2 in list order.
     */
    private fun initViewPager() {
        totalList.clear()
        for (url in urlList) {
            val fragment = PhotoPagerItemFragment()
            val bundle = Bundle()
            bundle.putString(Constants.URL, url)
            fragment.arguments = bundle
            totalList.add(fragment)
        }
        val fm = supportFragmentManager
        val pagerAdapter = MyFragmentPagerAdapter(fm)
        findViewById<ViewPager>(R.id.viewpager)?.adapter = pagerAdapter
        pagerAdapter.notifyDataSetChanged()
        // The current item is set after the adapter is attached, so the start position has pages
        // to land on.
        findViewById<ViewPager>(R.id.viewpager)?.currentItem = currentPosition
    }

    /**
     * Page index maps straight to totalList, so page n shows the nth URL.
     */
    inner class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(arg: Int): Fragment {
            return totalList[arg]
        }
        override fun getCount(): Int {
            return totalList.size
        }
    }
}

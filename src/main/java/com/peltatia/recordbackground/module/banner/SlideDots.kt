/*
 * Shows page indicator dots for a ViewPager2. The init block inflates slide_dots_view into this
 * LinearLayout and keeps its TabLayout. setupWithViewPager then links that TabLayout to a pager
 * through TabLayoutMediator, so tabs follow the pager's pages.
 */
package com.peltatia.recordbackground.module.banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Util
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class SlideDots @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var mTabLayout: TabLayout? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.slide_dots_view, this, true)
        mTabLayout = findViewById(R.id.tab)
    }

    fun setupWithViewPager(pager: ViewPager2?) {
        // Returns without doing anything if there is no pager or the layout had no tab view.
        if (pager == null || mTabLayout == null) {
            return
        }
        val tabLayout: TabLayout = mTabLayout!!
        // A pager with no adapter counts as 0 pages, so the width rule below is skipped.
        val count: Int = pager.adapter?.itemCount ?: 0
        // The empty strategy gives each tab no text or icon.
        TabLayoutMediator(tabLayout, pager, TabLayoutMediator.TabConfigurationStrategy { _, _ ->

        }).attach()

        // With more than five pages, for example 6, the width is set to 100 dp as converted by
        // Util.dp.
        if (count > 5) {
            val lp = tabLayout.layoutParams
            lp.width = Util.dp(context, 100)
        }
    }
}

/*
 * Maps each of the three main-screen page positions to a fresh fragment for ViewPager2 whenever
 * the pager needs that page.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.onboarding.PlaceholderFragment
import app.onboarding.StatsListFragment
import garvizo.benjamin.timestables.activities.SettingsActivity

/**
 * Main screen pages without Pro: stats, quiz, settings.
 */
class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> StatsListFragment()
        1 -> PlaceholderFragment()
        else -> SettingsActivity.SettingsFragment()
    }

    /**
     * Must equal the number of pages createFragment tells apart; position 2 falls to its else
     * branch.
     */
    override fun getItemCount(): Int = 3
}

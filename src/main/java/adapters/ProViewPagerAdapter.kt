/*
 * Maps each of the four main-screen page positions to a fresh fragment for ViewPager2 whenever the
 * pager needs that page.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.onboarding.EmptyFragment
import app.onboarding.ResultsFragment
import app.onboarding.StatsListFragment
import garvizo.benjamin.timestables.activities.SettingsActivity

/**
 * Main screen pages with Pro: stats, tables, quiz, settings.
 */
class ProViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> StatsListFragment()
        1 -> ResultsFragment()
        2 -> EmptyFragment()
        else -> SettingsActivity.SettingsFragment()
    }

    /**
     * Must equal the number of pages that the when in createFragment tells apart; position 3 falls
     * to its else branch.
     */
    override fun getItemCount(): Int = 4
}

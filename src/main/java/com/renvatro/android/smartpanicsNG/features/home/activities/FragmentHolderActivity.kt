/*
 * Shows one fragment picked by an integer intent extra. onCreate sets the layout and background.
 * On first creation only, it maps the extra to one of five fragments, or to an empty one for any
 * other value. It then commits that fragment into the container synchronously.
 */
package com.renvatro.android.smartpanicsNG.features.home.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity
import com.renvatro.android.smartpanicsNG.features.home.fragments.MovilesFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.account.AccountsFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.alerts.AlertsFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.empty.EmptyFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.group.GroupFragment
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosFragment

/*
    This activity only displays a single Fragment
 */

class FragmentHolderActivity: RenvaTroActivity() {
    /**
     * Left empty because this screen has no views of its own to look up.
     */
    override fun findAndInitViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder_activity)
        setBackgroundImage()

        // On recreation the fragment manager restores the earlier fragment itself; committing
        // again would replace it with a fresh instance.
        if (savedInstanceState == null) {

            // A missing extra yields 0, so AccountsFragment is shown; for example, an intent
            // carrying 4 shows VideosFragment.
            val id: Int = intent.getIntExtra(EXTRA_ACTIVITY_ID, 0)

            val fragment: Fragment = when (id) {
                0  ->  AccountsFragment()
                1 ->   MovilesFragment()
                2 ->   GroupFragment()
                3 ->   AlertsFragment()
                4 ->   VideosFragment()
                else ->   EmptyFragment()
            }

            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        }
    }

    companion object {
        const val EXTRA_ACTIVITY_ID = "EXTRA_ACTIVITY_ID"
    } // companion object
} // FragmentHolderActivity

/*
    This activity spawns and displays the desired fragment down back, according to the given
    fragment ID

    - How to use:

    val intent = Intent(this, FragmentHolderActivity::class.java)
    intent.putExtra(FragmentHolderActivity.EXTRA_ACTIVITY_ID, 0)
    startActivity(intent)


 */

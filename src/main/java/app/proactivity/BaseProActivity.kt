package app.proactivity

import app.billing.BillingViewModel
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceManager
import kotlinx.coroutines.launch

/**
 * Base activity that tracks whether Pro mode is enabled, starting from the
 * stored preference and following the [BillingViewModel] afterwards.
 */
abstract class BaseProActivity : AppCompatActivity() {

    private val viewModel: BillingViewModel by viewModels()

    /** Whether Pro mode is currently enabled. */
    var proEnabled: Boolean = false
        private set

    /** Called after [setContentView] and whenever the Pro state changes. */
    open fun onProStateChanged(isPro: Boolean) { /* override in subclasses */ }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The stored switch seeds the state, defaulting to false when never set. The callback runs
        // after the layout is inflated, so subclasses can already touch their views.
        proEnabled = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("enablepro_switch", false)
        onProStateChanged(proEnabled)
        // Keep the flag in sync with the view model while the activity is resumed.
        lifecycleScope.launch {
            // Collection is cancelled whenever the activity drops below RESUMED and starts again
            // on each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.purchaseEvents.collect { purchased ->
                    if (purchased != proEnabled) {
                        proEnabled = purchased
                        onProStateChanged(proEnabled)
                    }
                }
            }
        }
    }
}

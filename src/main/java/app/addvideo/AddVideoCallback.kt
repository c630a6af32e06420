package app.addvideo

import fenrotix.apps.videopromoter.activities.AddVideoActivity

/**
 * Hands the AddVideoActivity to CostSpinnerListener.
 */
class AddVideoCallback(@JvmField val host: AddVideoActivity)

package app.user.utils

import f.d.a.b.l.c
import f.d.a.b.l.g
import f.d.c.v.c0
import f.k.a.m1.r
import i.a.j0
import i.a.r0

object UserUtils {

    class GetVideosStep {
        suspend fun run() {
            ensureUserData()
        }
    }

    class GetVideosRetryStep {
        suspend fun run() {
            ensureUserData()
        }
    }

    class DeleteAccountStep(private val videoId: String) {
        suspend fun run(): Any? {
            return deleteVideoData(videoId)
        }
    }

    class SetUserDataStep2(private val videoId: String) {
        suspend fun run() {
            checkForReferral(videoId)
        }
    }


    class SetUserDataStep3 {
        suspend fun run(): Any? {
            return createReferCode()
        }
    }

    class SetUserDataStep4 {
        suspend fun run() {
            createUser()
        }
    }

    class SetUserDataStep5(private val videoId: String) {
        suspend fun run() {
            checkForReferral(videoId)
        }
    }


    class UpdateFcmTokenStep2 {
        suspend fun run(): Any? {
            return getUserData()
        }
    }

    // Writes the given fields to the current user's document in "users"
    class UpdateFcmTokenStep3(private val data: Map<String, String>) {
        suspend fun run(): Any? {
            return firestore.a("users")
                .a(userData.id)
                .a(data, c0.d)
        }
    }

    class UserDataLoadStep(private val token: String?) {
        suspend fun run() {
            // A null token leaves the stored value unchanged rather than overwriting it.
            if (token != null) {
                updateFcmToken(token)
            }
        }
    }

    // Once the token task succeeds, updates the token in the background
    class UserDataListener : c<f.d.c.y.a> {
        override fun a(task: g<f.d.c.y.a?>) {
            // When task.d() is false nothing is launched, so no token write happens.
            if (task.d()) {
                val result = task.b()
                // result may be null, so token can be null here; UserDataLoadStep then skips the
                // update instead of failing.
                val token = result?.a()

                r.a(r0.f, j0.b, null, {
                    UserDataLoadStep(token).run()
                }, 2, null)
            }
        }

        companion object {
            /**
             * The listener holds no state, so this one shared instance can be reused.
             */
            @JvmField
            val instance = UserDataListener()
        }
    }

}

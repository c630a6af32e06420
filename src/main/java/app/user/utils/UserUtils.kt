/*
 * Holds the signed-in user's state in one process-wide object and routes the app's work with
 * Firebase Auth, Firestore and callable Cloud Functions through it. signIn authenticates and then
 * calls setUserData, which either loads the "users" document or builds a new profile with a unique
 * referral code, creates it through a callable, and may apply a referral. Later calls key their
 * reads and writes on userData.id, which ensureUserData and getUserData restore from the user
 * document when it is missing. getVideos pages through active videos with a cursor kept in the
 * fixed "version/last_video" document, puts priority videos first, and keeps a pool of
 * already-seen videos across calls. Server results from the callables update the coins, video list
 * and token fields cached in userData, and the nested Step and listener classes each wrap one of
 * these calls.
 */
package app.user.utils

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

import android.os.Build

import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

import java.security.SecureRandom
import java.util.ArrayList
import java.util.HashMap

import fenrotix.apps.videopromoter.data.AdConfigData
import fenrotix.apps.videopromoter.data.ChangeVideoData
import fenrotix.apps.videopromoter.data.ConfigData
import fenrotix.apps.videopromoter.data.InAppPurchaseData
import fenrotix.apps.videopromoter.data.ResultData
import fenrotix.apps.videopromoter.data.UserData
import fenrotix.apps.videopromoter.data.VersionData
import fenrotix.apps.videopromoter.data.VideoAdsResultData
import fenrotix.apps.videopromoter.data.VideoData
import fenrotix.apps.videopromoter.data.VideoSeenResultData

object UserUtils {

    /**
     * Shared callable-functions client used by createUser, checkForReferral, deleteVideoData,
     * setVideoData, showVideoAds and updateVideoData.
     */
    val functions = FirebaseFunctions.getInstance()
    /**
     * Set to true in getVideos when the priority query reaches a zero-priority video; nothing in
     * this object sets it back, so for the rest of the process later calls skip the priority
     * query.
     */
    var priorityExhausted = false

    /**
     * Copy of auth.currentUser taken in init, signIn and reloadAuth; getUserData and setUserData
     * dereference its uid with !!, so a null here throws inside their try blocks.
     */
    var currentUser: FirebaseUser? = null
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * A var because reloadAuth assigns it again.
     */
    private var firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Cached user document: replaced whole by getUserData and setUserData, changed in place by
     * coin, video and token results; its id is the document key for every write to "users".
     */
    @JvmField
    var userData = UserData()
    @JvmField
    var configData = ConfigData()
    /**
     * Becomes false when a page of active videos comes back empty; after that getVideos skips all
     * queries and returns only the duplicate pool or an empty list, because true is assigned only
     * inside the branch that runs while it is already true.
     */
    var lastVideoExists = true
    var videoList: ArrayList<VideoData> = ArrayList()
    var pageCounter: Int = 0
    /**
     * Progress label: "Initiated", then "Auth_Success" or "Auth_Error" from signIn, then
     * "Database_Set" or "Signin_Fail" from setUserData.
     */
    var status = "Initiated"
    /**
     * Videos the user has already seen, collected by getVideos and trimmed to the first 45 once it
     * holds more than 50.
     */
    val duplicateVideos = arrayListOf<VideoData>()

    @JvmField
    var signedIn = false

    // Counts the app's opens in this process; raised by MyApplication
    @JvmField
    var openCount = 0

    /**
     * Runs on first access to the object. Firestore settings must be applied before the instance
     * is used for any read or write, so local persistence is turned off here before any query
     * runs.
     */
    init {
        currentUser = auth.currentUser
        firestore.firestoreSettings =
            FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).build()
        signedIn = auth.currentUser != null
    }


    /**
     * Stamps app_code 44 into the caller's own map through an unchecked cast, then merges it into
     * users/{id} without waiting for the write. Any exception, for example from a blank
     * userData.id, is dropped.
     */
    fun saveUserFields(map: MutableMap<String, *>) {
        try {
            (map as MutableMap<String, Any?>)["app_code"] = 44
            firestore.collection("users").document(userData.id).set(map, SetOptions.merge())
        } catch (e: Exception) {
        }
    }

    /**
     * Sets app_code on the cached user and sends the profile fields to the "createUser" callable,
     * waiting for it to finish; errors reach the caller, and setUserData catches them.
     */
    suspend fun createUser() {
        userData.app_code = 44

        val data = hashMapOf(
            "name" to userData.name,
            "email" to userData.email,
            "userId" to userData.id,
            "phone_number" to userData.phone_number,
            "appCode" to userData.app_code,
            "profile_pic" to userData.profile_pic,
            "referral_code" to userData.referral_code
        )

        functions.getHttpsCallable("createUser").call(data).await()
    }

    /**
     * Deletes the user's videos one at a time and then the user document. deleteVideoData reports
     * failure through its result rather than by throwing, so one failed video does not stop the
     * loop. Any exception gives "Unable to delete".
     */
    suspend fun deleteAccount(): ResultData {

        try {

            // The loop walks a copy because deleteVideoData removes ids from userData.videos;
            // removing from the list being iterated would throw ConcurrentModificationException.
            for (videoId in ArrayList(userData.videos)) {
                GlobalScope.async {
                    deleteVideoData(videoId)
                }.await()
            }

            firestore.collection("users").document(userData.id).delete().await()
            return ResultData(true, "")

        } catch (e: Exception) {

        }
        return ResultData(false, "Unable to delete")
    }

    /**
     * Reloads the user only when no id is cached. Without a current user, getUserData logs the
     * exception and returns false, and userData stays as it was.
     */
    suspend fun ensureUserData() {
        if (userData.id.isEmpty() || userData.id.isBlank()) {
            getUserData()
        }
    }

    /**
     * Reads version/config into configData and then fills its purchase, subscription and ad lists
     * from the raw arrays. There is no try here: a missing field, a failed cast or a null from !!
     * throws to the caller.
     */
    suspend fun getConfigData(): ConfigData {
        val document =
            firestore.collection("version").document("config").get()
                .await()
        return if (document.exists()) {

            configData =
                document.toObject(ConfigData::class.java)!!

            // Each map in iap_purchases needs all four keys. For example, id, desc, discount and
            // value give InAppPurchaseData(id, desc, discount, value); subscriptions use the same
            // keys but pass "" as the value.
            val inApp =
                document.get("iap_purchases") as List<HashMap<String, String>>

            val inAppSubscription =
                document.get("iap_subscriptions") as List<HashMap<String, String>>


            for (i in inApp) {
                configData.in_app_purchase.add(
                    InAppPurchaseData(
                        i["product_id"]!!,
                        i["product_desc"]!!,
                        i["product_discount"]!!,
                        i["product_value"]!!
                    )
                )
            }

            for (i in inAppSubscription) {
                configData.in_app_subscription.add(
                    InAppPurchaseData(
                        i["product_id"]!!,
                        i["product_desc"]!!,
                        i["product_discount"]!!,
                        ""
                    )
                )
            }

            // Each ad_config entry gives one AdConfigData built from its "ads" and "hrs" numbers.
            val adConfig =
                document.get("ad_config") as List<HashMap<String, Int>>
            for (i in adConfig) {
                configData.adconfig.add(AdConfigData(i["ads"]!!, i["hrs"]!!))
            }

            configData

        } else {
            // With no config document, the configData cached from earlier is returned unchanged.
            configData
        }

    }

    /**
     * Loads users/{uid}. The cached id comes from the auth uid rather than from the document.
     * Returns true when the document exists; when it is missing it signs out and returns false.
     * Exceptions are logged and also give false.
     */
    suspend fun getUserData(): Boolean {
        try {
            val document =
                firestore.collection("users").document(currentUser?.uid!!).get().await()
            if (document.exists()) {
                userData = document.toObject(UserData::class.java)!!
                userData.last_open = null
                userData.id = currentUser?.uid!!

                // The token fetch and updateFCMToken run later on GlobalScope, so this method
                // returns true before the token write happens.
                FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener { instanceIdResult ->
                        GlobalScope.launch { updateFCMToken(instanceIdResult.token) }
                    }
                return true

            } else {
                auth.signOut()
            }
        } catch (e: Exception) {
            log(e.toString())
        }
        return false
    }



    /**
     * Builds one batch of videos for the user to watch: unseen priority videos first, then unseen
     * videos from the next page of 10 active videos ordered by last_Updated, then the duplicate
     * pool if too few were found. Any exception returns an empty list, and cursor writes already
     * made are kept.
     */
    suspend fun getVideos(): ArrayList<VideoData> {
        try {
            if (lastVideoExists) {
                // Trim example: with 51 pooled videos, entries 0 to 44 are kept and the other 6
                // are dropped.
                if (duplicateVideos.size > 50) {
                    val copyList = ArrayList(duplicateVideos.subList(0, 45))
                    duplicateVideos.clear()
                    duplicateVideos.addAll(copyList)
                }

                // The last video of the previous page is stored so the next query can continue after it
                val document =
                    firestore.collection("version").document("last_video").get()
                        .await()

                // A cursor document without an "id" starts from the oldest active video. Otherwise
                // startAfter uses the stored copy's ordered field values, so the page continues
                // after the last video saved there. The cursor lives in one fixed document, not
                // one per user.
                val docRef: QuerySnapshot = if (document.getString("id") == null) {
                    firestore.collection("videos")
                        .whereEqualTo("active", true)
                        .orderBy("last_Updated", Query.Direction.ASCENDING)
                        .limit(10).get().await()
                } else {
                    firestore.collection("videos")
                        .whereEqualTo("active", true)
                        .orderBy("last_Updated", Query.Direction.ASCENDING)
                        .startAfter(document)
                        .limit(10).get().await()
                }

                // An empty page clears the cursor and sets lastVideoExists, which stops later
                // queries in this process.
                if (docRef.isEmpty) {
                    lastVideoExists = false
                    firestore.collection("version").document("last_video").delete()
                        .await()
                }else{
                    lastVideoExists = true

                    val lastDocument = docRef.documents[docRef.size() - 1]
                    // A short page means the end of the list was reached, so the cursor is deleted
                    // and the next call starts from the oldest again. For example, 7 results
                    // delete the cursor, while 10 results store the 10th video as the next start
                    // point.
                    if (docRef.documents.size < 10) {
                        firestore.collection("version").document("last_video")
                            .delete().await()
                    } else {
                        firestore.collection("version").document("last_video")
                            .set(lastDocument.toObject(VideoData::class.java)!!).await()
                    }

                    log(docRef.size().toString())
                    val videos = ArrayList<VideoData>()

                    // The priority query sorts by priority descending and then by last_Updated,
                    // and it runs again on every call until priorityExhausted is set.
                    if (configData.priorityEnabled && !priorityExhausted) {
                        var priorityDocs = firestore.collection("videos")
                            .whereEqualTo("active", true)
                            .orderBy("priority", Query.Direction.DESCENDING)
                            .orderBy("last_Updated", Query.Direction.ASCENDING)
                            .limit(10).get().await()

                        var index = 0
                        while (index < priorityDocs.documents.size) {
                            val priorityDocument = priorityDocs.documents[index]
                            if (priorityDocument.exists()) {
                                val video = priorityDocument.toObject(VideoData::class.java)
                                GlobalScope.async {
                                    ensureUserData()
                                }.await()
                                // A video is taken only if it is not the user's own, still has
                                // views left (current_View below views), has priority above 0 and
                                // has an id; seen_by must be empty or lack the user's id.
                                if (video?.user_Id != userData.id
                                    && video?.current_View!! < video!!.views
                                    && video.priority > 0
                                    && video.id.isNotEmpty()
                                ) {
                                    if (video.seen_by.isNotEmpty() && !video.seen_by.contains(userData.id))
                                        videos.add(video)
                                    else if (video.seen_by.isEmpty())
                                        videos.add(video)

                                    // Last entry of the page reached: load the next priority page
                                    if (index == 9) {
                                        priorityDocs = firestore.collection("videos")
                                            .whereEqualTo("active", true)
                                            .orderBy("priority", Query.Direction.DESCENDING)
                                            .orderBy("last_Updated", Query.Direction.ASCENDING)
                                            .startAfter(priorityDocument)
                                            .limit(10).get().await()
                                        index = 0
                                    }
                                } else if (video!!.priority == 0) {
                                    priorityExhausted = true
                                    break
                                }
                                index++
                            }
                        }
                    }

                    // Regular page: the same checks as the priority pass, except that a non-empty
                    // user_Id replaces the priority test; videos the user has already seen go to
                    // the duplicate pool instead.
                    for (videoDocument in docRef.documents) {
                        if (videoDocument.exists()) {
                            val video = videoDocument.toObject(VideoData::class.java)
                            GlobalScope.async {
                                ensureUserData()
                            }.await()
                            if (video?.user_Id != userData.id
                                && video?.current_View!! < video!!.views
                                && video.user_Id.isNotEmpty()
                                && video.id.isNotEmpty()
                            ) {
                                if (video.seen_by.isNotEmpty() && !video.seen_by.contains(userData.id))
                                    videos.add(video)
                                else if (video.seen_by.isEmpty())
                                    videos.add(video)
                                else
                                    duplicateVideos.add(video)
                            }
                        }
                    }

                    // Example: with 3 fresh videos and allowDuplicate on, the whole pool is added
                    // after them. The pool is not cleared, so the same entries can come back on
                    // later calls.
                    if (configData.allowDuplicate && videos.size < 5) {
                        videos.addAll(duplicateVideos)
                    }
                    return videos
                }
            }

            // Reached only when lastVideoExists is false.
            if (configData.allowDuplicate) {
                return duplicateVideos
            }

            return ArrayList(0)

        } catch (e: Exception) {

        }

        return ArrayList(0)

    }

    /**
     * Returns the stored message when the stored versionId is above 44, and "" otherwise or when
     * the document is missing; for example, versionId 45 gives the message and 44 gives "".
     */
    suspend fun isStableVersion(): String {
        val document =
            firestore.collection("version").document("stable_version").get()
                .await()

        if (document.exists()) {
            val version = document.toObject(VersionData::class.java)!!
            return if (44 < version.versionId)
                version.message
            else ""

        }

        return ""

    }

    /**
     * Sends the user id, the code and app code 44 to the "checkForReferral" callable. The result
     * is cast to a map, and coins are updated only when it has a "coins" entry. Errors go to the
     * caller.
     */
    suspend fun checkForReferral(referCode: String) {
        userData.app_code = 44

        val data = hashMapOf(
            "userId" to userData.id,
            "referCode" to referCode,
            "appCode" to userData.app_code
        )

        val result = functions.getHttpsCallable("checkForReferral").call(data).await()

        val resultMap = result.data as HashMap<String, Int>

        resultMap["coins"]?.let { userData.coins = it }

    }

    /**
     * Returns null both when the video document does not exist and when the read fails.
     */
    suspend fun getVideoData(videoId: String): VideoData? {

        try {
            val document = firestore.collection("videos").document(videoId).get().await()
            if (document.exists())
                return document.toObject(VideoData::class.java)

        } catch (e: Exception) {

        }
        return null
    }

    /**
     * Two separate updates: can_enable is cleared first, then active is set. If the second fails,
     * the first stays written and the error message is returned.
     */
    suspend fun enableVideo(videoId: String?): ResultData {
        try {
            firestore.collection("videos").document(videoId).update("can_enable", false)
                .await()
            firestore.collection("videos").document(videoId).update("active", true).await()
            return ResultData(true, "")
        } catch (e: Exception) {
            return ResultData(false, e.message)
        }
    }

    /**
     * For a new user: fills the profile from the auth account, gets a unique referral code,
     * creates the user through the callable, then applies any referral code. For an existing user:
     * applies a code only if the user was not already referred. Failures are caught and recorded
     * only in status, so the calling flow goes on.
     */
    suspend fun setUserData(referCode: String) {
        try {
            val document: DocumentSnapshot =
                firestore.collection("users").document(currentUser?.uid!!).get().await()
            if (!document.exists()) {
                userData.name = currentUser?.displayName ?: ""
                userData.email = currentUser?.email ?: ""
                userData.id = currentUser?.uid ?: ""
                // With no photo, Kotlin's nullable toString stores the text "null".
                userData.profile_pic = currentUser?.photoUrl.toString()
                userData.referral_code = GlobalScope.async {
                    createReferCode()
                }.await()
                GlobalScope.async {
                    createUser()
                }.await()
                if (referCode.isNotEmpty())
                    GlobalScope.async {
                        checkForReferral(referCode)
                    }.await()
            } else {
                userData = document.toObject(UserData::class.java)!!

                if (userData.referred_by.isEmpty() && referCode.isNotEmpty()) {
                    GlobalScope.async {
                        checkForReferral(referCode)
                    }.await()
                }
            }

            status = "Database_Set"
        } catch (e: Exception) {
            status = "Signin_Fail"
        }

    }

    /**
     * Does nothing unless signed in. It loads the user if needed, adds the token to fcm_tokens if
     * new and makes it the active one, records this device's description, then merges these fields
     * into the user document and waits on the IO dispatcher. Example: tokens [a] plus b give [a,
     * b], size 2, active b.
     */
    suspend fun updateFCMToken(token: String) {
        if (!signedIn) return

        if (userData.id.isEmpty()) {
            GlobalScope.async(Dispatchers.IO) {
                getUserData()
            }.await()
        }
        if (!userData.fcm_tokens.contains(token))
            userData.fcm_tokens.add(token)

        userData.active_fcm_token = token
        userData.fcm_token_size = userData.fcm_tokens.size
        userData.app_code = 44

        try {
            // One description string from Build fields; any exception while building or filing it
            // is ignored and the write still happens.
            val deviceInfo = "FINGERPRINT:${Build.FINGERPRINT}\n" +
                    "MODEL:${Build.MODEL}\n" +
                    "MANUFACTURER:${Build.MANUFACTURER}\n" +
                    "BRAND:${Build.BRAND}\n" +
                    "DEVICE:${Build.DEVICE}\n" +
                    "BOARD:${Build.BOARD}\n" +
                    "HOST:${Build.HOST}\n" +
                    "PRODUCT:${Build.PRODUCT}\n"
            // isEmulator decides which list gets the description, and each list holds a given
            // description at most once.
            if(isEmulator()){
                if(!userData.blocked_deviceInfo.contains(deviceInfo))
                    userData.blocked_deviceInfo.add(deviceInfo)
            } else {
                if(!userData.allowed_deviceInfo.contains(deviceInfo))
                    userData.allowed_deviceInfo.add(deviceInfo)
            }
        } catch (e: Exception) {}

        val map = HashMap<String, Any?>()

        map["active_fcm_token"] = userData.active_fcm_token
        map["fcm_token_size"] = userData.fcm_token_size
        map["fcm_tokens"] = userData.fcm_tokens
        map["app_code"] = userData.app_code
        map["blocked_deviceInfo"] = userData.blocked_deviceInfo
        map["allowed_deviceInfo"] = userData.allowed_deviceInfo
        map["skip_virtual_device_check"] = userData.skip_virtual_device_check

        GlobalScope.async(Dispatchers.IO) {
            firestore.collection("users").document(userData.id).set(map, SetOptions.merge())
                .await()
        }.await()
    }

    /**
     * Asks the "deleteVideo" callable to delete the video. Its map result goes through Gson, to
     * JSON and back, to become ChangeVideoData. Success updates coins, removes the id and sets
     * total_videos; a server refusal returns its message; exceptions give "Unable to delete".
     */
    suspend fun deleteVideoData(videoId: String): ResultData {
        try {
            val data = hashMapOf(
                "videoId" to videoId,
                "userId" to userData.id
            )

            val changeVideoData = Gson().fromJson(
                Gson().toJson(functions.getHttpsCallable("deleteVideo").call(data).await().data),
                ChangeVideoData::class.java
            )

            if (changeVideoData.success) {
                userData.coins = changeVideoData.coins
                userData.videos.remove(changeVideoData.videoId)
                userData.total_videos = changeVideoData.videoSize
                return ResultData(true, "")
            }

            return ResultData(false, changeVideoData.message)

        } catch (e: Exception) {

        }
        return ResultData(false, "Unable to delete")

    }

    /**
     * Generates 8-character codes until a query finds no user with that code, one query per
     * attempt. tailrec turns the retry into a loop. With 62 possible characters there are 62^8
     * codes.
     */
    tailrec suspend fun createReferCode(): String {
        val referCode = generateRandomCode(8)
        val documents = firestore.collection("users")
            .whereEqualTo("referral_code", referCode).get().await()
        return if (documents.documents.size <= 0) {
            referCode
        } else {
            createReferCode()
        }
    }

    /**
     * Registers a video through the "createVideo" callable. On success coins always update, but
     * the video id and total_videos are recorded only when allowDuplicate is false. Exceptions
     * return their message.
     */
    suspend fun setVideoData(
        video: VideoData,
        allowDuplicate: Boolean
    ): ResultData {

        try {
            val data = hashMapOf(
                "videoId" to video.id,
                "userId" to userData.id,
                "allowDuplicate" to allowDuplicate,
                "duration" to video.duration,
                "views" to video.views,
                "appCode" to 44
            )

            val changeVideoData = Gson().fromJson(
                Gson().toJson(functions.getHttpsCallable("createVideo").call(data).await().data),
                ChangeVideoData::class.java
            )

            if (changeVideoData.success) {
                userData.coins = changeVideoData.coins
                if (!allowDuplicate) {
                    userData.videos.add(changeVideoData.videoId)
                    userData.total_videos = changeVideoData.videoSize
                }
                return ResultData(true, "")
            }
            return ResultData(false, changeVideoData.message)

        } catch (e: Exception) {
            return ResultData(false, e.message)
        }
    }

    /**
     * After signOut, auth.currentUser is null, so currentUser becomes null and signedIn ends
     * false; the Firestore instance is fetched again.
     */
    fun reloadAuth() {
        auth.signOut()
        signedIn = false

        currentUser = auth.currentUser
        firestore = FirebaseFirestore.getInstance()
        signedIn = auth.currentUser != null
    }

    /**
     * Sends the ad flags to the "showVideoAd" callable and maps the reply with Gson; any exception
     * gives a false result with "Unexpected error".
     */
    suspend fun showVideoAds(
        adShown: Boolean,
        adAction: Int,
        showVideo: Boolean
    ): VideoAdsResultData {
        try {

            val data = hashMapOf(
                "userId" to userData.id,
                "adShown" to adShown,
                "adAction" to adAction,
                "showVideo" to showVideo
            )

            return Gson().fromJson(
                Gson().toJson(functions.getHttpsCallable("showVideoAd").call(data).await().data),
                VideoAdsResultData::class.java
            )

        } catch (e: Exception) {

        }

        return VideoAdsResultData(false, "Unexpected error")
    }

    /**
     * currentUser must be updated before setUserData, which reads its uid. signedIn becomes true
     * only after setUserData returns; an auth failure signs out and returns the exception message.
     */
    suspend fun signIn(authCredential: AuthCredential, referCode: String): ResultData {
        return try {
            auth.signInWithCredential(authCredential).await()
            currentUser = auth.currentUser
            status = "Auth_Success"
            setUserData(referCode)
            signedIn = true
            ResultData(true, "")
        } catch (e: Exception) {
            auth.signOut()
            status = "Auth_Error"
            ResultData(false, e.message)
        }
    }

    /**
     * Reports a seen video with the active FCM token to "updateVideoSeen" and copies the returned
     * coins into the cached user; exceptions give a false result with the message.
     */
    suspend fun updateVideoData(video: VideoData): VideoSeenResultData {
        try {
            val data = hashMapOf(
                "videoId" to video.id,
                "userId" to userData.id,
                "fcm" to userData.active_fcm_token,
                "appCode" to 44
            )

            val result = Gson().fromJson(
                Gson().toJson(functions.getHttpsCallable("updateVideoSeen").call(data).await().data),
                VideoSeenResultData::class.java
            )

            userData.coins = result.coins

            return result

        } catch (e: Exception) {
            return VideoSeenResultData(false, e.message)
        }

    }

    fun log(message: String) {
        Log.d("UserUtils", message)
    }

    /**
     * Each character is drawn uniformly by SecureRandom from the 62 letters and digits; length 0
     * gives "".
     */
    private fun generateRandomCode(length: Int): String {
        val CHAR_LOWER = "abcdefghijklmnopqrstuvwxyz"
        val CHAR_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val NUMBER = "1234567890"
        val DATA_FOR_RANDOM_STRING = CHAR_LOWER + CHAR_UPPER + NUMBER
        val random = SecureRandom()
        val sb = StringBuilder()
        for (i in 0 until length) {
            sb.append(
                DATA_FOR_RANDOM_STRING[random.nextInt(
                    DATA_FOR_RANDOM_STRING.length
                )]
            )
        }
        return sb.toString()
    }

    /**
     * && binds tighter than ||, so the first group counts only when all five of its checks hold,
     * while each later check counts alone.
     */
    fun isEmulator(): Boolean {
        return (Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_") && Build.BRAND == "google"
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)
    }

    /**
     * Only ensures user data is loaded; GetVideosRetryStep below does the same.
     */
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

    /**
     * Returns the ResultData of deleteVideoData, typed as Any?.
     */
    class DeleteAccountStep(private val videoId: String) {
        suspend fun run(): Any? {
            return deleteVideoData(videoId)
        }
    }

    /**
     * Same call as SetUserDataStep5.
     */
    class SetUserDataStep2(private val referCode: String) {
        suspend fun run() {
            checkForReferral(referCode)
        }
    }


    /**
     * Returns the new unique referral code.
     */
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

    class SetUserDataStep5(private val referCode: String) {
        suspend fun run() {
            checkForReferral(referCode)
        }
    }


    /**
     * Returns getUserData's Boolean.
     */
    class UpdateFcmTokenStep2 {
        suspend fun run(): Any? {
            return getUserData()
        }
    }

    // Writes the given fields to the current user's document in "users"
    class UpdateFcmTokenStep3(private val data: Map<String, String>) {
        /**
         * Returns the write Task without awaiting it, so run finishes before the merge completes.
         */
        suspend fun run(): Any? {
            return firestore.collection("users")
                .document(userData.id)
                .set(data, SetOptions.merge())
        }
    }

    /**
     * A null token skips the update.
     */
    class UserDataLoadStep(private val token: String?) {
        suspend fun run() {
            if (token != null) {
                updateFCMToken(token)
            }
        }
    }

    // Once the token task succeeds, updates the token in the background
    class UserDataListener : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            // When the task failed nothing is launched, so no token write happens.
            if (task.isSuccessful) {
                val result = task.result
                val token = result?.token

                // Launched on the IO dispatcher; the job is not kept or awaited.
                GlobalScope.launch(Dispatchers.IO) {
                    UserDataLoadStep(token).run()
                }
            }
        }

        /**
         * One shared listener, exposed to Java as a static field.
         */
        companion object {
            @JvmField
            val instance = UserDataListener()
        }
    }

}

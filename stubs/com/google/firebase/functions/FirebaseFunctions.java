// Stand-in for Firebase Cloud Functions (replacement: the app's callables run locally against the Firestore stand-in).
package com.google.firebase.functions;

import com.android.billingclient.api.StoreStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();
    private static final int REFERRAL_COINS = 300;

    private FirebaseFunctions() {}

    public static FirebaseFunctions getInstance() { return INSTANCE; }

    public HttpsCallableReference getHttpsCallable(String name) { return new HttpsCallableReference(name); }

    /** Runs one callable; the caller holds the store's lock. */
    static Object run(String name, Map<?, ?> a) {
        switch (name) {
            case "createUser": return createUser(a);
            case "checkForReferral": return checkForReferral(a);
            case "createVideo": return createVideo(a);
            case "deleteVideo": return deleteVideo(a);
            case "updateVideoSeen": return updateVideoSeen(a);
            case "showVideoAd": return showVideoAd(a);
            case "verifyPurchase": return verifyPurchase(a);
            case "verifySubscription": return verifySubscription(a);
            // An unknown name throws IllegalArgumentException here, while the Firebase service
            // fails such a call with a FirebaseFunctionsException of code NOT_FOUND.
            default: throw new IllegalArgumentException("NOT_FOUND: no callable named " + name);
        }
    }

    private static Object createUser(Map<?, ?> a) {
        String userId = str(a, "userId");
        if (userId.isEmpty()) return fail("Missing userId");
        if (find("users", userId) != null) return fail("User already exists");
        FirebaseFirestore.getInstance().collection("users").document(userId).set(map(
                "id", userId, "name", str(a, "name"), "email", str(a, "email"), "phone_number", str(a, "phone_number"),
                "app_code", num(a, "appCode"), "profile_pic", str(a, "profile_pic"),
                "referral_code", str(a, "referral_code"), "coins", 0)).getResult();
        return map("success", true, "message", "User created");
    }

    private static Object checkForReferral(Map<?, ?> a) {
        String userId = str(a, "userId"), code = str(a, "referCode");
        DocumentSnapshot user = find("users", userId);
        if (user == null) return fail("User not found");
        int coins = num(user, "coins", 0);
        if (!text(user, "referred_by").isEmpty()) return map("success", false, "message", "Referral already applied", "coins", coins);
        DocumentSnapshot owner = null;
        if (!code.isEmpty())
            for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection("users")
                    .whereEqualTo("referral_code", code).get().getResult().getDocuments())
                if (!d.getId().equals(userId)) owner = d;
        if (owner == null) return map("success", false, "message", "Invalid referral code", "coins", coins);
        coins += REFERRAL_COINS;
        merge("users", userId, map("coins", coins, "referred_by", code));
        ArrayList<String> referred = list(owner, "referred");
        if (!referred.contains(userId)) referred.add(userId);
        merge("users", owner.getId(), map("coins", num(owner, "coins", 0) + REFERRAL_COINS, "referred", referred));
        return map("success", true, "message", "You and your friend earned " + REFERRAL_COINS + " coins", "coins", coins);
    }

    private static Object createVideo(Map<?, ?> a) {
        String videoId = str(a, "videoId"), userId = str(a, "userId");
        boolean again = bool(a, "allowDuplicate");
        int duration = num(a, "duration"), views = num(a, "views");
        DocumentSnapshot user = find("users", userId);
        if (user == null) return fail("User not found");
        if (videoId.isEmpty() || duration <= 0 || views <= 0) return fail("Invalid video details");
        DocumentSnapshot video = find("videos", videoId);
        if (!again && video != null && Boolean.TRUE.equals(video.get("active"))) return fail("This video is already promoted");
        int coins = num(user, "coins", 0), cost = duration * views / coinRatio();
        if (coins <= cost) return fail("You don't have enough coins to promote this video");
        coins -= cost;
        ArrayList<String> videos = list(user, "videos");
        if (again && video != null) {
            merge("videos", videoId, map("views", num(video, "views", 0) + views, "active", true,
                    "last_Updated", FieldValue.serverTimestamp()));
        } else {
            FirebaseFirestore.getInstance().collection("videos").document(videoId).set(map(
                    "id", videoId, "duration", duration, "views", views, "current_View", 0, "user_Id", userId,
                    "user_channel_link", text(user, "channel_link"), "user_profile_link", text(user, "profile_pic"),
                    "active", true, "error_message", "", "priority", 0, "can_enable", false,
                    "last_Updated", FieldValue.serverTimestamp(), "created_at", FieldValue.serverTimestamp(),
                    "seen_by", new ArrayList<String>())).getResult();
            if (!videos.contains(videoId)) videos.add(videoId);
        }
        merge("users", userId, map("coins", coins, "videos", videos, "total_videos", videos.size()));
        return map("success", true, "message", "Video promoted", "coins", coins, "videoId", videoId, "videoSize", videos.size());
    }

    private static Object deleteVideo(Map<?, ?> a) {
        String videoId = str(a, "videoId"), userId = str(a, "userId");
        DocumentSnapshot video = find("videos", videoId);
        if (video == null) return fail("Video not found");
        if (!userId.equals(text(video, "user_Id"))) return fail("You can only delete your own videos");
        DocumentSnapshot user = find("users", userId);
        if (user == null) return fail("User not found");
        int views = num(video, "views", 0), seen = num(video, "current_View", 0);
        int refund = seen < views && Boolean.TRUE.equals(video.get("active"))
                ? (views - seen) * num(video, "duration", 0) / coinRatio() : 0;
        int coins = num(user, "coins", 0) + refund;
        FirebaseFirestore.getInstance().collection("videos").document(videoId).delete().getResult();
        ArrayList<String> videos = list(user, "videos");
        videos.remove(videoId);
        merge("users", userId, map("coins", coins, "videos", videos, "total_videos", videos.size()));
        return map("success", true, "message", refund > 0 ? "Video deleted, " + refund + " coins refunded" : "Video deleted",
                "coins", coins, "videoId", videoId, "videoSize", videos.size());
    }

    private static Object updateVideoSeen(Map<?, ?> a) {
        String videoId = str(a, "videoId"), userId = str(a, "userId");
        DocumentSnapshot video = find("videos", videoId);
        if (video == null) return map("success", false, "message", "This video is no longer available", "showAlert", true, "showAds", false);
        DocumentSnapshot user = find("users", userId);
        if (user == null) return map("success", false, "message", "User not found", "showAlert", true, "showAds", false);
        int coins = num(user, "coins", 0), views = num(video, "views", 0), current = num(video, "current_View", 0);
        boolean showAds = lng(user, "ad_expiry_time") <= System.currentTimeMillis();
        ArrayList<String> seenBy = list(video, "seen_by");
        String refusal = userId.equals(text(video, "user_Id")) ? "You can't earn coins from your own video"
                : seenBy.contains(userId) ? "You have already watched this video"
                : !Boolean.TRUE.equals(video.get("active")) || current >= views ? "This video has already got all its views"
                : null;
        if (refusal != null) return map("success", false, "message", refusal, "coins", coins, "showAds", showAds, "showAlert", true);
        seenBy.add(userId);
        current++;
        merge("videos", videoId, map("seen_by", seenBy, "current_View", current, "active", current < views,
                "last_Updated", FieldValue.serverTimestamp()));
        int credit = Math.max(1, (int) (num(video, "duration", 0) * viewRatio() / coinRatio()));
        coins += credit;
        merge("users", userId, map("coins", coins));
        return map("success", true, "message", "You earned " + credit + " coins", "coins", coins, "showAds", showAds, "showAlert", false);
    }

    private static Object showVideoAd(Map<?, ?> a) {
        DocumentSnapshot user = find("users", str(a, "userId"));
        if (user == null) return fail("User not found");
        DocumentSnapshot config = find("version", "config");
        int reward = config == null ? 20 : num(config, "video_ad_coins", 20);
        int waitMinutes = config == null ? 30 : num(config, "video_ad_wait_minutes", 30);
        int coins = num(user, "coins", 0), videoCoins = num(user, "video_coins", 0);
        long expiry = lng(user, "show_video_ad_expiry_time"), now = System.currentTimeMillis();
        String wait = "Please wait " + Math.max(1, (expiry - now + 59_999) / 60_000) + " minutes before watching another video";
        if (!bool(a, "adShown")) {
            return now >= expiry ? ads(true, "", coins, videoCoins, true, expiry)
                    : ads(false, wait, coins, videoCoins, false, expiry);
        }
        int action = num(a, "adAction");
        if (action != 1 && action != 2) return ads(false, "Watch the whole video to earn coins", coins, videoCoins, false, expiry);
        if (now < expiry) return ads(false, wait, coins, videoCoins, false, expiry);
        coins += reward;
        videoCoins += reward;
        expiry = now + waitMinutes * 60_000L;
        merge("users", user.getId(), map("coins", coins, "video_coins", videoCoins, "show_video_ad_expiry_time", expiry));
        return ads(true, "You earned " + reward + " coins", coins, videoCoins, false, expiry);
    }

    private static Object verifyPurchase(Map<?, ?> a) {
        return credit(str(a, "userId"), str(a, "purchase_token"), str(a, "sku_id"), "Purchase");
    }

    private static Object verifySubscription(Map<?, ?> a) {
        FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();
        if (current == null) return status500("Not signed in");
        return credit(current.getUid(), str(a, "purchase_token"), str(a, "sku_id"), "Subscription");
    }

    /** Adds the product's coins (product_value of its iap_purchases entry) to the user, once per paid token. */
    private static Object credit(String userId, String token, String sku, String what) {
        Map<?, ?> product = product("iap_purchases", sku);
        if (product == null) return status500("Unknown product");
        DocumentSnapshot user = find("users", userId);
        if (user == null) return status500("User not found");
        String problem = tokenProblem(token);
        if (problem != null) return status500(problem);
        int value = Integer.parseInt(String.valueOf(product.get("product_value")).trim());
        int coins = num(user, "coins", 0) + value;
        ArrayList<String> tokens = list(user, "purchase_tokens");
        tokens.add(token);
        merge("users", user.getId(), map("coins", coins, "purchase_tokens", tokens));
        return map("status", "200", "message", what + " verified, " + value + " coins added", "coins", coins);
    }

    // ---- helpers ----

    private static String tokenProblem(String token) {
        if (token.isEmpty() || !StoreStandIn.isPaid(token)) return "Purchase could not be verified";
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection("users").get().getResult().getDocuments())
            if (list(d, "purchase_tokens").contains(token)) return "This purchase has already been used";
        return null;
    }

    private static Map<?, ?> product(String listName, String sku) {
        DocumentSnapshot config = find("version", "config");
        Object entries = config == null ? null : config.get(listName);
        if (entries instanceof List)
            for (Object e : (List<?>) entries)
                if (e instanceof Map && sku.equals(((Map<?, ?>) e).get("product_id"))) return (Map<?, ?>) e;
        return null;
    }

    private static int coinRatio() {
        DocumentSnapshot config = find("version", "config");
        return Math.max(1, config == null ? 2 : num(config, "coinRatio", 2)); // 2 = ConfigData's default
    }

    private static double viewRatio() {
        DocumentSnapshot config = find("version", "config");
        Object v = config == null ? null : config.get("viewRatio");
        return v instanceof Number ? ((Number) v).doubleValue() : 0.5;
    }

    private static DocumentSnapshot find(String collection, String id) {
        if (id.isEmpty() || id.contains("/")) return null;
        // getResult() succeeds only because the stub's tasks are already complete; on a pending
        // Firestore task it throws IllegalStateException.
        DocumentSnapshot s = FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
        return s.exists() ? s : null;
    }

    private static void merge(String collection, String id, Map<String, Object> fields) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(fields, SetOptions.merge()).getResult();
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static HashMap<String, Object> fail(String message) { return map("success", false, "message", message); }

    private static HashMap<String, Object> status500(String message) { return map("status", "500", "message", message); }

    private static HashMap<String, Object> ads(boolean success, String message, int coins, int videoCoins, boolean showVideo, long expiry) {
        return map("success", success, "message", message, "coins", coins, "videoCoins", videoCoins, "showVideo", showVideo, "expiry", expiry);
    }

    private static String str(Map<?, ?> a, String key) {
        Object v = a.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Map<?, ?> a, String key) {
        Object v = a.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try { return v == null ? 0 : Integer.parseInt(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static boolean bool(Map<?, ?> a, String key) {
        Object v = a.get(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    private static int num(DocumentSnapshot s, String field, int fallback) {
        Object v = s.get(field);
        return v instanceof Number ? ((Number) v).intValue() : fallback;
    }

    private static long lng(DocumentSnapshot s, String field) {
        Object v = s.get(field);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    private static String text(DocumentSnapshot s, String field) {
        Object v = s.get(field);
        return v instanceof String ? (String) v : "";
    }

    private static ArrayList<String> list(DocumentSnapshot s, String field) {
        ArrayList<String> out = new ArrayList<>();
        Object v = s.get(field);
        if (v instanceof List) for (Object o : (List<?>) v) out.add(String.valueOf(o));
        return out;
    }
}

package app;

import fenrotix.apps.videopromoter.R;

/**
 * The view ids the Java and Kotlin files read, as their R.id values.
 */
public final class ViewIds {
    public static final int ad_config = R.id.ad_config;
    public static final int add_video = R.id.add_video;
    public static final int become_vip = R.id.become_vip;
    public static final int buy_coins = R.id.buy_coins;
    public static final int coin_img = R.id.coin_img;
    public static final int coins = R.id.coins;
    public static final int cost = R.id.cost;
    public static final int dots_indicator = R.id.dots_indicator;
    public static final int iap_desc = R.id.iap_desc;
    public static final int iap_discount = R.id.iap_discount;
    public static final int iap_price = R.id.iap_price;
    public static final int iap_title = R.id.iap_title;
    public static final int in_app_error = R.id.in_app_error;
    public static final int in_app_purchase_list = R.id.in_app_purchase_list;
    public static final int no_content = R.id.no_content;
    public static final int profile_channel = R.id.profile_channel;
    public static final int profile_channel_cta = R.id.profile_channel_cta;
    public static final int profile_image = R.id.profile_image;
    public static final int profile_name = R.id.profile_name;
    public static final int rate_us = R.id.rate_us;
    public static final int referal_code = R.id.referal_code;
    public static final int setoredit_profile = R.id.setoredit_profile;
    public static final int skip_this = R.id.skip_this;
    public static final int time_spinner = R.id.time_spinner;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int try_again = R.id.try_again;
    public static final int video_image = R.id.video_image;
    public static final int videos_list = R.id.videos_list;
    public static final int view_pager = R.id.view_pager;
    public static final int views_spinner = R.id.views_spinner;
    public static final int watch_ads = R.id.watch_ads;

    private ViewIds() {
    }
}

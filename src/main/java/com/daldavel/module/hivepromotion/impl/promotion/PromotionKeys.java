/*
 * Defines string key constants, each prefixed with "promotion.", for promotion state such as video
 * promotion data, request times and offerwall state.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

public class PromotionKeys {

    public static final String VIDEO_PROMOTION_PID = "promotion.video_promotion_pid";
    public static final String VIDEO_PROMOTION_START_AT = "promotion.video_promotion_start_at";

    public static final String IS_COMPANION_SENDED = "promotion.is_companion_sended";

    public static final String TIME_REQUESTED_MAINPAGE = "promotion.time_requested_mainpage";
    public static final String TIME_REQUESTED_NOTICE = "promotion.time_requested_notice";
    /**
     * Lookups depend only on the string value: the constant name says NEWS while the value ends in
     * "new", and changing a value changes the key itself.
     */
    public static final String TIME_REQUESTED_NEWS = "promotion.time_requested_new";
    public static final String TIME_REQUESTED_CUSTOM = "promotion.time_requested_custom";
    public static final String TIME_REQUESTED_CUSTOMBOARD = "promotion.time_requested_customboard";
    public static final String TIME_REQUESTED_CUSTOMVIEW = "promotion.time_requested_customview";
    public static final String TIME_REQUESTED_FULLBANNER = "promotion.time_requested_fullbanner";

    public static final String OFFERWALL_STATE = "promotion.offerwall_state";

}

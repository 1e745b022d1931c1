package com.daldavel.module.mercury;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class MercuryPopupDialog extends Dialog {
    public static MercuryPopupDialog instance = null;

    public static class LayoutText {
        private final String string;
        private final int color;
        private final float size;

        LayoutText(JSONObject text) {
            if (text == null)
                text = new JSONObject();
            string = text.optString("text");
            int parsed = Color.WHITE;
            try {
                parsed = Color.parseColor(text.optString("color", "#FFFFFF"));
            } catch (Exception e) {
                Mercury.logger.w("bad text color : " + e);
            }
            color = parsed;
            size = (float) text.optDouble("size", 24);
        }

        public String getString() {
            return string;
        }

        public int getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }

    private static final String[] TEXTS = {"mainTitle", "subTitle", "textButton1", "textButton2", "textButton3"};

    final int popupType;
    int userSelected = -1;
    private final String strUrl;
    private final HashMap<String, LayoutText> popupLayoutText = new HashMap<String, LayoutText>();
    private final HashMap<String, String> popupImgPath = new HashMap<String, String>();

    public MercuryPopupDialog(Activity activity, int popupType, JSONObject reply) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.popupType = popupType;
        strUrl = reply.optString("url");
        JSONObject texts = reply.optJSONObject("texts");
        for (String key : TEXTS)
            popupLayoutText.put(key, new LayoutText(texts == null ? null : texts.optJSONObject(key)));
        popupImgPath.put("articleImgPath", "common/mercury/popup_box_phone_0_article.png");
        popupImgPath.put("leftBtnImgPath", "common/mercury/popup_box_phone_1_left.png");
        popupImgPath.put("centerBtnImgPath", "common/mercury/popup_box_phone_2_center.png");
        popupImgPath.put("rightBtnImgPath", "common/mercury/popup_box_phone_3_right.png");
        instance = this;
    }

    public HashMap<String, LayoutText> getPopupLayoutText() {
        return popupLayoutText;
    }

    public HashMap<String, String> getPopupImgPath() {
        return popupImgPath;
    }

    public String getStrUrl() {
        return strUrl;
    }

    public void setUserSelected(int userSelected) {
        this.userSelected = userSelected;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && userSelected >= 0)
            dismiss();
        return handled;
    }
}

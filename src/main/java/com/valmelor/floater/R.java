package com.valmelor.floater;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int hide_animation = 2130837504;
        public static final int layer_list_progress_bar = 2130837505;
        public static final int selector_cancel_button = 2130837506;
        public static final int selector_check_box = 2130837507;
        public static final int selector_floater = 2130837508;
        public static final int selector_ok_button = 2130837509;
        public static final int shape_floater_hidden_background = 2130837510;
        public static final int shape_floater_notify_background = 2130837511;
    }
    public static final class id {
        public static final int closePay = 2131034112;
        public static final int floaterImage = 2131034123;
        public static final int hiddenCancel = 2131034118;
        public static final int hiddenImageView = 2131034120;
        public static final int hiddenOk = 2131034119;
        public static final int hiddenTextView = 2131034121;
        public static final int hiddenTipImage = 2131034116;
        public static final int marqueeView = 2131034122;
        public static final int noShowTip = 2131034117;
        public static final int progressBar = 2131034115;
        public static final int textView2 = 2131034113;
        public static final int webView = 2131034114;
    }
    public static final class layout {
        public static final int act_notify = 2130968576;
        public static final int fragment_hidden_dialog = 2130968577;
        public static final int layout_floater_hidden = 2130968578;
        public static final int layout_floater_message_notify = 2130968579;
    }
    public static final class mipmap {
        public static final int com_valmelor_realsdk_close = 2130903040;
        public static final int com_valmelor_realsdk_right_arraw = 2130903041;
        public static final int com_valmelor_sdk_logo = 2130903042;
        public static final int floater_hide_tips_01 = 2130903043;
        public static final int floater_hide_tips_02 = 2130903044;
        public static final int floater_hide_tips_03 = 2130903045;
        public static final int ic_check_box1 = 2130903046;
        public static final int ic_check_box2 = 2130903047;
        public static final int ic_floater_hidden_normal = 2130903048;
        public static final int ic_floater_hidden_selected = 2130903049;
        public static final int ic_floater_notify_icon = 2130903050;
    }
}

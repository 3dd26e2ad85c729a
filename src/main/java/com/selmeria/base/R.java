package com.selmeria.base;

public final class R {

    public static final class anim {
        public static int bottom_dialog_slide_hide = 2130771980;
        public static int bottom_dialog_slide_show = 2130771981;
        public static int fade_in = 2130772006;
        public static int fade_out = 2130772007;
        public static int slide_in_bottom = 2130772046;
        public static int slide_in_left = 2130772047;
        public static int slide_in_right = 2130772048;
        public static int slide_out_bottom = 2130772049;
        public static int slide_out_left = 2130772050;
        public static int slide_out_right = 2130772051;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int color_00b42a = 2131099697;
        public static int color_167fff = 2131099698;
        public static int color_1687ff = 2131099699;
        public static int color_1d2129 = 2131099700;
        public static int color_210404 = 2131099701;
        public static int color_333333 = 2131099702;
        public static int color_4d7bf6 = 2131099703;
        public static int color_666666 = 2131099704;
        public static int color_86909c = 2131099705;
        public static int color_999999 = 2131099706;
        public static int color_cccccc = 2131099708;
        public static int color_f53f3f = 2131099710;
        public static int color_f6f7fb = 2131099711;
        public static int color_f7f8fa = 2131099712;
        public static int color_f8f8f8 = 2131099713;
        public static int color_ff7d00 = 2131099714;
        public static int ios_bg = 2131099770;
        public static int ios_blue = 2131099771;
        public static int ios_btn_normal = 2131099772;
        public static int ios_btn_press = 2131099773;
        public static int ios_grey = 2131099774;
        public static int ios_red = 2131099775;
        public static int transparent = 2131100492;
        public static int white = 2131100522;

        private color() {
        }
    }

    public static final class dimen {
        public static int ios_dialog_radius = 2131165380;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int checkbox_drawable = 2131230883;
        public static int icon_empty = 2131231000;
        public static int ios_back_drawable_new = 2131231001;
        public static int iosdialog_bg = 2131231002;
        public static int iosdialog_left_btn_normal = 2131231003;
        public static int iosdialog_left_btn_press = 2131231004;
        public static int iosdialog_left_btn_selector = 2131231005;
        public static int iosdialog_right_btn_normal = 2131231006;
        public static int iosdialog_right_btn_press = 2131231007;
        public static int iosdialog_right_btn_selector = 2131231008;
        public static int iosdialog_sigle_btn_normal = 2131231009;
        public static int iosdialog_sigle_btn_press = 2131231010;
        public static int iosdialog_sigle_btn_selector = 2131231011;
        public static int loading_dialog_progressbar = 2131231021;
        public static int ps_image_placeholder = 2131231140;
        public static int shape_loading_bg = 2131231167;

        private drawable() {
        }
    }

    public static final class id {
        public static int btns_panel = 2131361930;
        public static int cancel_btn = 2131361935;
        public static int checkbox = 2131361956;
        public static int confirm_btn = 2131361971;
        public static int dialog_layout = 2131362010;
        public static int horizontal_line = 2131362158;
        public static int id_tv_loading_dialog_text = 2131362163;
        public static int iv = 2131362189;
        public static int iv_arrow = 2131362195;
        public static int layout_content = 2131362230;
        public static int message = 2131362313;
        public static int message_layout = 2131362314;
        public static int recycler_view = 2131362465;
        public static int title = 2131362626;
        public static int tv_cancel = 2131362659;
        public static int tv_confirm = 2131362664;
        public static int tv_msg = 2131362694;
        public static int tv_name = 2131362697;
        public static int tv_title = 2131362751;
        public static int vertical_line = 2131362774;
        public static int view_constraintLayout = 2131362784;
        public static int view_notify = 2131362790;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_subject_tree_multi = 2131558494;
        public static int ios_dialog = 2131558521;
        public static int item_expand_subject_tree_multi = 2131558528;
        public static int layout_base = 2131558554;
        public static int layout_empty = 2131558558;
        public static int layout_empty_small = 2131558559;
        public static int layout_loading_dialog = 2131558560;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_clean = 2131755009;
        public static int ic_select_no = 2131755013;
        public static int ic_select_yes = 2131755014;
        public static int icon_triangle_down = 2131755082;
        public static int loading_progress = 2131755088;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ConnectException = 2131951616;
        public static int ElseNetException = 2131951617;
        public static int HostBaseUrlError = 2131951618;
        public static int HttpException = 2131951619;
        public static int JsonSyntaxException = 2131951620;
        public static int Mobilenetuseless_msg = 2131951621;
        public static int SocketException = 2131951622;
        public static int SocketTimeoutException = 2131951623;
        public static int TimeoutException = 2131951624;
        public static int UnknownHostException = 2131951625;
        public static int failed_to_connect_to = 2131951737;
        public static int ios_dialog_default_ok = 2131951745;
        public static int upload_failed = 2131952004;

        private string() {
        }
    }

    public static final class style {
        public static int ActivityAnimation = 2132017152;
        public static int BottomDialog = 2132017442;
        public static int BottomDialogAnimation = 2132017443;
        public static int ios_dialog_style = 2132018328;
        public static int line_notify = 2132018330;
        public static int loading_dialog_style = 2132018331;
        public static int text_size_12_color_1d2129 = 2132018335;
        public static int text_size_12_color_4d7bf6 = 2132018336;
        public static int text_size_12_color_999999 = 2132018337;
        public static int text_size_14_color_1d2129 = 2132018338;
        public static int text_size_14_color_333333 = 2132018339;
        public static int text_size_14_color_4d7bf6 = 2132018340;
        public static int text_size_14_color_999999 = 2132018341;
        public static int text_size_14_color_white = 2132018342;
        public static int text_size_16_color_1687ff = 2132018343;
        public static int text_size_16_color_1d2129 = 2132018344;
        public static int text_size_16_color_210404 = 2132018345;
        public static int text_size_16_color_333333 = 2132018346;
        public static int text_size_16_color_999999 = 2132018347;
        public static int text_size_16_color_ff7d00 = 2132018348;
        public static int text_size_16_color_white = 2132018349;
        public static int text_size_18_color_1d2129 = 2132018350;
        public static int text_size_18_color_333333 = 2132018351;
        public static int text_size_18_color_white = 2132018352;

        private style() {
        }
    }

    private R() {
    }
}

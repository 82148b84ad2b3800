package com.torbenix.ejoysdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int close_icon = 2131230814;
        public static final int ejoy_expand_list_arrow = 2131230832;
        public static final int ejoysdk_arrow_down = 2131230872;
        public static final int ejoysdk_arrow_right = 2131230873;
        public static final int ejoysdk_list_item_selector = 2131230874;
        public static final int ejoysdk_loading_bg = 2131230875;
        public static final int ejoysdk_loading_page_bg = 2131230876;
        public static final int ejoysdk_notification_smallicon = 2131230821;
        public static final int ejoysdk_progress_bar_bg = 2131230822;
        public static final int ejoysdk_qrcode_close_icon = 2131230823;
        public static final int ejoysdk_qrcode_open_img = 2131230824;
        public static final int ejoysdk_qrcode_scan_line = 2131230877;
        public static final int ejoysdk_round_corner = 2131230878;
        public static final int ejoysdk_webview_close = 2131230825;
        public static final int epn_finish_download = 2131230826;
        public static final int epn_start_download = 2131230827;
        public static final int epn_stop_download = 2131230828;
        public static final int epn_stop_service = 2131230829;
        public static final int lingxi_dialog_bg = 2131230879;
        public static final int lx_button_base_shape = 2131230880;
        public static final int lx_button_base_vice_shape = 2131230944;
        public static final int lx_button_blank_style = 2131230945;
        public static final int nav_btn_close = 2131231091;
        public static final int progressbar = 2131230881;
        public static final int white_dialog_bg = 2131231134;
        public static final int wv_toolbar_backward = 2131231135;
        public static final int wv_toolbar_close = 2131231136;
        public static final int wv_toolbar_forward = 2131231137;
        public static final int wv_toolbar_reload = 2131231138;
        public static final int wv_toolbar_share = 2131231139;
        public static final int wv_toolbar_toolbox = 2131231140;
    }

    public static final class style {
        public static final int EjoyAgreementDialog = 2131689637;
        public static final int EjoyAgreementDialogHoneycomb = 2131689638;
        public static final int EjoyLingxiCloseBtnStyle = 2131689871;
        public static final int EjoyLingxiDialog = 2131689872;
        public static final int EjoyLingxiDialogTitleStyle = 2131689873;
        public static final int EjoysdkNoAnimation = 2131689639;
        public static final int EjoysdkNoAnimationAppTheme = 2131689640;
        public static final int LingxiBlankButtonStyle = 2131689641;
        public static final int LingxiGradientButtonStyle = 2131689642;
        public static final int WebView_Dialog_FullScreen = 2131689771;
        public static final int ejoysdk_qrcode_activity_theme = 2131689858;
    }

    public static final class attr {
        public static final int inner_corner_color = 2130968766;
        public static final int inner_corner_length = 2130968767;
        public static final int inner_corner_width = 2130968768;
        public static final int inner_height = 2130968769;
        public static final int inner_margintop = 2130968770;
        public static final int inner_scan_bitmap = 2130968771;
        public static final int inner_scan_iscircle = 2130968772;
        public static final int inner_scan_speed = 2130968773;
        public static final int inner_width = 2130968774;
    }

    public static final class styleable {
        public static final int innerrect_inner_corner_color = 0;
        public static final int innerrect_inner_corner_length = 1;
        public static final int innerrect_inner_corner_width = 2;
        public static final int innerrect_inner_height = 3;
        public static final int innerrect_inner_margintop = 4;
        public static final int innerrect_inner_scan_bitmap = 5;
        public static final int innerrect_inner_scan_iscircle = 6;
        public static final int innerrect_inner_scan_speed = 7;
        public static final int innerrect_inner_width = 8;
        public static final int[] innerrect = new int[]{R.attr.inner_corner_color, R.attr.inner_corner_length, R.attr.inner_corner_width, R.attr.inner_height,
                R.attr.inner_margintop, R.attr.inner_scan_bitmap, R.attr.inner_scan_iscircle, R.attr.inner_scan_speed, R.attr.inner_width};

        private styleable() {
        }
    }

    public static final class raw {
        public static final int beep = 2131558400;
        public static final int ejoysdk_progressbar = 2131558401;
    }

    public static final class layout {
        public static final int ejoysdk_activity_capture = 2131427369;
        public static final int ejoysdk_blank_layout = 2131427370;
        public static final int ejoysdk_float_browser_layout = 2131427371;
        public static final int ejoysdk_modal_dialog = 2131427372;
        public static final int ejoysdk_modal_permission_setting_child_item = 2131427373;
        public static final int ejoysdk_modal_permission_setting_dialog = 2131427374;
        public static final int ejoysdk_modal_permission_setting_group_item = 2131427375;
        public static final int ejoysdk_progressbar_notification = 2131427376;
    }

    public static final class xml {
        public static final int ejoy_file_paths = 2131820544;
    }

    public static final class dimen {
        public static final int gray_dialog_corner_radius = 2131165324;
        public static final int lingxi_modal_dialog_max_height = 2131165304;
        public static final int lingxi_modal_dialog_max_width = 2131165305;
        public static final int login_mainbtn_textsize = 2131165335;
        public static final int qrcode_area_corner_height = 2131165483;
        public static final int qrcode_area_corner_width = 2131165484;
        public static final int qrcode_area_height = 2131165485;
        public static final int qrcode_area_scan_line_height = 2131165486;
        public static final int qrcode_area_scan_text_size = 2131165487;
        public static final int qrcode_area_scan_text_size_margin_top = 2131165488;
        public static final int qrcode_area_width = 2131165489;
    }

    public static final class id {
        public static final int albumIv = 2131296286;
        public static final int albumLayout = 2131296287;
        public static final int btn_negative = 2131296324;
        public static final int btn_positive = 2131296326;
        public static final int content_scrollview = 2131296356;
        public static final int dialog_close_btn = 2131296369;
        public static final int dialog_content = 2131296770;
        public static final int dialog_message = 2131296370;
        public static final int dialog_title = 2131296371;
        public static final int epn_notification_left_icon = 2131296382;
        public static final int epn_notification_left_text = 2131296383;
        public static final int epn_notification_progressbar = 2131296384;
        public static final int epn_notification_right_icon = 2131296385;
        public static final int epn_notification_right_text = 2131296386;
        public static final int epn_notification_title = 2131296387;
        public static final int group_header_divider = 2131296461;
        public static final int iv_close = 2131296482;
        public static final int list_view = 2131296526;
        public static final int permission_name = 2131296568;
        public static final int permission_status = 2131296569;
        public static final int preview_view = 2131296572;
        public static final int viewfinder_view = 2131296758;
        public static final int window_wv = 2131296761;
        public static final int wv_toolbar_left_layout = 2131296764;
        public static final int wv_toolbar_right_layout = 2131296765;
    }

    public static final class color {
        public static final int base_end = 2131099678;
        public static final int base_main = 2131099679;
        public static final int bg_color = 2131099680;
        public static final int cc = 2131099690;
        public static final int contents_text = 2131099696;
        public static final int defaultColor = 2131099697;
        public static final int dialog_msg_bg = 2131099709;
        public static final int ejoy_dialog_content_bg = 2131099742;
        public static final int ejoy_dialog_content_text = 2131099743;
        public static final int ejoy_dialog_content_title = 2131099744;
        public static final int ejoy_list_item_pressed = 2131099745;
        public static final int encode_view = 2131099717;
        public static final int grgray = 2131099734;
        public static final int header = 2131099735;
        public static final int help_button_view = 2131099736;
        public static final int help_view = 2131099737;
        public static final int login_main_btn = 2131099741;
        public static final int possible_result_points = 2131099847;
        public static final int react = 2131099856;
        public static final int result_image_border = 2131099857;
        public static final int result_minor_text = 2131099858;
        public static final int result_points = 2131099859;
        public static final int result_text = 2131099860;
        public static final int result_view = 2131099861;
        public static final int sbc_header_text = 2131099864;
        public static final int sbc_header_view = 2131099865;
        public static final int sbc_layout_view = 2131099866;
        public static final int sbc_list_item = 2131099867;
        public static final int sbc_page_number_text = 2131099868;
        public static final int sbc_snippet_text = 2131099869;
        public static final int scanLineColor = 2131099870;
        public static final int share_text = 2131099875;
        public static final int share_view = 2131099876;
        public static final int status_text = 2131099877;
        public static final int status_view = 2131099878;
        public static final int transparent = 2131099887;
        public static final int viewfinder_frame = 2131099891;
        public static final int viewfinder_laser = 2131099892;
        public static final int viewfinder_mask = 2131099893;
        public static final int viewfinder_scan_bg_color = 2131099894;
        public static final int viewfinder_scan_inner_corner_color = 2131099895;
        public static final int viewfinder_scan_line_color = 2131099896;
        public static final int viewfinder_text_color = 2131099897;
    }

    public static final class string {
        public static final int ejoy_open_camera_fail = 2131623971;
        public static final int ejoy_scan_cancel = 2131623972;
        public static final int ejoy_scan_get_bitmap_fail = 2131623973;
        public static final int ejoy_scan_open_image_picker = 2131623974;
        public static final int ejoy_scan_unrecognize_picture = 2131623975;
        public static final int qrcode_desc = 2131624434;
        public static final int qrcode_invalid = 2131624435;
        public static final int qrcode_neterror = 2131624436;
        public static final int qrcode_pc_mobile_inconsistent = 2131624437;
        public static final int qrcode_platform_invalid = 2131624438;
    }
}

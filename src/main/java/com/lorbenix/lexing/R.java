package com.lorbenix.lexing;

public final class R {

    public static final class attr {
        public static final int border_color = 2130771969;
        public static final int border_width = 2130771968;
    }

    public static final class color {
        public static final int dark_gray = 2130968578;
        public static final int transparent_background = 2130968576;
        public static final int transparent_background_20 = 2130968577;
    }

    public static final class drawable {
        public static final int bg_error = 2130837504;
        public static final int bg_info = 2130837505;
        public static final int bg_list_device = 2130837506;
        public static final int bg_login = 2130837507;
        public static final int bg_password = 2130837508;
        public static final int bg_photo = 2130837509;
        public static final int bg_username = 2130837510;
        public static final int btn_back = 2130837511;
        public static final int btn_login = 2130837512;
        public static final int btn_update = 2130837513;
        public static final int button_style = 2130837514;
        public static final int camera = 2130837515;
        public static final int close_normal = 2130837516;
        public static final int gallery = 2130837517;
        public static final int head_default_yixin = 2130837518;
        public static final int icon = 2130837519;
        public static final int icon_height = 2130837520;
        public static final int icon_photo = 2130837521;
        public static final int icon_sign = 2130837522;
        public static final int icon_user = 2130837523;
        public static final int icon_weight = 2130837524;
        public static final int imgae_yuandian_selector = 2130837525;
        public static final int login_text = 2130837526;
        public static final int yuandian_clicked = 2130837527;
        public static final int yuandian_normal = 2130837528;
    }

    public static final class string {
        public static final int action_settings = 2131099652;
        public static final int app_name = 2131099648;
        public static final int ble_not_supported = 2131099654;
        public static final int btnTxt = 2131099650;
        public static final int btn_step1 = 2131099662;
        public static final int btn_step2 = 2131099663;
        public static final int btn_stop = 2131099661;
        public static final int btn_test = 2131099664;
        public static final int connected = 2131099659;
        public static final int disconnected = 2131099660;
        public static final int error_bluetooth_not_supported = 2131099666;
        public static final int hello_world = 2131099649;
        public static final int hex = 2131099651;
        public static final int label_data = 2131099655;
        public static final int label_device_address = 2131099656;
        public static final int label_state = 2131099657;
        public static final int menu_connect = 2131099670;
        public static final int menu_disconnect = 2131099671;
        public static final int menu_scan = 2131099672;
        public static final int menu_stop = 2131099673;
        public static final int no_data = 2131099658;
        public static final int title_activity_operation = 2131099653;
        public static final int title_activity_wave_diagram = 2131099674;
        public static final int title_devices = 2131099665;
        public static final int unknown_characteristic = 2131099668;
        public static final int unknown_device = 2131099667;
        public static final int unknown_service = 2131099669;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int NotitleAppStyle = 2131165188;
        public static final int ThemeTransparent = 2131165187;
        public static final int noAnimTheme = 2131165186;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int home_grid_padding = 2131034114;
        public static final int photo_size = 2131034115;
        public static final int text_size25sp = 2131034116;
        public static final int text_size13sp = 2131034117;
        public static final int text_size18sp = 2131034118;
        public static final int text_size20sp = 2131034119;
        public static final int margin_10dp = 2131034120;
    }

    public static final class id {
        public static final int action_settings = 2131296314;
        public static final int activity_login = 2131296256;
        public static final int android_btn_uploadCameraBtn = 2131296296;
        public static final int android_btn_uploadImageBtn = 2131296295;
        public static final int android_linear_photo = 2131296270;
        public static final int android_reChooseBtn = 2131296301;
        public static final int android_startUploadBtn = 2131296302;
        public static final int android_text_photo = 2131296271;
        public static final int android_uploadActionBar = 2131296300;
        public static final int android_uploadImageView = 2131296297;
        public static final int android_uploadImagesUI_title = 2131296292;
        public static final int android_uploadStatusBar = 2131296299;
        public static final int android_uploadstatus = 2131296298;
        public static final int back = 2131296262;
        public static final int btn_clear_chche = 2131296290;
        public static final int btn_history_unity = 2131296289;
        public static final int btn_link = 2131296288;
        public static final int btn_login = 2131296261;
        public static final int btn_notify_success = 2131296291;
        public static final int btn_scan = 2131296305;
        public static final int btn_update = 2131296284;
        public static final int device_back = 2131296303;
        public static final int device_name = 2131296308;
        public static final int devices = 2131296306;
        public static final int edit_height = 2131296280;
        public static final int edit_sign = 2131296277;
        public static final int edit_username = 2131296274;
        public static final int edit_weight = 2131296283;
        public static final int history_btn = 2131296287;
        public static final int icon_yuandian = 2131296307;
        public static final int img_photo = 2131296264;
        public static final int info_height = 2131296267;
        public static final int info_name = 2131296265;
        public static final int info_sign = 2131296266;
        public static final int info_weight = 2131296268;
        public static final int linear_height = 2131296278;
        public static final int linear_info = 2131296263;
        public static final int linear_login_error = 2131296257;
        public static final int linear_opera = 2131296269;
        public static final int linear_sign = 2131296275;
        public static final int linear_user = 2131296272;
        public static final int linear_weight = 2131296281;
        public static final int menu_connect = 2131296310;
        public static final int menu_disconnect = 2131296311;
        public static final int menu_refresh = 2131296309;
        public static final int menu_scan = 2131296312;
        public static final int menu_stop = 2131296313;
        public static final int password = 2131296260;
        public static final int send_btn = 2131296286;
        public static final int show_txt = 2131296285;
        public static final int status = 2131296304;
        public static final int text_height = 2131296279;
        public static final int text_info = 2131296258;
        public static final int text_sign = 2131296276;
        public static final int text_username = 2131296273;
        public static final int text_weight = 2131296282;
        public static final int uploadChooseBtnBar = 2131296294;
        public static final int upload_btn_close = 2131296293;
        public static final int userName = 2131296259;
    }

    public static final class layout {
        public static final int actionbar_indeterminate_progress = 2130903040;
        public static final int activity_login = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int activity_operation = 2130903043;
        public static final int activity_unity = 2130903044;
        public static final int activity_upload_img = 2130903045;
        public static final int gatt_services_characteristics = 2130903046;
        public static final int listitem_device = 2130903047;
    }

    public static final class menu {
        public static final int gatt_services = 2131230720;
        public static final int main = 2131230721;
        public static final int wave_diagram = 2131230722;
    }

    public static final class styleable {
        public static final int[] CircleImageView = {R.attr.border_width, R.attr.border_color};
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
    }
}

package com.peltatia.recordbackground;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int background = 2131034141;
        public static final int background_edit_view = 2131034142;
        public static final int black = 2131034147;
        public static final int colorAccent = 2131034166;
        public static final int colorPrimary = 2131034167;
        public static final int colorPrimaryDark = 2131034168;
        public static final int gray = 2131034226;
        public static final int progressbar_default = 2131034894;
        public static final int text_color = 2131034907;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int fab_margin = 2131099796;
        public static final int height_button = 2131099800;
        public static final int height_set_number = 2131099801;
        public static final int margin_default = 2131100200;
        public static final int nav_header_height = 2131100436;
        public static final int nav_header_vertical_spacing = 2131100437;
        public static final int preview_h = 2131100453;
        public static final int preview_h_small = 2131100454;
        public static final int preview_w = 2131100455;
        public static final int preview_w_small = 2131100456;
        public static final int size_button = 2131100457;
        public static final int size_content_land = 2131100458;
        public static final int size_dot = 2131100459;
        public static final int space_item = 2131100461;
        public static final int text_size_lon = 2131100462;
        public static final int text_size_nho = 2131100463;
        public static final int text_size_rat_nho = 2131100464;
        public static final int text_size_super_lon = 2131100465;
        public static final int text_size_vua = 2131100466;
        public static final int width_number = 2131100475;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int add = 2131165304;
        public static final int back = 2131165309;
        public static final int backgound_button = 2131165310;
        public static final int background_button_action = 2131165311;
        public static final int background_ffmpeg_progressbar = 2131165312;
        public static final int background_rectangle = 2131165313;
        public static final int background_rectangle_color_white = 2131165314;
        public static final int background_rectangle_color_white_1px = 2131165315;
        public static final int background_rectangle_frame_image = 2131165316;
        public static final int background_rectangle_grey = 2131165317;
        public static final int background_rectangle_pro = 2131165318;
        public static final int background_touch = 2131165319;
        public static final int border_sale_banner = 2131165320;
        public static final int button_press = 2131165329;
        public static final int double_click = 2131165354;
        public static final int floatingphoto = 2131165355;
        public static final int help_move = 2131165358;
        public static final int ic_alarm = 2131165359;
        public static final int ic_beep = 2131165361;
        public static final int ic_crop = 2131165370;
        public static final int ic_cut = 2131165371;
        public static final int ic_duration = 2131165372;
        public static final int ic_export = 2131165373;
        public static final int ic_eye = 2131165374;
        public static final int ic_flip = 2131165375;
        public static final int ic_fucn_photo = 2131165376;
        public static final int ic_go = 2131165377;
        public static final int ic_landscape = 2131165379;
        public static final int ic_lang = 2131165380;
        public static final int ic_launcher_background = 2131165381;
        public static final int ic_launcher_foreground = 2131165382;
        public static final int ic_list = 2131165383;
        public static final int ic_list_vertical = 2131165384;
        public static final int ic_lock = 2131165385;
        public static final int ic_menu_share = 2131165389;
        public static final int ic_more = 2131165390;
        public static final int ic_pause = 2131165395;
        public static final int ic_play = 2131165396;
        public static final int ic_portrait = 2131165397;
        public static final int ic_rc = 2131165398;
        public static final int ic_record_stop = 2131165399;
        public static final int ic_rotate = 2131165400;
        public static final int ic_rotate_video_view = 2131165401;
        public static final int ic_sdcard = 2131165402;
        public static final int ic_seekbar = 2131165404;
        public static final int ic_setting = 2131165405;
        public static final int ic_share = 2131165406;
        public static final int ic_start = 2131165407;
        public static final int ic_stop = 2131165408;
        public static final int ic_thumbnail = 2131165409;
        public static final int ic_trash = 2131165410;
        public static final int ic_vibrate = 2131165411;
        public static final int ic_x = 2131165412;
        public static final int image_help = 2131165413;
        public static final int loading_bg = 2131165415;
        public static final int switch_thumb = 2131165488;
        public static final int tab_default_dot = 2131165489;
        public static final int tab_selected_dot = 2131165490;
        public static final int tab_selector = 2131165491;
        public static final int track = 2131165495;
    }

    public static final class id {
        private id() {
        }

        public static final int StartService = 2131230732;
        public static final int StopService = 2131230733;
        public static final int adLargeBan = 2131230793;
        public static final int adLargeBanner = 2131230794;
        public static final int adview = 2131230798;
        public static final int back = 2131230816;
        public static final int bar1 = 2131230817;
        public static final int btAlarm = 2131230834;
        public static final int btAll = 2131230835;
        public static final int btBack = 2131230836;
        public static final int btCancel = 2131230837;
        public static final int btDate = 2131230838;
        public static final int btDelete = 2131230839;
        public static final int btDoNotShowAgain = 2131230840;
        public static final int btExport = 2131230841;
        public static final int btHelp = 2131230842;
        public static final int btLogin = 2131230843;
        public static final int btOk = 2131230844;
        public static final int btOrientation = 2131230845;
        public static final int btRestore = 2131230846;
        public static final int btSetPermission = 2131230847;
        public static final int btSetting = 2131230848;
        public static final int btShare = 2131230849;
        public static final int btTake = 2131230850;
        public static final int btTime = 2131230851;
        public static final int btVersion = 2131230852;
        public static final int btZoom = 2131230853;
        public static final int buttonCamera = 2131230854;
        public static final int button_parent = 2131230856;
        public static final int cVideoView = 2131230857;
        public static final int cameraPreview2 = 2131230860;
        public static final int cameraView = 2131230861;
        public static final int cancel = 2131230862;
        public static final int cbCheckDelete = 2131230866;
        public static final int cbPreview = 2131230867;
        public static final int cbSelect = 2131230868;
        public static final int cbShowPreview = 2131230869;
        public static final int cbUnlimited = 2131230870;
        public static final int cbUsingHardButton = 2131230871;
        public static final int confirmPassword = 2131230891;
        public static final int container2 = 2131230895;
        public static final int containerAd = 2131230896;
        public static final int containerAlarm = 2131230897;
        public static final int containerAppInfo = 2131230898;
        public static final int containerBanner = 2131230899;
        public static final int containerBt = 2131230900;
        public static final int containerDuration = 2131230901;
        public static final int containerFastSeting = 2131230902;
        public static final int containerTitle = 2131230903;
        public static final int containerTrash = 2131230904;
        public static final int containerVersion = 2131230905;
        public static final int container_cameraPreview2 = 2131230906;
        public static final int contentMain = 2131230908;
        public static final int ctAds = 2131230916;
        public static final int ctAlarm = 2131230917;
        public static final int ctCameraView = 2131230918;
        public static final int ctContent = 2131230919;
        public static final int ctContinue = 2131230920;
        public static final int ctCrop = 2131230921;
        public static final int ctCut = 2131230922;
        public static final int ctDeleteProject = 2131230923;
        public static final int ctFlip = 2131230924;
        public static final int ctLoading = 2131230925;
        public static final int ctLock = 2131230926;
        public static final int ctMainContent = 2131230927;
        public static final int ctMore = 2131230928;
        public static final int ctPause = 2131230929;
        public static final int ctRotate = 2131230930;
        public static final int ctShare = 2131230931;
        public static final int ctStop = 2131230932;
        public static final int ctThumbnail = 2131230933;
        public static final int ct_ic_alarm = 2131230934;
        public static final int datePicker = 2131230940;
        public static final int durationSeekBar = 2131230970;
        public static final int edCreatePassword = 2131230975;
        public static final int errVersion = 2131230986;
        public static final int fileName = 2131230992;
        public static final int frame_banner = 2131231007;
        public static final int grChooseCamera = 2131231014;
        public static final int helpZoom = 2131231021;
        public static final int icApp = 2131231028;
        public static final int icBack = 2131231029;
        public static final int icContinue = 2131231030;
        public static final int icCrop = 2131231031;
        public static final int icCut = 2131231032;
        public static final int icDelete = 2131231033;
        public static final int icFlip = 2131231034;
        public static final int icLock = 2131231035;
        public static final int icMore = 2131231036;
        public static final int icOrientation = 2131231037;
        public static final int icPause = 2131231038;
        public static final int icPermissionStorage = 2131231039;
        public static final int icPlay = 2131231040;
        public static final int icPro = 2131231041;
        public static final int icRotate = 2131231042;
        public static final int icSeekBar = 2131231043;
        public static final int icSettingDefault = 2131231044;
        public static final int icShare = 2131231045;
        public static final int icStop = 2131231046;
        public static final int icTake = 2131231047;
        public static final int icTrash = 2131231048;
        public static final int icZoom = 2131231049;
        public static final int iconRecording = 2131231051;
        public static final int iconSetting = 2131231052;
        public static final int iconStop = 2131231053;
        public static final int image = 2131231059;
        public static final int imagePreview = 2131231060;
        public static final int imageShow = 2131231061;
        public static final int imageZoomPreview = 2131231062;
        public static final int imgHelp = 2131231063;
        public static final int imgThumbnail = 2131231064;
        public static final int imgVideo = 2131231065;
        public static final int info = 2131231069;
        public static final int installApps = 2131231070;
        public static final int installContent = 2131231071;
        public static final int item = 2131231075;
        public static final int line = 2131231085;
        public static final int lineBeautiful = 2131231088;
        public static final int ll_parent = 2131231092;
        public static final int loading = 2131231093;
        public static final int mainContent = 2131231097;
        public static final int name = 2131231159;
        public static final int note = 2131231177;
        public static final int parentChose = 2131231204;
        public static final int parentDelete = 2131231205;
        public static final int parentFile = 2131231206;
        public static final int parentImg = 2131231207;
        public static final int parentPerMission = 2131231209;
        public static final int parentTitle = 2131231211;
        public static final int privacyPolicy = 2131231222;
        public static final int progressBar = 2131231223;
        public static final int rbCamSau = 2131231228;
        public static final int rbCamTr = 2131231229;
        public static final int removeAdTitle = 2131231231;
        public static final int removeAds = 2131231232;
        public static final int rvListVideo = 2131231242;
        public static final int rvSizeVideo = 2131231243;
        public static final int seekBar = 2131231264;
        public static final int settingDefault = 2131231268;
        public static final int showTime = 2131231274;
        public static final int slideDotView = 2131231280;
        public static final int slide_banner = 2131231281;
        public static final int spAudio = 2131231289;
        public static final int spFlash = 2131231290;
        public static final int spLanguage = 2131231291;
        public static final int spListCamera = 2131231292;
        public static final int spRootSave = 2131231293;
        public static final int spSizePreview = 2131231294;
        public static final int spType = 2131231295;
        public static final int spVideoSize = 2131231296;
        public static final int status = 2131231315;
        public static final int swAlarm = 2131231322;
        public static final int swUsingFlash = 2131231323;
        public static final int swUsingHardButton = 2131231324;
        public static final int tab = 2131231325;
        public static final int tabHelp = 2131231326;
        public static final int tabHome = 2131231327;
        public static final int textProgress = 2131231345;
        public static final int textureView = 2131231359;
        public static final int timePicker = 2131231361;
        public static final int title = 2131231362;
        public static final int titleBar = 2131231363;
        public static final int toolbar = 2131231367;
        public static final int topBar = 2131231369;
        public static final int top_bar = 2131231371;
        public static final int tvAlarm = 2131231384;
        public static final int tvDate = 2131231385;
        public static final int tvDateTitle = 2131231386;
        public static final int tvDuration = 2131231387;
        public static final int tvEdit = 2131231388;
        public static final int tvFolderName = 2131231389;
        public static final int tvFolderSave = 2131231390;
        public static final int tvName = 2131231391;
        public static final int tvNoiDung = 2131231392;
        public static final int tvNote = 2131231393;
        public static final int tvPermissiton = 2131231394;
        public static final int tvQc = 2131231395;
        public static final int tvRestore = 2131231396;
        public static final int tvSettingDefault = 2131231397;
        public static final int tvShare = 2131231398;
        public static final int tvShowTime = 2131231399;
        public static final int tvTDurationTitle = 2131231400;
        public static final int tvTextDeleteAll = 2131231401;
        public static final int tvTextDeleteCancel = 2131231402;
        public static final int tvTime = 2131231403;
        public static final int tvTimeTitle = 2131231404;
        public static final int tvTimeTotal = 2131231405;
        public static final int tvTitle = 2131231406;
        public static final int tvTitlePreview = 2131231407;
        public static final int tvTrash = 2131231408;
        public static final int tvVideoDuration = 2131231409;
        public static final int tvWarning = 2131231410;
        public static final int tvZoom = 2131231411;
        public static final int tv_noi_dung = 2131231412;
        public static final int tv_title = 2131231413;
        public static final int vibrate = 2131231420;
        public static final int videoNumber = 2131231421;
        public static final int videoView = 2131231422;
        public static final int viewTouch = 2131231423;
        public static final int vpHelpNew = 2131231432;
        public static final int vpHome = 2131231433;
        public static final int webName = 2131231434;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_camera_setting = 2131427356;
        public static final int activity_home = 2131427357;
        public static final int activity_install_apps = 2131427358;
        public static final int activity_trash = 2131427359;
        public static final int activity_video_player = 2131427360;
        public static final int dialog_alarm_setting = 2131427380;
        public static final int dialog_date_picker = 2131427381;
        public static final int dialog_duration_picker = 2131427382;
        public static final int dialog_ffmpeg_progress = 2131427383;
        public static final int dialog_guide_permission = 2131427384;
        public static final int dialog_help_new = 2131427385;
        public static final int dialog_new_password = 2131427386;
        public static final int dialog_progress = 2131427387;
        public static final int dialog_time_picker = 2131427388;
        public static final int dialog_warning = 2131427389;
        public static final int dialog_warning_draw_overlay = 2131427390;
        public static final int dialog_warning_permission_storage = 2131427391;
        public static final int fragment_camera = 2131427392;
        public static final int fragment_camera_v0 = 2131427393;
        public static final int fragment_camera_v0_86 = 2131427394;
        public static final int fragment_cut_video = 2131427395;
        public static final int fragment_help_new = 2131427396;
        public static final int fragment_help_new2 = 2131427397;
        public static final int fragment_large_baner = 2131427398;
        public static final int fragment_medium_rectangle = 2131427399;
        public static final int fragment_video_player = 2131427400;
        public static final int fragment_warring_face_unlock = 2131427401;
        public static final int include_loading = 2131427404;
        public static final int include_toolbar = 2131427405;
        public static final int include_view_delete = 2131427406;
        public static final int include_view_delete_trash = 2131427407;
        public static final int item_app_new = 2131427408;
        public static final int item_camera_size = 2131427409;
        public static final int item_flash = 2131427410;
        public static final int item_record_video = 2131427411;
        public static final int item_select_camera = 2131427412;
        public static final int item_select_video_root = 2131427413;
        public static final int item_spinner = 2131427414;
        public static final int item_video_supported = 2131427415;
        public static final int item_video_trash = 2131427416;
        public static final int item_video_vertical = 2131427417;
        public static final int popup_camera_event = 2131427484;
        public static final int popup_select_edit = 2131427485;
        public static final int popup_video_play_more = 2131427486;
        public static final int slide_dots_view = 2131427490;
        public static final int video_player = 2131427492;
        public static final int video_view = 2131427493;
        public static final int view_banner = 2131427494;
        public static final int view_camera_video_preview_v0 = 2131427495;
        public static final int view_camera_video_preview_v2 = 2131427496;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_notication = 2131558400;
        public static final int launch = 2131558401;
    }

    public static final class raw {
        private raw() {
        }

        public static final int silence = 2131689473;
    }

    public static final class string {
        private string() {
        }

        public static final int Chon_thoi_gian_hen_gio = 2131755008;
        public static final int Neu_ban_da_tung_go_ung_dung_mot_so_file_se_bi_an = 2131755009;
        public static final int _continue = 2131755010;
        public static final int about_applycation = 2131755038;
        public static final int all = 2131755039;
        public static final int all_gallery = 2131755040;
        public static final int always_flash = 2131755041;
        public static final int app_name = 2131755043;
        public static final int apps_can_draw_on_top_of_other_apps = 2131755045;
        public static final int audio = 2131755046;
        public static final int automatically = 2131755047;
        public static final int automatically_starts_recording_at = 2131755048;
        public static final int bam_phim_nguon_de_thay_the = 2131755049;
        public static final int be = 2131755050;
        public static final int bo_chon = 2131755051;
        public static final int bo_nho_con_lai = 2131755052;
        public static final int cam_sau = 2131755066;
        public static final int cam_trc = 2131755067;
        public static final int camera_ngoai = 2131755068;
        public static final int camera_setting = 2131755069;
        public static final int camera_type_default = 2131755070;
        public static final int can_quyen = 2131755071;
        public static final int cancel = 2131755072;
        public static final int choose_camera = 2131755076;
        public static final int choose_video = 2131755077;
        public static final int click = 2131755079;
        public static final int confirm_password = 2131755098;
        public static final int create_password = 2131755100;
        public static final int crop = 2131755101;
        public static final int cut = 2131755102;
        public static final int cut_video = 2131755103;
        public static final int date = 2131755104;
        public static final int day_bo_nho = 2131755105;
        public static final int delete = 2131755106;
        public static final int do_you_want_to_export_videos_to_the_gallery = 2131755107;
        public static final int duration = 2131755108;
        public static final int edit = 2131755109;
        public static final int enter_password = 2131755110;
        public static final int error = 2131755111;
        public static final int error_api_new = 2131755113;
        public static final int experience_the_new_version = 2131755115;
        public static final int export = 2131755116;
        public static final int export_to_gallery = 2131755117;
        public static final int firebase_database_url = 2131755124;
        public static final int flash = 2131755125;
        public static final int flip = 2131755126;
        public static final int folder_cut_video = 2131755127;
        public static final int folder_cut_video_sdcard = 2131755128;
        public static final int folder_deleted_when_remove_app = 2131755129;
        public static final int folder_video = 2131755130;
        public static final int folder_video_sdcard = 2131755131;
        public static final int forgot_password = 2131755132;
        public static final int gcm_defaultSenderId = 2131755133;
        public static final int go_to_set_permission = 2131755135;
        public static final int google_api_key = 2131755136;
        public static final int google_app_id = 2131755137;
        public static final int google_crash_reporting_api_key = 2131755138;
        public static final int google_storage_bucket = 2131755139;
        public static final int hour = 2131755141;
        public static final int incorrect_password = 2131755143;
        public static final int install = 2131755144;
        public static final int khong_can_nhac_lai = 2131755146;
        public static final int khong_co_the_nho = 2131755147;
        public static final int khong_tim_thay_video = 2131755148;
        public static final int login = 2131755149;
        public static final int lon = 2131755150;
        public static final int move = 2131755189;
        public static final int my_gallery = 2131755252;
        public static final int ngon_ngu = 2131755258;
        public static final int nhan_home = 2131755259;
        public static final int no_ads_no_internet = 2131755260;
        public static final int no_file_selected = 2131755261;
        public static final int no_flash = 2131755262;
        public static final int note_api2 = 2131755263;
        public static final int note_hardkey_android12 = 2131755264;
        public static final int note_permiision_foreground = 2131755265;
        public static final int note_setting_default = 2131755266;
        public static final int note_waring_error_evicted_camera = 2131755267;
        public static final int off_beep = 2131755271;
        public static final int ok = 2131755279;
        public static final int pause = 2131755285;
        public static final int pause_for_upgrades = 2131755286;
        public static final int permission = 2131755287;
        public static final int permission_foreground = 2131755288;
        public static final int permission_request = 2131755289;
        public static final int phim_am_luong_dang_duoc_su_dung_cho = 2131755290;
        public static final int pin_duoi_10 = 2131755291;
        public static final int play_video = 2131755292;
        public static final int project_id = 2131755293;
        public static final int quay_video_tam_dung = 2131755294;
        public static final int record = 2131755295;
        public static final int remove_ads = 2131755296;
        public static final int restore = 2131755297;
        public static final int restrict_video_splitting_when_recording = 2131755298;
        public static final int revert_to_version = 2131755299;
        public static final int rotate = 2131755300;
        public static final int save_sdcard = 2131755308;
        public static final int save_to_gallery = 2131755309;
        public static final int save_to_sdcard = 2131755310;
        public static final int save_to_temporary = 2131755311;
        public static final int sd_card = 2131755312;
        public static final int set_duration = 2131755317;
        public static final int setting_to_default = 2131755318;
        public static final int share = 2131755319;
        public static final int show_preview = 2131755320;
        public static final int small = 2131755323;
        public static final int start = 2131755324;
        public static final int start_time = 2131755325;
        public static final int starting_after = 2131755326;
        public static final int stop = 2131755328;
        public static final int stop_recording = 2131755329;
        public static final int su_phim_cung = 2131755330;
        public static final int take_a_picture = 2131755331;
        public static final int takephoto_flexible_shoot_when_lock_screen = 2131755332;
        public static final int tat_ca = 2131755333;
        public static final int temporary = 2131755334;
        public static final int the_camera_is_being_used_for_another_app_please_try_again_later = 2131755335;
        public static final int thieu_bo_nho = 2131755336;
        public static final int this_is_a_non_share_folder = 2131755337;
        public static final int thung_rac = 2131755338;
        public static final int time = 2131755339;
        public static final int time_must_not_be_less_than_current_time = 2131755340;
        public static final int timer = 2131755341;
        public static final int tool_video = 2131755342;
        public static final int unlimited = 2131755343;
        public static final int use_edit_video = 2131755344;
        public static final int use_old_version = 2131755345;
        public static final int use_take_photo = 2131755346;
        public static final int use_the_new_version = 2131755347;
        public static final int vibrate = 2131755348;
        public static final int video = 2131755349;
        public static final int video_new = 2131755350;
        public static final int video_size = 2131755351;
        public static final int video_splitting_restriction_may_present_an_error_on_some_devices = 2131755352;
        public static final int volume_down = 2131755353;
        public static final int volume_up = 2131755354;
        public static final int warning_forgot_password = 2131755355;
        public static final int warning_unlock_face = 2131755356;
        public static final int warring_gallery = 2131755357;
        public static final int warring_sdcard = 2131755358;
        public static final int warring_temporary = 2131755359;
        public static final int warrning_password = 2131755360;
        public static final int xoa = 2131755362;
        public static final int you_need_to_install_permission_to_draw_on_other_apps = 2131755363;
        public static final int zoom = 2131755364;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 2131820555;
        public static final int BackGroundTheme = 2131820556;
        public static final int DialogThemeTimePicker = 2131820836;
        public static final int SwitchTheme = 2131820950;
    }

    public static final class xml {
        private xml() {
        }

        public static final int files_path = 2131951616;
        public static final int provider_paths = 2131951619;
    }
}

package com.cloudflare.realtimekit.ui;

public final class R {

	private R() {
	}

	public static final class attr {

		private attr() {
		}

		public static int autoUpdating = 2130903108;
		public static int backgroundColor = 2130903110;
		public static int cardBackgroundColor = 2130903182;
		public static int cardCornerRadius = 2130903183;
		public static int fill = 2130903479;
		public static int fillColor = 2130903480;
		public static int rtk_av_backgroundColor = 2130903945;
		public static int rtk_btn_variant = 2130903946;
		public static int rtk_cbb_icon = 2130903947;
		public static int rtk_cbb_iconPadding = 2130903948;
		public static int rtk_cbb_iconSize = 2130903949;
		public static int rtk_cbb_showText = 2130903950;
		public static int rtk_cbb_variant = 2130903951;
		public static int rtk_ds_label = 2130903952;
		public static int rtk_ntv_audioVisualizerPosition = 2130903953;
		public static int rtk_ntv_maxLength = 2130903954;
		public static int rtk_ptv_nameTagPosition = 2130903955;
		public static int wifiOff = 2130904254;
	}

	public static final class color {

		private color() {
		}

		public static int black = 2131034145;
		public static int colorAccent = 2131034166;
		public static int colorPrimary = 2131034167;
		public static int colorPrimary50 = 2131034168;
		public static int colorPrimaryDark = 2131034169;
		public static int defaultBgColor = 2131034181;
		public static int defaultSeparator = 2131034182;
		public static int ic_launcher_background = 2131034231;
		public static int purple_500 = 2131034765;
		public static int purple_700 = 2131034766;
		public static int rtk_blue = 2131034769;
		public static int rtk_drag_handle = 2131034770;
		public static int rtk_orange = 2131034771;
		public static int rtk_search_hint = 2131034772;
		public static int rtk_white = 2131034773;
		public static int rtk_you_badge_text = 2131034774;
		public static int teal_200 = 2131034787;
		public static int teal_700 = 2131034788;
		public static int white = 2131034793;
	}

	public static final class dimen {

		private dimen() {
		}

		public static int margin_horizontal_rtkgrid_empty_stage_message = 2131100101;
		public static int margin_horizontal_rtkgrid_empty_stage_title = 2131100102;
		public static int padding_horizontal_rtkjoinwebinarstageconfirmationdialog = 2131100350;
		public static int padding_vertical_rtkjoinwebinarstageconfirmationdialog = 2131100351;
		public static int rtk_dimen_10dp = 2131100352;
		public static int rtk_dimen_8dp = 2131100353;
		public static int rtk_nametag_horizontal_margin_in_participanttile = 2131100354;
		public static int rtk_nametag_vertical_margin_in_participanttile = 2131100355;
		public static int rtk_size_controlbar_button_icon = 2131100356;
		public static int rtk_vertical_spacing_16 = 2131100357;
		public static int rtk_vertical_spacing_chat = 2131100358;
		public static int rtk_vertical_spacing_polls = 2131100359;
	}

	public static final class drawable {

		private drawable() {
		}

		public static int auto_layout = 2131165309;
		public static int bg_chat_options = 2131165312;
		public static int bg_empty_chat = 2131165313;
		public static int bg_initials = 2131165314;
		public static int bg_leave_button = 2131165315;
		public static int bg_rounded_bottomsheet = 2131165316;
		public static int bg_rounded_corner_4 = 2131165317;
		public static int bg_video = 2131165318;
		public static int edittext_background = 2131165352;
		public static int exit_full_screen = 2131165353;
		public static int fullscreen = 2131165354;
		public static int ic_baseline_close_24 = 2131165364;
		public static int ic_baseline_fiber_manual_record_24 = 2131165365;
		public static int ic_baseline_navigate_before_24 = 2131165366;
		public static int ic_baseline_navigate_next_24 = 2131165367;
		public static int ic_baseline_videocam_24 = 2131165368;
		public static int ic_baseline_videocam_off_24 = 2131165369;
		public static int ic_breakout_rooms = 2131165370;
		public static int ic_camera_off_24 = 2131165377;
		public static int ic_camera_on_24 = 2131165378;
		public static int ic_cameraswitch = 2131165379;
		public static int ic_chat = 2131165380;
		public static int ic_chat_option_attachment_24 = 2131165381;
		public static int ic_chat_option_image_24 = 2131165382;
		public static int ic_chat_options_24 = 2131165383;
		public static int ic_chat_send_24 = 2131165384;
		public static int ic_check = 2131165385;
		public static int ic_close_24 = 2131165388;
		public static int ic_cross_24 = 2131165389;
		public static int ic_delete = 2131165390;
		public static int ic_download_24 = 2131165391;
		public static int ic_edit = 2131165392;
		public static int ic_join_stage_24 = 2131165394;
		public static int ic_joinstage = 2131165395;
		public static int ic_kick = 2131165397;
		public static int ic_leave_call_24 = 2131165401;
		public static int ic_leave_stage_24 = 2131165402;
		public static int ic_mic = 2131165406;
		public static int ic_mic_off = 2131165407;
		public static int ic_mic_off_24 = 2131165408;
		public static int ic_mic_on_24 = 2131165409;
		public static int ic_minus_24 = 2131165410;
		public static int ic_more = 2131165411;
		public static int ic_mute_all = 2131165416;
		public static int ic_participant = 2131165419;
		public static int ic_pin = 2131165422;
		public static int ic_plugin_24 = 2131165423;
		public static int ic_plugins = 2131165424;
		public static int ic_plus_24 = 2131165425;
		public static int ic_poll = 2131165426;
		public static int ic_record = 2131165427;
		public static int ic_rtk_logo_dark = 2131165428;
		public static int ic_screen_share = 2131165429;
		public static int ic_search = 2131165430;
		public static int ic_setting = 2131165432;
		public static int ic_settings = 2131165433;
		public static int ic_sync = 2131165434;
		public static int ic_sync_off = 2131165435;
		public static int ic_transcript = 2131165436;
		public static int ic_unpin = 2131165437;
		public static int ic_video = 2131165438;
		public static int ic_video_off = 2131165439;
		public static int ic_viewer = 2131165440;
		public static int ic_warning = 2131165441;
		public static int livestream = 2131165443;
		public static int livestream_live = 2131165444;
		public static int red_dot = 2131165518;
		public static int screenshare = 2131165519;
		public static int stop_screenshare = 2131165521;
	}

	public static final class id {

		private id() {
		}

		public static int TAG_VIDEO_PARTICIPANT_ID = 2131296268;
		public static int assignPickerRoot = 2131296343;
		public static int avatarView = 2131296349;
		public static int barrier_join_webinar_stage_confirmation = 2131296352;
		public static int barrier_rtk_header_text = 2131296353;
		public static int barrier_setup_screen_input = 2131296354;
		public static int bettermovementmethod_highlight_background_span = 2131296360;
		public static int bottomCenter = 2131296363;
		public static int bottomLeft = 2131296364;
		public static int bottomRight = 2131296365;
		public static int bottom_sheet_chat = 2131296366;
		public static int bottom_sheet_polls = 2131296367;
		public static int bottom_sheet_settings = 2131296368;
		public static int bottom_sheet_transcripts = 2131296369;
		public static int breakoutRoomsRoot = 2131296374;
		public static int btnAcceptAll = 2131296380;
		public static int btnAddRoom = 2131296381;
		public static int btnAssign = 2131296382;
		public static int btnConfirmAssign = 2131296383;
		public static int btnCreate = 2131296384;
		public static int btnDecrement = 2131296385;
		public static int btnDeleteRoom = 2131296386;
		public static int btnDenyAll = 2131296387;
		public static int btnExit = 2131296388;
		public static int btnExpand = 2131296389;
		public static int btnIncrement = 2131296390;
		public static int btnJoinRoom = 2131296391;
		public static int btnPrimaryAction = 2131296392;
		public static int btnRemove = 2131296393;
		public static int btnRetry = 2131296394;
		public static int btnSecondaryAction = 2131296395;
		public static int btnShuffleRoom = 2131296396;
		public static int btnUnassignAll = 2131296397;
		public static int button = 2131296398;
		public static int cameraSpacer = 2131296402;
		public static int cbSelect = 2131296405;
		public static int cbSelectAll = 2131296406;
		public static int chatModeIcon = 2131296415;
		public static int chat_actions_container = 2131296416;
		public static int chat_edit_text_message = 2131296417;
		public static int chat_empty_view = 2131296418;
		public static int chat_header = 2131296419;
		public static int chat_image_message_image_view = 2131296420;
		public static int chat_image_message_text_view_sender_name = 2131296421;
		public static int chat_image_message_text_view_time = 2131296422;
		public static int chat_input_view = 2131296423;
		public static int chat_message_edited_label = 2131296424;
		public static int chat_message_pinned_icon = 2131296425;
		public static int chat_message_text_view = 2131296426;
		public static int chat_message_text_view_sender_name = 2131296427;
		public static int chat_message_text_view_time = 2131296428;
		public static int chat_mode_selector = 2131296429;
		public static int chat_option_send_file = 2131296430;
		public static int chat_option_send_image = 2131296431;
		public static int chat_options_view = 2131296432;
		public static int chat_options_view_handle = 2131296433;
		public static int chat_pinned_banner = 2131296434;
		public static int chat_recycler_view = 2131296435;
		public static int chat_rtkimagebutton_options = 2131296436;
		public static int chat_rtkimagebutton_send = 2131296437;
		public static int clAudioSpinner = 2131296442;
		public static int clBgContainer = 2131296443;
		public static int clChatContainer = 2131296444;
		public static int clCreateBottomsheet = 2131296445;
		public static int clCustomGrid = 2131296446;
		public static int clDialogContainer = 2131296447;
		public static int clError = 2131296448;
		public static int clJoiningBreakout = 2131296449;
		public static int clLeft = 2131296450;
		public static int clLoader = 2131296451;
		public static int clPluginsContainer = 2131296452;
		public static int clPollsContainer = 2131296453;
		public static int clRejectedContainer = 2131296454;
		public static int clRight = 2131296455;
		public static int clStateContainer = 2131296456;
		public static int clSurfaceContainer = 2131296457;
		public static int clVideoSpinner = 2131296458;
		public static int clWaitListContainer = 2131296459;
		public static int clWaitingContainer = 2131296460;
		public static int constraintlayout_chat_file_message_file_details = 2131296473;
		public static int constraintlayout_join_webinar_stage_confirmation_root = 2131296474;
		public static int containerSettings = 2131296477;
		public static int create_poll_button = 2131296486;
		public static int create_poll_button_add_option = 2131296487;
		public static int create_poll_checkbox_anonymous = 2131296488;
		public static int create_poll_checkbox_hide_result = 2131296489;
		public static int create_poll_edit_text_question = 2131296490;
		public static int create_poll_header = 2131296491;
		public static int create_poll_option_button_remove = 2131296492;
		public static int create_poll_option_edit_text = 2131296493;
		public static int create_poll_options_container = 2131296494;
		public static int create_poll_text_view_options = 2131296495;
		public static int create_poll_text_view_question = 2131296496;
		public static int cvVideoContainer = 2131296501;
		public static int danger = 2131296502;
		public static int davAvatar = 2131296505;
		public static int dbCancel = 2131296506;
		public static int dbEndCall = 2131296507;
		public static int dbEndCallAll = 2131296508;
		public static int dbGoBackToMainRoom = 2131296509;
		public static int dcb_livestream = 2131296510;
		public static int divClose = 2131296530;
		public static int divFile = 2131296531;
		public static int divImage = 2131296532;
		public static int divider = 2131296533;
		public static int dlaFile = 2131296534;
		public static int dlaImage = 2131296535;
		public static int dlaMessage = 2131296536;
		public static int dlaTitle = 2131296537;
		public static int dvpFloating = 2131296547;
		public static int end = 2131296556;
		public static int etRoomTitle = 2131296560;
		public static int etSearch = 2131296561;
		public static int etSearchBox = 2131296562;
		public static int flowParticipants = 2131296579;
		public static int fragmentContainer = 2131296581;
		public static int guideline_rtk_header_horizontal = 2131296593;
		public static int header_button_close = 2131296594;
		public static int header_text_view_title = 2131296595;
		public static int horizontal = 2131296604;
		public static int hsvTags = 2131296606;
		public static int image_viewer_button_close = 2131296614;
		public static int image_viewer_image_view = 2131296615;
		public static int imageview_rtk_avatar = 2131296616;
		public static int imageview_rtk_controlbar_button_icon = 2131296617;
		public static int imageview_rtk_header_switch_camera = 2131296618;
		public static int imageview_rtk_recording_indicator = 2131296619;
		public static int ivAccept = 2131296630;
		public static int ivAddRemoveFromStage = 2131296631;
		public static int ivAuto = 2131296632;
		public static int ivAvatar = 2131296633;
		public static int ivBack = 2131296634;
		public static int ivBreakoutRooms = 2131296635;
		public static int ivCameraIndicator = 2131296636;
		public static int ivCancel = 2131296637;
		public static int ivChat = 2131296638;
		public static int ivChatActionsCancel = 2131296639;
		public static int ivChatDelete = 2131296640;
		public static int ivChatEdit = 2131296641;
		public static int ivChatPin = 2131296642;
		public static int ivChevron = 2131296643;
		public static int ivClose = 2131296644;
		public static int ivEditRoomName = 2131296645;
		public static int ivFullScreen = 2131296646;
		public static int ivKick = 2131296647;
		public static int ivMic = 2131296648;
		public static int ivMuteAll = 2131296649;
		public static int ivMuteAllAudio = 2131296650;
		public static int ivMuteAllVideo = 2131296651;
		public static int ivNext = 2131296652;
		public static int ivParticipant = 2131296653;
		public static int ivParticipantHostControls = 2131296654;
		public static int ivPickerClose = 2131296655;
		public static int ivPin = 2131296656;
		public static int ivPinned = 2131296657;
		public static int ivPlugins = 2131296658;
		public static int ivPoll = 2131296659;
		public static int ivPrev = 2131296660;
		public static int ivRecording = 2131296661;
		public static int ivReject = 2131296662;
		public static int ivScreenShare = 2131296663;
		public static int ivScreenShareLimitReached = 2131296664;
		public static int ivSetting = 2131296665;
		public static int ivTranscripts = 2131296666;
		public static int labelCharLimit = 2131296669;
		public static int labelChatMode = 2131296670;
		public static int linearlayout_rtkgrid_empty_stage_container = 2131296680;
		public static int llGridView = 2131296683;
		public static int llPaginatorContainer = 2131296684;
		public static int llPollContainer = 2131296685;
		public static int loadingProgress = 2131296686;
		public static int loadingScrim = 2131296687;
		public static int ls_header = 2131296688;
		public static int ls_indicator = 2131296689;
		public static int ls_timer = 2131296690;
		public static int ls_title = 2131296691;
		public static int lv_viewer_count = 2131296692;
		public static int main_view = 2131296694;
		public static int micSpacer = 2131296721;
		public static int moreSpacer = 2131296730;
		public static int newChat = 2131296766;
		public static int newParticipant = 2131296767;
		public static int newPoll = 2131296768;
		public static int participant_header = 2131296789;
		public static int pbLoader = 2131296793;
		public static int pinned_banner_accent = 2131296797;
		public static int pinned_banner_chevron = 2131296798;
		public static int pinned_banner_header = 2131296799;
		public static int pinned_banner_icon = 2131296800;
		public static int pinned_banner_label = 2131296801;
		public static int pinned_banner_list = 2131296802;
		public static int pinned_item_chevron = 2131296803;
		public static int pinned_item_indent = 2131296804;
		public static int pinned_item_preview = 2131296805;
		public static int pinned_item_sender = 2131296806;
		public static int pinned_item_text_column = 2131296807;
		public static int plugin_image_view_icon = 2131296808;
		public static int plugin_rtkimagebutton_activate = 2131296809;
		public static int plugin_text_view_name = 2131296810;
		public static int plugins_header = 2131296811;
		public static int plugins_recycler_view = 2131296812;
		public static int plugins_text_view_no_plugins = 2131296813;
		public static int poll_option_checkbox = 2131296814;
		public static int poll_option_text_view = 2131296815;
		public static int poll_option_text_view_vote_count = 2131296816;
		public static int poll_options_container = 2131296817;
		public static int poll_text_view_creator = 2131296818;
		public static int poll_text_view_question = 2131296819;
		public static int polls_button_create_poll = 2131296820;
		public static int polls_header = 2131296821;
		public static int polls_list = 2131296822;
		public static int polls_text_view_no_polls = 2131296823;
		public static int primary = 2131296828;
		public static int progressbar_meeting_room = 2131296831;
		public static int progressbar_rtk_controlbar_button = 2131296832;
		public static int renderTagTextView = 2131296836;
		public static int rlAudio = 2131296843;
		public static int rlBreakoutRooms = 2131296844;
		public static int rlCancel = 2131296845;
		public static int rlChat = 2131296846;
		public static int rlChatActionsCancel = 2131296847;
		public static int rlChatDelete = 2131296848;
		public static int rlChatEdit = 2131296849;
		public static int rlChatPin = 2131296850;
		public static int rlCustomRenderer = 2131296851;
		public static int rlHostContainer = 2131296852;
		public static int rlKick = 2131296853;
		public static int rlMeetingOptions = 2131296854;
		public static int rlMuteAll = 2131296855;
		public static int rlParticipant = 2131296856;
		public static int rlParticipantContainer = 2131296857;
		public static int rlPin = 2131296858;
		public static int rlPlugins = 2131296859;
		public static int rlPoll = 2131296860;
		public static int rlRecording = 2131296861;
		public static int rlScreenShare = 2131296862;
		public static int rlSettings = 2131296863;
		public static int rlStageAddRemove = 2131296864;
		public static int rlTopBar = 2131296865;
		public static int rlTranscripts = 2131296866;
		public static int rlVideo = 2131296867;
		public static int rooView = 2131296868;
		public static int rootview_meeting = 2131296869;
		public static int rtkLabelView = 2131296872;
		public static int rtk_ds_label = 2131296873;
		public static int rtkavatarview_rtk_participant_tile = 2131296874;
		public static int rtkbutton_join_webinar_stage_confirmation_cancel = 2131296875;
		public static int rtkbutton_join_webinar_stage_confirmation_confirm = 2131296876;
		public static int rtkcameratoggle_join_webinar_stage_confirmation = 2131296877;
		public static int rtkcameratoggle_rtk_livestream_controlbar = 2131296878;
		public static int rtkcameratoggle_rtk_meeting_controlbar = 2131296879;
		public static int rtkcameratoggle_rtk_webinar_controlbar = 2131296880;
		public static int rtkcameratoggle_setup_screen = 2131296881;
		public static int rtkclockview_rtk_header = 2131296882;
		public static int rtkgridpaginatorview_rtk_header = 2131296883;
		public static int rtkgridview_webinar_screen = 2131296884;
		public static int rtkimagebutton_chat_file_message_download = 2131296885;
		public static int rtkjoinbutton_setup_screen = 2131296886;
		public static int rtkjoinstage_rtk_livestream_controlbar = 2131296887;
		public static int rtklabelatom_chat_file_message_file_details = 2131296888;
		public static int rtklabelatom_chat_file_message_file_name = 2131296889;
		public static int rtklabelatom_chat_file_message_sender_name = 2131296890;
		public static int rtklabelatom_chat_file_message_time = 2131296891;
		public static int rtklabelatom_setup_self_name = 2131296892;
		public static int rtkleavebutton_rtk_livestream_controlbar = 2131296893;
		public static int rtkleavebutton_rtk_meeting_controlbar = 2131296894;
		public static int rtkleavebutton_rtk_webinar_controlbar = 2131296895;
		public static int rtklivestreamindicator_rtk_header = 2131296896;
		public static int rtklivestreamtoggle_rtk_livestream_controlbar = 2131296897;
		public static int rtkmeetingcontrolbarview_meeting_screen = 2131296898;
		public static int rtkmeetingheaderview_meeting_screen = 2131296899;
		public static int rtkmeetingheaderview_webinar_screen = 2131296900;
		public static int rtkmeetingtitletextview_rtk_header = 2131296901;
		public static int rtkmictoggle_join_webinar_stage_confirmation = 2131296902;
		public static int rtkmictoggle_rtk_livestream_controlbar = 2131296903;
		public static int rtkmictoggle_rtk_meeting_controlbar = 2131296904;
		public static int rtkmictoggle_rtk_webinar_controlbar = 2131296905;
		public static int rtkmictoggle_setup_screen = 2131296906;
		public static int rtkmoretoggle_rtk_livestream_controlbar = 2131296907;
		public static int rtkmoretoggle_rtk_meeting_controlbar = 2131296908;
		public static int rtkmoretoggle_rtk_webinar_controlbar = 2131296909;
		public static int rtknametagview_rtk_participant_tile = 2131296910;
		public static int rtkparticipantcountview_rtk_header = 2131296911;
		public static int rtkparticipanttileview_join_webinar_stage_confirmation_preview = 2131296912;
		public static int rtkparticipanttileview_settings_screen = 2131296913;
		public static int rtkparticipanttileview_setup_screen = 2131296914;
		public static int rtkrecordingindicator_rtk_header = 2131296915;
		public static int rtkwebinarcontrolbarview_webinar_screen = 2131296916;
		public static int rtkwebinarstagetoggle_rtk_webinar_controlbar = 2131296917;
		public static int rvParticipantView = 2131296918;
		public static int rvParticipants = 2131296919;
		public static int rvPeers = 2131296920;
		public static int rvPeersHorizontal = 2131296921;
		public static int rvRooms = 2131296922;
		public static int secondary = 2131296957;
		public static int selectAllRow = 2131296958;
		public static int selectAllSeparator = 2131296959;
		public static int selfVideoRenderer = 2131296963;
		public static int settingsButton = 2131296964;
		public static int space_cameratoggle_right_livestream_controlbar = 2131296980;
		public static int space_cameratoggle_right_webinar_controlbar = 2131296981;
		public static int space_joinstage_right_livestream_controlbar = 2131296982;
		public static int space_livestreamtoggle_right_livestream_controlbar = 2131296983;
		public static int space_mictoggle_right_livestream_controlbar = 2131296984;
		public static int space_mictoggle_right_webinar_controlbar = 2131296985;
		public static int space_moretoggle_right_livestream_controlbar = 2131296986;
		public static int space_moretoggle_right_webinar_controlbar = 2131296987;
		public static int space_rtk_controlbar_button_icon = 2131296988;
		public static int space_rtk_header_recording_paginator = 2131296989;
		public static int space_webinarstagetoggle_right_webinar_controlbar = 2131296990;
		public static int spacerLeft = 2131296992;
		public static int spinner = 2131296994;
		public static int spinnerLayout = 2131296995;
		public static int ssLabel = 2131297005;
		public static int start = 2131297007;
		public static int syncToggle = 2131297018;
		public static int textInputEditText = 2131297038;
		public static int textview_join_webinar_stage_confirmation_message = 2131297052;
		public static int textview_join_webinar_stage_confirmation_title = 2131297053;
		public static int textview_rtk_avatar_name_initials = 2131297054;
		public static int textview_rtk_controlbar_button_label = 2131297055;
		public static int textview_rtk_nametag_name = 2131297056;
		public static int textview_rtk_recording_indicator = 2131297057;
		public static int textview_rtkgrid_empty_stage_message = 2131297058;
		public static int textview_rtkgrid_empty_stage_title = 2131297059;
		public static int topCenter = 2131297066;
		public static int topLeft = 2131297067;
		public static int topRight = 2131297069;
		public static int transcript_item_speaker_name = 2131297071;
		public static int transcript_item_text = 2131297072;
		public static int transcript_item_time = 2131297073;
		public static int transcripts_empty_view = 2131297074;
		public static int transcripts_recycler_view = 2131297075;
		public static int transcripts_search = 2131297076;
		public static int tvAddRemoveFromStage = 2131297085;
		public static int tvBreakoutTitle = 2131297086;
		public static int tvChatActionsCancel = 2131297087;
		public static int tvChatActionsTitle = 2131297088;
		public static int tvChatDelete = 2131297089;
		public static int tvChatEdit = 2131297090;
		public static int tvChatPin = 2131297091;
		public static int tvCount = 2131297092;
		public static int tvDistributionHint = 2131297093;
		public static int tvEmptyState = 2131297094;
		public static int tvErrorMessage = 2131297095;
		public static int tvFooterCount = 2131297096;
		public static int tvInitials = 2131297097;
		public static int tvJoinedLabel = 2131297098;
		public static int tvJoiningBreakoutText = 2131297099;
		public static int tvKick = 2131297100;
		public static int tvLabel = 2131297101;
		public static int tvLive = 2131297102;
		public static int tvMuteAllAudio = 2131297103;
		public static int tvName = 2131297104;
		public static int tvPages = 2131297105;
		public static int tvParticipantCount = 2131297106;
		public static int tvParticipantName = 2131297107;
		public static int tvPickerSubtitle = 2131297108;
		public static int tvPickerTitle = 2131297109;
		public static int tvPin = 2131297110;
		public static int tvRecording = 2131297111;
		public static int tvRejected = 2131297112;
		public static int tvRoomCount = 2131297113;
		public static int tvRoomSuffix = 2131297114;
		public static int tvRoomsHeader = 2131297115;
		public static int tvSectionHeader = 2131297116;
		public static int tvSelectedCount = 2131297117;
		public static int tvSelfInitials = 2131297118;
		public static int tvTopBar = 2131297119;
		public static int tvYouBadge = 2131297120;
		public static int view1 = 2131297129;
		public static int view2 = 2131297130;
		public static int view3 = 2131297131;
		public static int view4 = 2131297132;
		public static int view5 = 2131297133;
		public static int view6 = 2131297134;
		public static int viewChatActionsTitleDivider = 2131297135;
		public static int viewChatDeleteDivider = 2131297136;
		public static int viewChatEditDivider = 2131297137;
		public static int viewChatPinDivider = 2131297138;
		public static int viewFlipper = 2131297139;
	}

	public static final class layout {

		private layout() {
		}

		public static int activity_meeting_room = 2131492892;
		public static int activity_rtk_image_viewer = 2131492893;
		public static int bottom_sheet_breakout_assign_picker = 2131492894;
		public static int bottom_sheet_breakout_rooms = 2131492895;
		public static int bottom_sheet_chat = 2131492896;
		public static int bottom_sheet_chat_message_actions = 2131492897;
		public static int bottom_sheet_create_poll = 2131492898;
		public static int bottom_sheet_plugins = 2131492899;
		public static int bottom_sheet_polls = 2131492900;
		public static int bottom_sheet_transcripts = 2131492901;
		public static int dialog_leave_call = 2131492920;
		public static int dialog_rtk_join_webinar_stage_confirmation = 2131492921;
		public static int fragment_participant_host_controls = 2131492922;
		public static int fragment_participant_list = 2131492923;
		public static int fragment_participantselector_list = 2131492924;
		public static int fragment_rtk_chat = 2131492925;
		public static int fragment_rtk_group_call = 2131492926;
		public static int fragment_rtk_livestream = 2131492927;
		public static int fragment_rtk_polls = 2131492928;
		public static int fragment_rtk_settings = 2131492929;
		public static int fragment_rtk_transcripts = 2131492930;
		public static int fragment_rtk_webinar = 2131492931;
		public static int fragment_settings = 2131492932;
		public static int fragment_setup = 2131492933;
		public static int full_screen_error = 2131492934;
		public static int full_screen_loader = 2131492935;
		public static int grid_paginator = 2131492936;
		public static int item_breakout_participant_chip = 2131492939;
		public static int item_breakout_participant_section_header = 2131492940;
		public static int item_breakout_participant_selectable = 2131492941;
		public static int item_breakout_room_card = 2131492942;
		public static int item_create_poll_option = 2131492943;
		public static int list_everyone_item = 2131492944;
		public static int list_item_chat_file_message = 2131492945;
		public static int list_item_chat_image_message = 2131492946;
		public static int list_item_chat_text_message = 2131492947;
		public static int list_item_plugin = 2131492948;
		public static int list_item_poll = 2131492949;
		public static int list_item_poll_option = 2131492950;
		public static int list_item_transcript = 2131492951;
		public static int list_participant_item = 2131492952;
		public static int list_participant_search_box = 2131492953;
		public static int livestream_indicator = 2131492954;
		public static int livestream_viewer = 2131492955;
		public static int meeting_option = 2131492975;
		public static int participant_item = 2131493014;
		public static int participant_label_item = 2131493015;
		public static int participant_search_box = 2131493016;
		public static int participant_waitlisted_item = 2131493017;
		public static int plank_participant_accept_all = 2131493018;
		public static int plank_participant_deny_all = 2131493019;
		public static int rtk_device_selector = 2131493020;
		public static int rtk_spinner_item = 2131493021;
		public static int view_breakout_participant_config = 2131493026;
		public static int view_breakout_room_config = 2131493027;
		public static int view_chat_pinned_banner = 2131493028;
		public static int view_chat_pinned_banner_item = 2131493029;
		public static int view_grid_2 = 2131493030;
		public static int view_render_tag = 2131493031;
		public static int view_rtk_avatar = 2131493032;
		public static int view_rtk_controlbar_button = 2131493033;
		public static int view_rtk_livestream_controlbar = 2131493034;
		public static int view_rtk_livestream_header = 2131493035;
		public static int view_rtk_meeting_controlbar = 2131493036;
		public static int view_rtk_meeting_header = 2131493037;
		public static int view_rtk_nametag = 2131493038;
		public static int view_rtk_participant_tile = 2131493039;
		public static int view_rtk_recording_indicator = 2131493040;
		public static int view_rtk_webinar_controlbar = 2131493041;
		public static int view_screen_header = 2131493042;
		public static int view_video_peer = 2131493044;
	}

	public static final class mipmap {

		private mipmap() {
		}

		public static int ic_launcher = 2131623936;
		public static int ic_launcher_foreground = 2131623937;
		public static int ic_launcher_round = 2131623938;
	}

	public static final class string {

		private string() {
		}

		public static int hello_blank_fragment = 2131820628;
		public static int rtk_audio_device_selector_label = 2131820804;
		public static int rtk_breakout_add_room = 2131820805;
		public static int rtk_breakout_all_assigned = 2131820806;
		public static int rtk_breakout_already_in_other_rooms = 2131820807;
		public static int rtk_breakout_assign = 2131820808;
		public static int rtk_breakout_assign_here = 2131820809;
		public static int rtk_breakout_assign_participants = 2131820810;
		public static int rtk_breakout_back_message = 2131820811;
		public static int rtk_breakout_back_positive = 2131820812;
		public static int rtk_breakout_back_title = 2131820813;
		public static int rtk_breakout_cd_back = 2131820814;
		public static int rtk_breakout_cd_close = 2131820815;
		public static int rtk_breakout_cd_decrease_rooms = 2131820816;
		public static int rtk_breakout_cd_increase_rooms = 2131820817;
		public static int rtk_breakout_close_button = 2131820818;
		public static int rtk_breakout_close_error = 2131820819;
		public static int rtk_breakout_confirm_close_message = 2131820820;
		public static int rtk_breakout_confirm_close_title = 2131820821;
		public static int rtk_breakout_confirm_no = 2131820822;
		public static int rtk_breakout_confirm_start_message = 2131820823;
		public static int rtk_breakout_confirm_start_title = 2131820824;
		public static int rtk_breakout_confirm_yes = 2131820825;
		public static int rtk_breakout_create_button = 2131820826;
		public static int rtk_breakout_create_title = 2131820827;
		public static int rtk_breakout_deselect = 2131820828;
		public static int rtk_breakout_discard_button = 2131820829;
		public static int rtk_breakout_distribution_hint = 2131820830;
		public static int rtk_breakout_go_back_main_room = 2131820831;
		public static int rtk_breakout_join = 2131820832;
		public static int rtk_breakout_joined = 2131820833;
		public static int rtk_breakout_joining_main_room = 2131820834;
		public static int rtk_breakout_joining_room = 2131820835;
		public static int rtk_breakout_live_badge = 2131820836;
		public static int rtk_breakout_main_room = 2131820837;
		public static int rtk_breakout_no_assignable_participants = 2131820838;
		public static int rtk_breakout_no_participants = 2131820839;
		public static int rtk_breakout_num_rooms = 2131820840;
		public static int rtk_breakout_participant_count = 2131820841;
		public static int rtk_breakout_rooms_count = 2131820842;
		public static int rtk_breakout_search_hint = 2131820843;
		public static int rtk_breakout_select_all = 2131820844;
		public static int rtk_breakout_selected_count = 2131820845;
		public static int rtk_breakout_shuffle = 2131820846;
		public static int rtk_breakout_start_button = 2131820847;
		public static int rtk_breakout_sync_error = 2131820848;
		public static int rtk_breakout_title = 2131820849;
		public static int rtk_breakout_unassign_all = 2131820850;
		public static int rtk_breakout_update_button = 2131820851;
		public static int rtk_deny_all_label = 2131820852;
		public static int rtk_label_mic_disabled = 2131820853;
		public static int rtk_label_mic_enabled = 2131820854;
		public static int rtk_label_no_polls = 2131820855;
		public static int rtk_label_video_disabled = 2131820856;
		public static int rtk_label_video_enabled = 2131820857;
		public static int rtk_sync_button_label = 2131820858;
		public static int rtk_video_device_selector_label = 2131820859;
		public static int rtkcameratogglebutton_off_state_label = 2131820860;
		public static int rtkcameratogglebutton_on_state_label = 2131820861;
		public static int rtkcat_action_cancel = 2131820862;
		public static int rtkcat_action_delete = 2131820863;
		public static int rtkcat_action_edit = 2131820864;
		public static int rtkcat_action_pin = 2131820865;
		public static int rtkcat_action_unpin = 2131820866;
		public static int rtkcat_actions_title = 2131820867;
		public static int rtkcat_banner_pinned_count = 2131820868;
		public static int rtkcat_banner_pinned_label = 2131820869;
		public static int rtkcat_cd_action_cancel = 2131820870;
		public static int rtkcat_cd_action_delete = 2131820871;
		public static int rtkcat_cd_action_edit = 2131820872;
		public static int rtkcat_cd_action_pin = 2131820873;
		public static int rtkcat_cd_action_unpin = 2131820874;
		public static int rtkcat_cd_pinned_banner_toggle = 2131820875;
		public static int rtkcat_cd_pinned_message_scroll = 2131820876;
		public static int rtkcat_delete_dialog_confirm = 2131820877;
		public static int rtkcat_delete_dialog_message = 2131820878;
		public static int rtkcat_delete_dialog_title = 2131820879;
		public static int rtkcat_edit_dialog_confirm = 2131820880;
		public static int rtkcat_edit_dialog_hint = 2131820881;
		public static int rtkcat_edit_dialog_title = 2131820882;
		public static int rtkcat_error_delete = 2131820883;
		public static int rtkcat_error_edit = 2131820884;
		public static int rtkcat_error_edit_blank = 2131820885;
		public static int rtkcat_error_pin = 2131820886;
		public static int rtkcat_error_unpin = 2131820887;
		public static int rtkcat_label_edited = 2131820888;
		public static int rtkcat_transcripts_empty = 2131820889;
		public static int rtkcat_transcripts_menu_label = 2131820890;
		public static int rtkcat_transcripts_search_hint = 2131820891;
		public static int rtkcat_transcripts_title = 2131820892;
		public static int rtkgrid_empty_stage_message = 2131820893;
		public static int rtkgrid_empty_stage_title_for_presenter = 2131820894;
		public static int rtkgrid_empty_stage_title_for_viewer = 2131820895;
		public static int rtkhostcontrols_option_invite_to_stage = 2131820896;
		public static int rtkhostcontrols_option_remove_from_stage = 2131820897;
		public static int rtkjoinbutton_label = 2131820898;
		public static int rtkjoinbutton_label_joining = 2131820899;
		public static int rtkjoinwebinarstageconfirmation_cancel_button_label = 2131820900;
		public static int rtkjoinwebinarstageconfirmation_confirm_button_label = 2131820901;
		public static int rtkjoinwebinarstageconfirmation_confirm_button_progress_label = 2131820902;
		public static int rtkjoinwebinarstageconfirmation_message = 2131820903;
		public static int rtkjoinwebinarstageconfirmation_title = 2131820904;
		public static int rtkleavebutton_label = 2131820905;
		public static int rtklivestreambutton_on_state_label = 2131820906;
		public static int rtkmictogglebutton_off_state_label = 2131820907;
		public static int rtkmictogglebutton_on_state_label = 2131820908;
		public static int rtkmoretogglebutton_label = 2131820909;
		public static int rtknametagview_screenshare_participant_name = 2131820910;
		public static int rtknametagview_self_participant_name = 2131820911;
		public static int rtkparticipantcountview_label = 2131820912;
		public static int rtkparticipantcountview_label_plural = 2131820913;
		public static int rtkwebinarstagetogglebutton_allowed_to_join_label = 2131820914;
		public static int rtkwebinarstagetogglebutton_can_request_to_join_label = 2131820915;
		public static int rtkwebinarstagetogglebutton_cancelling_join_request_label = 2131820916;
		public static int rtkwebinarstagetogglebutton_joining_stage_label = 2131820917;
		public static int rtkwebinarstagetogglebutton_leaving_stage_label = 2131820918;
		public static int rtkwebinarstagetogglebutton_on_stage_label = 2131820919;
		public static int rtkwebinarstagetogglebutton_requested_to_join_label = 2131820920;
		public static int rtkwebinarstagetogglebutton_requesting_to_join_label = 2131820921;
	}

	public static final class style {

		private style() {
		}

		public static int AppBottomSheetDialogTheme = 2131886089;
		public static int AppModalStyle = 2131886090;
		public static int DialogTheme = 2131886366;
		public static int ShapeAppearance_Chat_ImageView = 2131886422;
		public static int ShapeAppearance_Plugin_Icon_ImageView = 2131886457;
	}

	public static final class styleable {

		private styleable() {
		}

		public static int[] RtkAvatarView = {
				16842901, 16842904, 2130903945
		};
		public static int RtkAvatarView_android_textColor = 1;
		public static int RtkAvatarView_android_textSize = 0;
		public static int RtkAvatarView_rtk_av_backgroundColor = 2;
		public static int[] RtkButton = {
				16842904, 16842964, 2130903946
		};
		public static int RtkButton_android_background = 1;
		public static int RtkButton_android_textColor = 0;
		public static int RtkButton_rtk_btn_variant = 2;
		public static int[] RtkClockView = {
				16842904, 16842964
		};
		public static int RtkClockView_android_background = 1;
		public static int RtkClockView_android_textColor = 0;
		public static int[] RtkControlBarButton = {
				16842901, 16842904, 16842964, 16843087, 2130903947,
				2130903948, 2130903949, 2130903950, 2130903951
		};
		public static int RtkControlBarButton_android_background = 2;
		public static int RtkControlBarButton_android_text = 3;
		public static int RtkControlBarButton_android_textColor = 1;
		public static int RtkControlBarButton_android_textSize = 0;
		public static int RtkControlBarButton_rtk_cbb_icon = 4;
		public static int RtkControlBarButton_rtk_cbb_iconPadding = 5;
		public static int RtkControlBarButton_rtk_cbb_iconSize = 6;
		public static int RtkControlBarButton_rtk_cbb_showText = 7;
		public static int RtkControlBarButton_rtk_cbb_variant = 8;
		public static int[] RtkControlBarView = {
				16842964
		};
		public static int RtkControlBarView_android_background = 0;
		public static int[] RtkDeviceSelector = {
				2130903952
		};
		public static int RtkDeviceSelector_rtk_ds_label = 0;
		public static int[] RtkHeaderView = {
				16842964
		};
		public static int RtkHeaderView_android_background = 0;
		public static int[] RtkMeetingTitleView = {
				16842903, 16842904, 16842964
		};
		public static int RtkMeetingTitleView_android_background = 2;
		public static int RtkMeetingTitleView_android_textColor = 1;
		public static int RtkMeetingTitleView_android_textStyle = 0;
		public static int[] RtkNameTagView = {
				16842904, 16842964, 2130903953, 2130903954
		};
		public static int RtkNameTagView_android_background = 1;
		public static int RtkNameTagView_android_textColor = 0;
		public static int RtkNameTagView_rtk_ntv_audioVisualizerPosition = 2;
		public static int RtkNameTagView_rtk_ntv_maxLength = 3;
		public static int[] RtkParticipantCountView = {
				16842904, 16842964
		};
		public static int RtkParticipantCountView_android_background = 1;
		public static int RtkParticipantCountView_android_textColor = 0;
		public static int[] RtkParticipantTileView = {
				2130903182, 2130903183, 2130903955
		};
		public static int RtkParticipantTileView_cardBackgroundColor = 0;
		public static int RtkParticipantTileView_cardCornerRadius = 1;
		public static int RtkParticipantTileView_rtk_ptv_nameTagPosition = 2;
		public static int[] WifiSignalStrengthView = {
				2130903108, 2130903110, 2130903479, 2130903480, 2130904254
		};
		public static int WifiSignalStrengthView_autoUpdating = 0;
		public static int WifiSignalStrengthView_backgroundColor = 1;
		public static int WifiSignalStrengthView_fill = 2;
		public static int WifiSignalStrengthView_fillColor = 3;
		public static int WifiSignalStrengthView_wifiOff = 4;
	}
}

package co.alrorex.uledai;

/**
 * Resource-ID class R. The nested styleable, style and string classes give
 * the integer IDs for custom view attributes, themes and string resources.
 */
public final class R {
	public static final class styleable {
		public static final int[] wheel = { 0x7f010002, 0x7f010014, 0x7f010015,
				0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019 };

		/**
		 * <p>
		 * This symbol is the offset where the {@link #wheel_textSize}
		 * attribute's value can be found in the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:textSize
		 */
		public static final int wheel_textSize = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #wheel_lineSplitHeight} attribute's value can be
		 * found in the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:lineSplitHeight
		 */
		public static final int wheel_lineSplitHeight = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #wheel_textColorFirst} attribute's value can be found
		 * in the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:textColorFirst
		 */
		public static final int wheel_textColorFirst = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #wheel_textColorSecond} attribute's value can be
		 * found in the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:textColorSecond
		 */
		public static final int wheel_textColorSecond = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #wheel_textColorThird} attribute's value can be found
		 * in the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:textColorThird
		 */
		public static final int wheel_textColorThird = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #wheel_splitLineColor} attribute's value can be found
		 * in the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:splitLineColor
		 */
		public static final int wheel_splitLineColor = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #wheel_textGravity} attribute's value can be found in
		 * the {@link #wheel} array.
		 * 
		 * @attr name co.alrorex.uledai:textGravity
		 */
		public static final int wheel_textGravity = 6;
		public static final int[] alrorex = { 0x7f010003, 0x7f010004, 0x7f010005,
				0x7f010006 };
		/**
		 * <p>
		 * This symbol is the offset where the {@link #alrorex_text}
		 * attribute's value can be found in the {@link #alrorex} array.
		 * 
		 * @attr name co.alrorex.uledai:text
		 */
		public static final int alrorex_text = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #alrorex_middleSrc} attribute's value can be found in
		 * the {@link #alrorex} array.
		 * 
		 * @attr name co.alrorex.uledai:middleSrc
		 */
		public static final int alrorex_middleSrc = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #alrorex_rightLowerSrc} attribute's value can be found
		 * in the {@link #alrorex} array.
		 * 
		 * @attr name co.alrorex.uledai:rightLowerSrc
		 */
		public static final int alrorex_rightLowerSrc = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #alrorex_image} attribute's value can be found in the
		 * {@link #alrorex} array.
		 * 
		 * @attr name co.alrorex.uledai:image
		 */
		public static final int alrorex_image = 3;
		/**
		 * 自定义环形进度条属性声明
		 */
		public static final int[] RoundProgressBar = { 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #RoundProgressBar_arcColor} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name co.alrorex.uledai:arcColor
		 */
		public static final int RoundProgressBar_arcColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #RoundProgressBar_arcWidth} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name co.alrorex.uledai:arcWidth
		 */
		public static final int RoundProgressBar_arcWidth = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #RoundProgressBar_circleColor} attribute's value can
		 * be found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name co.alrorex.uledai:circleColor
		 */
		public static final int RoundProgressBar_circleColor = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #RoundProgressBar_circleWidth} attribute's value can
		 * be found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name co.alrorex.uledai:circleWidth
		 */
		public static final int RoundProgressBar_circleWidth = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #RoundProgressBar_max} attribute's value can be found
		 * in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name co.alrorex.uledai:max
		 */
		public static final int RoundProgressBar_max = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #RoundProgressBar_style} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name co.alrorex.uledai:style
		 */
		public static final int RoundProgressBar_style = 5;
		/**
		 * Attributes that can be used with a CameraBridgeViewBase.
		 * <p>
		 * Includes the following attributes:
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #CameraBridgeViewBase_camera_id co.alrorex.uledai:camera_id}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #CameraBridgeViewBase_show_fps co.alrorex.uledai:show_fps}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #CameraBridgeViewBase_camera_id
		 * @see #CameraBridgeViewBase_show_fps
		 */
		public static final int[] CameraBridgeViewBase = { 0x7f010000,
				0x7f010001 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #CameraBridgeViewBase_camera_id} attribute's value
		 * can be found in the {@link #CameraBridgeViewBase} array.
		 * 
		 * @attr name co.alrorex.uledai:camera_id
		 */
		public static final int CameraBridgeViewBase_camera_id = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #CameraBridgeViewBase_show_fps} attribute's value
		 * can be found in the {@link #CameraBridgeViewBase} array.
		 * 
		 * @attr name co.alrorex.uledai:show_fps
		 */
		public static final int CameraBridgeViewBase_show_fps = 0;
		public static final int[] TextEditText = { 0x7f010013 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #TextEditText_fixed_text} attribute's value can be
		 * found in the {@link #TextEditText} array.
		 * 
		 * @attr name co.alrorex.uledai:fixed_text
		 */
		public static final int TextEditText_fixed_text = 0;

		public static final int[] viewFinderView = new int[] { 0x7f01000d,
				0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012 };
		public static final int viewFinderView_unmask_width = 0;
		public static final int viewFinderView_unmask_height = 1;
		public static final int viewFinderView_focus_width = 2;
		public static final int viewFinderView_focus_height = 3;
		public static final int viewFinderView_focus_offsetX = 4;
		public static final int viewFinderView_focus_offsetY = 5;
	};
	
    public static final class style {
		public static final int AppBaseTheme = 0x7f0b0008;
		public static final int AppTheme = 0x7f0b0009;
		public static final int Theme_UMDefault = 0x7f0b001a;
		public static final int Theme_UMDialog = 0x7f0b0019;
		public static final int Translucent_NoTitle = 0x7f0b000c;
		public static final int WEToast = 0x7f0b0010;
		public static final int calcultorAnimation = 0x7f0b000b;
		public static final int help_dialog = 0x7f0b000d;
		public static final int kc_psr_MyDialog = 0x7f0b0006;
		public static final int kc_psr_Text1 = 0x7f0b0001;
		public static final int kc_psr_Text2 = 0x7f0b0002;
		public static final int kc_psr_Text3 = 0x7f0b0003;
		public static final int kc_psr_TextBottom1 = 0x7f0b0004;
		public static final int kc_psr_TextBottom2 = 0x7f0b0005;
		public static final int kc_psr_TextLogo = 0x7f0b0000;
		public static final int kc_psr_myDialogAnimation = 0x7f0b0007;
		public static final int popupAnimation = 0x7f0b000a;
		public static final int popwindow_delete_btn_anim_style = 0x7f0b000e;
		public static final int timepicker_popupAnimation = 0x7f0b000f;
		public static final int umeng_socialize_action_bar_item_im = 0x7f0b0012;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0b0013;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0b0011;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0b0017;
		public static final int umeng_socialize_dialog_animations = 0x7f0b0016;
		public static final int umeng_socialize_divider = 0x7f0b001b;
		public static final int umeng_socialize_edit_padding = 0x7f0b001d;
		public static final int umeng_socialize_list_item = 0x7f0b001c;
		public static final int umeng_socialize_popup_dialog = 0x7f0b0015;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f0b0014;
		public static final int umeng_socialize_shareboard_animation = 0x7f0b0018;
	};
    public static final class string {
		public static final int Helper_dialog_message_NegativeButton = 0x7f0801fa;
		public static final int Helper_dialog_message_PositiveButton = 0x7f0801f9;
		public static final int Helper_dialog_message_login_first = 0x7f0801f8;
		public static final int Helper_progress_dialog_message = 0x7f0801fb;
		public static final int Look_carefully = 0x7f0801af;
		public static final int UMAppUpdate = 0x7f080378;
		public static final int UMBreak_Network = 0x7f080370;
		public static final int UMDialog_InstallAPK = 0x7f08037c;
		public static final int UMGprsCondition = 0x7f080376;
		public static final int UMIgnore = 0x7f08037a;
		public static final int UMNewVersion = 0x7f080372;
		public static final int UMNotNow = 0x7f080379;
		public static final int UMTargetSize = 0x7f080375;
		public static final int UMToast_IsUpdating = 0x7f08037b;
		public static final int UMUpdateCheck = 0x7f08037d;
		public static final int UMUpdateContent = 0x7f080373;
		public static final int UMUpdateNow = 0x7f080377;
		public static final int UMUpdateSize = 0x7f080374;
		public static final int UMUpdateTitle = 0x7f080371;
		public static final int account_balance = 0x7f0801ef;
		public static final int account_introduceRewards = 0x7f0801f0;
		public static final int action_exit = 0x7f080255;
		public static final int action_finish = 0x7f080263;
		public static final int action_next = 0x7f080262;
		public static final int action_restart = 0x7f080264;
		public static final int action_settings = 0x7f08003c;
		public static final int add_bankcard_bank_card_id = 0x7f080320;
		public static final int add_bankcard_bank_card_id_hint = 0x7f080321;
		public static final int add_bankcard_warning = 0x7f08031f;
		public static final int add_bankcard_work_tel = 0x7f080323;
		public static final int add_bankcard_work_time = 0x7f080322;
		public static final int add_contact_error_message = 0x7f080018;
		public static final int add_fifty_award = 0x7f0801ed;
		public static final int addordelete = 0x7f0802fc;
		public static final int alertDialog_liaison_remove_info = 0x7f0801e0;
		public static final int alertDialog_logout_confirm_info = 0x7f0801df;
		public static final int alertDialog_popup_cancel = 0x7f0801dc;
		public static final int alertDialog_popup_logout = 0x7f0801de;
		public static final int alertDialog_popup_remove = 0x7f0801dd;
		public static final int app_name = 0x7f08000e;
		public static final int app_product = 0x7f080000;
		public static final int application_cash_balance = 0x7f080123;
		public static final int application_coupon_balance = 0x7f080124;
		public static final int application_coupon_detail_my = 0x7f080134;
		public static final int application_coupon_detail_type = 0x7f080125;
		public static final int application_coupon_detail_type_my = 0x7f080133;
		public static final int application_fast_mode_plan = 0x7f08006d;
		public static final int application_fast_mode_tip = 0x7f08006e;
		public static final int application_go_loan = 0x7f08006a;
		public static final int application_go_pay = 0x7f08006b;
		public static final int application_loan_now = 0x7f08006c;
		public static final int application_message = 0x7f080095;
		public static final int application_notify = 0x7f080074;
		public static final int application_notifyy = 0x7f080075;
		public static final int application_process_Borrowing_Time_limit = 0x7f0800cd;
		public static final int application_process_Borrowing_amount = 0x7f0800cc;
		public static final int application_process_Monthly_payments = 0x7f0800ce;
		public static final int application_process_With_address = 0x7f080084;
		public static final int application_process_add_card = 0x7f080129;
		public static final int application_process_addcontact = 0x7f0800a4;
		public static final int application_process_addcontact_desc = 0x7f0800a6;
		public static final int application_process_addcontact_ensure = 0x7f080010;
		public static final int application_process_addcontact_tips = 0x7f0800a3;
		public static final int application_process_addcontact_toast = 0x7f0800a7;
		public static final int application_process_address = 0x7f080082;
		public static final int application_process_address_detail = 0x7f08007b;
		public static final int application_process_adress = 0x7f0800ab;
		public static final int application_process_album_image = 0x7f08012f;
		public static final int application_process_apply_loan = 0x7f08006f;
		public static final int application_process_apply_loan_fail = 0x7f080070;
		public static final int application_process_apply_loan_fast = 0x7f080093;
		public static final int application_process_apply_loan_ok = 0x7f080092;
		public static final int application_process_apply_sure = 0x7f080071;
		public static final int application_process_banche_line = 0x7f080132;
		public static final int application_process_borrowing_amount = 0x7f0800ef;
		public static final int application_process_cancel = 0x7f0800ad;
		public static final int application_process_cash = 0x7f0800f0;
		public static final int application_process_change_card = 0x7f08012a;
		public static final int application_process_change_card_city = 0x7f08012b;
		public static final int application_process_change_image = 0x7f080131;
		public static final int application_process_check = 0x7f08008f;
		public static final int application_process_choosecontact = 0x7f0800a5;
		public static final int application_process_city = 0x7f080083;
		public static final int application_process_company = 0x7f0800a9;
		public static final int application_process_contact_information = 0x7f08007f;
		public static final int application_process_coupons_details = 0x7f080122;
		public static final int application_process_current_residential_address = 0x7f0800a2;
		public static final int application_process_defailt_image = 0x7f080130;
		public static final int application_process_department = 0x7f080099;
		public static final int application_process_detailed_address = 0x7f08009d;
		public static final int application_process_details_Record = 0x7f0800dd;
		public static final int application_process_details_commit = 0x7f0800e3;
		public static final int application_process_details_contacts = 0x7f0800e2;
		public static final int application_process_details_dormitory = 0x7f0800e0;
		public static final int application_process_details_educational_information = 0x7f0800da;
		public static final int application_process_details_identification_paper = 0x7f0800d9;
		public static final int application_process_details_in_school_time = 0x7f0800df;
		public static final int application_process_details_occupational_identity = 0x7f0800d6;
		public static final int application_process_details_place_of_abode = 0x7f0800d7;
		public static final int application_process_details_place_of_home = 0x7f0800d8;
		public static final int application_process_details_school = 0x7f0800dc;
		public static final int application_process_details_specialty = 0x7f0800de;
		public static final int application_process_details_student_license = 0x7f0800e1;
		public static final int application_process_details_uncommit = 0x7f0800e4;
		public static final int application_process_details_useridcard = 0x7f0800d5;
		public static final int application_process_details_username = 0x7f0800d4;
		public static final int application_process_disclose_information = 0x7f08012d;
		public static final int application_process_dormitory_address = 0x7f0800a1;
		public static final int application_process_education = 0x7f08009a;
		public static final int application_process_education_info_quit = 0x7f0800d1;
		public static final int application_process_email = 0x7f080081;
		public static final int application_process_enchashment = 0x7f080128;
		public static final int application_process_entrance = 0x7f08009b;
		public static final int application_process_erroqq = 0x7f08008a;
		public static final int application_process_error_pocket_money = 0x7f08008c;
		public static final int application_process_errouseridcard = 0x7f08008b;
		public static final int application_process_errousername = 0x7f080089;
		public static final int application_process_errouserschool = 0x7f0800db;
		public static final int application_process_example_address = 0x7f080085;
		public static final int application_process_failed = 0x7f0800f6;
		public static final int application_process_failed_desc = 0x7f0800f9;
		public static final int application_process_failed_ok = 0x7f0800fa;
		public static final int application_process_fg_bank_card = 0x7f080108;
		public static final int application_process_fg_bank_mount = 0x7f080109;
		public static final int application_process_fg_jiangli = 0x7f080113;
		public static final int application_process_fg_liabilities = 0x7f080103;
		public static final int application_process_fg_loan = 0x7f080111;
		public static final int application_process_fg_loans_sure = 0x7f0800e8;
		public static final int application_process_fg_mention_now1 = 0x7f080114;
		public static final int application_process_fg_my_bank_cards = 0x7f08010e;
		public static final int application_process_fg_my_conncode = 0x7f08010d;
		public static final int application_process_fg_my_jianglijine = 0x7f08010c;
		public static final int application_process_fg_percentage = 0x7f08010b;
		public static final int application_process_fg_person = 0x7f0800fe;
		public static final int application_process_fg_person_data = 0x7f0800fd;
		public static final int application_process_fg_person_title = 0x7f0800fc;
		public static final int application_process_fg_pi = 0x7f0800ff;
		public static final int application_process_fg_pi_account_balance = 0x7f080106;
		public static final int application_process_fg_pi_balance = 0x7f080107;
		public static final int application_process_fg_pi_liabilities = 0x7f080104;
		public static final int application_process_fg_pi_notice = 0x7f080105;
		public static final int application_process_fg_pi_other_card = 0x7f08010f;
		public static final int application_process_fg_pi_personal = 0x7f08010a;
		public static final int application_process_fg_pi_profit = 0x7f080102;
		public static final int application_process_fg_pi_safe = 0x7f080110;
		public static final int application_process_fg_profit = 0x7f080101;
		public static final int application_process_fg_quota = 0x7f080100;
		public static final int application_process_fg_recharge = 0x7f080112;
		public static final int application_process_home_address_in_detail = 0x7f080087;
		public static final int application_process_home_address_in_detail_example = 0x7f080088;
		public static final int application_process_home_address_in_particular = 0x7f08008e;
		public static final int application_process_hp_btn_loan = 0x7f080097;
		public static final int application_process_hp_btn_repay = 0x7f080096;
		public static final int application_process_hp_btn_search = 0x7f080094;
		public static final int application_process_idcard_1 = 0x7f0800b1;
		public static final int application_process_idcard_2 = 0x7f0800b2;
		public static final int application_process_image = 0x7f08012e;
		public static final int application_process_info_error = 0x7f0800d3;
		public static final int application_process_iphone = 0x7f0800ae;
		public static final int application_process_living_proof_1 = 0x7f0800bd;
		public static final int application_process_living_proof_2 = 0x7f0800be;
		public static final int application_process_living_proof_desc = 0x7f0800bf;
		public static final int application_process_loans_time = 0x7f0800f1;
		public static final int application_process_loans_time_limit = 0x7f0800f2;
		public static final int application_process_lv_apply_time = 0x7f08011e;
		public static final int application_process_lv_approval_time = 0x7f08011f;
		public static final int application_process_lv_count = 0x7f080115;
		public static final int application_process_lv_forehead = 0x7f08011c;
		public static final int application_process_lv_forehead_yc = 0x7f08011d;
		public static final int application_process_lv_money = 0x7f080116;
		public static final int application_process_lv_payment_time = 0x7f080119;
		public static final int application_process_lv_reimbursement_means = 0x7f08011b;
		public static final int application_process_lv_the_payment = 0x7f080118;
		public static final int application_process_lv_time = 0x7f08011a;
		public static final int application_process_lv_total_number = 0x7f080117;
		public static final int application_process_may_know = 0x7f0800f5;
		public static final int application_process_mention = 0x7f080127;
		public static final int application_process_money = 0x7f08012c;
		public static final int application_process_monthly_amount = 0x7f0800f4;
		public static final int application_process_monthly_payments = 0x7f0800f3;
		public static final int application_process_myself_cancel = 0x7f0800b6;
		public static final int application_process_myself_commit = 0x7f0800b5;
		public static final int application_process_myself_desc1 = 0x7f0800b3;
		public static final int application_process_myself_desc2 = 0x7f0800b4;
		public static final int application_process_myself_pic = 0x7f0800b0;
		public static final int application_process_next = 0x7f080072;
		public static final int application_process_next_step = 0x7f0800a0;
		public static final int application_process_occupation = 0x7f08007c;
		public static final int application_process_ok = 0x7f080073;
		public static final int application_process_payment_details = 0x7f080121;
		public static final int application_process_personal_contact = 0x7f0800d2;
		public static final int application_process_personal_info = 0x7f0800cf;
		public static final int application_process_personal_info_quit = 0x7f0800d0;
		public static final int application_process_photosuccuse = 0x7f08008d;
		public static final int application_process_pocket_money = 0x7f08007d;
		public static final int application_process_position = 0x7f0800aa;
		public static final int application_process_preserve = 0x7f0800ac;
		public static final int application_process_proof_of_residence = 0x7f080086;
		public static final int application_process_provincecity = 0x7f08009c;
		public static final int application_process_qq = 0x7f08007a;
		public static final int application_process_recharge = 0x7f080126;
		public static final int application_process_relation = 0x7f0800a8;
		public static final int application_process_school = 0x7f080098;
		public static final int application_process_student_id_photos = 0x7f08009e;
		public static final int application_process_student_id_sephotos = 0x7f08009f;
		public static final int application_process_student_idcard_desc = 0x7f0800ba;
		public static final int application_process_student_idcard_desc_2 = 0x7f0800bb;
		public static final int application_process_student_idcard_positive = 0x7f0800b8;
		public static final int application_process_student_idcard_reverse = 0x7f0800b9;
		public static final int application_process_success = 0x7f0800fb;
		public static final int application_process_success_answer = 0x7f080011;
		public static final int application_process_success_answer2 = 0x7f080012;
		public static final int application_process_success_answer3 = 0x7f0800ee;
		public static final int application_process_success_ask = 0x7f0800eb;
		public static final int application_process_success_ask2 = 0x7f0800ec;
		public static final int application_process_success_ask3 = 0x7f0800ed;
		public static final int application_process_take_personal_auth = 0x7f0800ca;
		public static final int application_process_take_personal_auth_desc = 0x7f0800cb;
		public static final int application_process_take_photo = 0x7f0800c0;
		public static final int application_process_take_photo_idcard_desc = 0x7f0800c7;
		public static final int application_process_take_photo_idcard_positive = 0x7f0800c4;
		public static final int application_process_take_photo_idcard_reverse = 0x7f0800c5;
		public static final int application_process_take_photo_living_proof_reverse = 0x7f0800c6;
		public static final int application_process_take_photo_myself_sh = 0x7f0800c3;
		public static final int application_process_take_photo_myself_sh_desc = 0x7f0800c8;
		public static final int application_process_take_photo_std_desc = 0x7f0800c9;
		public static final int application_process_take_photo_std_positive = 0x7f0800c1;
		public static final int application_process_take_photo_std_reverse = 0x7f0800c2;
		public static final int application_process_tel = 0x7f080080;
		public static final int application_process_time = 0x7f080090;
		public static final int application_process_time_no_student = 0x7f080091;
		public static final int application_process_title_living_proof = 0x7f0800bc;
		public static final int application_process_title_myself_pic = 0x7f0800af;
		public static final int application_process_title_student_idcard = 0x7f0800b7;
		public static final int application_process_upload_user_pic = 0x7f08007e;
		public static final int application_process_useridcard = 0x7f080078;
		public static final int application_process_useridcard_hint = 0x7f080079;
		public static final int application_process_username = 0x7f080076;
		public static final int application_process_username_hint = 0x7f080077;
		public static final int application_recharge_failed = 0x7f0800f8;
		public static final int application_seek_failed = 0x7f0800f7;
		public static final int auth_plan = 0x7f080225;
		public static final int auto_bestphoto_count_defvalue = 0x7f0802af;
		public static final int auto_bestphoto_count_summary = 0x7f08029f;
		public static final int auto_bestphoto_count_title = 0x7f080299;
		public static final int auto_frame_show_setting_summary = 0x7f0802a1;
		public static final int auto_frame_show_switch_summary_off = 0x7f0802a3;
		public static final int auto_frame_show_switch_summary_on = 0x7f0802a2;
		public static final int auto_frame_show_switch_title = 0x7f080298;
		public static final int bank_card_dialog_phone_num = 0x7f0801f6;
		public static final int bank_card_dialog_text = 0x7f0801f7;
		public static final int bank_card_number = 0x7f08018f;
		public static final int bank_host_city = 0x7f080191;
		public static final int bestphoto_count_key = 0x7f0802a8;
		public static final int bind = 0x7f080193;
		public static final int bind_bank_card = 0x7f08018e;
		public static final int bind_bank_card_done = 0x7f080198;
		public static final int bind_bank_name = 0x7f080190;
		public static final int bind_bankcard_add_card = 0x7f080313;
		public static final int bind_bankcard_card_number_head = 0x7f080314;
		public static final int bind_bankcard_info = 0x7f080316;
		public static final int bind_bankcard_warning = 0x7f080315;
		public static final int bind_change_card = 0x7f080192;
		public static final int blank_space = 0x7f0802b4;
		public static final int calculator_Apply_cancle = 0x7f08013c;
		public static final int calculator_Apply_immediately = 0x7f080139;
		public static final int calculator_Apply_sumit = 0x7f08013b;
		public static final int calculator_Reimbursement_amount = 0x7f080137;
		public static final int calculator_Reimbursement_amount2 = 0x7f080138;
		public static final int calculator_apply_amount = 0x7f080135;
		public static final int calculator_loan_time_limit = 0x7f080136;
		public static final int calculator_loans_immediately = 0x7f08013a;
		public static final int camera_capture_btn = 0x7f0802b3;
		public static final int camera_preview_btn = 0x7f0802b2;
		public static final int can_not_connect = 0x7f08003b;
		public static final int can_not_edit_education = 0x7f0801d9;
		public static final int can_not_edit_liaisons = 0x7f0801da;
		public static final int can_not_edit_profile = 0x7f0801d8;
		public static final int cancel = 0x7f080293;
		public static final int cash_balance = 0x7f0801f2;
		public static final int changed_bankcard_fail = 0x7f08031e;
		public static final int changed_bankcard_go_on = 0x7f08031b;
		public static final int changed_bankcard_info = 0x7f080317;
		public static final int changed_bankcard_known = 0x7f08031d;
		public static final int changed_bankcard_ok = 0x7f080319;
		public static final int changed_bankcard_rebind = 0x7f08031a;
		public static final int changed_bankcard_sign_mian_mi = 0x7f080318;
		public static final int changed_bankcard_wait = 0x7f08031c;
		public static final int choose_mode_fast_mode = 0x7f080235;
		public static final int choose_mode_fast_mode_title = 0x7f080234;
		public static final int choose_mode_normal_mode = 0x7f080237;
		public static final int choose_mode_normal_mode_title = 0x7f080236;
		public static final int choose_mode_title = 0x7f080233;
		public static final int contact_companyerror = 0x7f0801c1;
		public static final int contact_dress = 0x7f0801c9;
		public static final int contact_intodata = 0x7f0801c7;
		public static final int contact_name_error_chinese = 0x7f0801bf;
		public static final int contact_nameerror = 0x7f0801be;
		public static final int contact_outdata = 0x7f0801c8;
		public static final int contact_personcount = 0x7f0801cc;
		public static final int contact_personidcard = 0x7f0801ce;
		public static final int contact_personphone = 0x7f0801cd;
		public static final int contact_phone1error = 0x7f0801c3;
		public static final int contact_phone1exist = 0x7f0801c5;
		public static final int contact_phone1right = 0x7f0801c4;
		public static final int contact_phone_num_necessary = 0x7f0801c6;
		public static final int contact_picker_submit = 0x7f0802f5;
		public static final int contact_picker_tip1 = 0x7f0802f3;
		public static final int contact_picker_tip2 = 0x7f0802f4;
		public static final int contact_positionerror = 0x7f0801c2;
		public static final int contact_qq = 0x7f0801ca;
		public static final int contact_relationerror = 0x7f0801c0;
		public static final int contact_time_text = 0x7f0800e9;
		public static final int contain_chinese = 0x7f0801cb;
		public static final int credit_camera = 0x7f080220;
		public static final int credit_complete = 0x7f080221;
		public static final int credit_contact = 0x7f08021e;
		public static final int credit_contact_quit = 0x7f08021f;
		public static final int credit_info_alipay_auth_name = 0x7f080249;
		public static final int credit_info_alipay_auth_remark = 0x7f08024c;
		public static final int credit_info_alipay_auth_state = 0x7f08024a;
		public static final int credit_info_alipay_authed_state = 0x7f08024b;
		public static final int credit_info_card_title = 0x7f08023c;
		public static final int credit_info_cash_title = 0x7f08023d;
		public static final int credit_info_ccard_auth_confirm = 0x7f080251;
		public static final int credit_info_ccard_auth_name = 0x7f080242;
		public static final int credit_info_ccard_auth_remark = 0x7f080252;
		public static final int credit_info_ccard_auth_state = 0x7f080243;
		public static final int credit_info_ccard_auth_title = 0x7f08023e;
	};
}

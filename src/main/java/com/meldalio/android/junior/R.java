package com.meldalio.android.junior;

public final class R {
    public static final class styleable {
        /**  Attributes that can be used with a CustomFontTextView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #CustomFontTextView_customFont com.meldalio.android.junior:customFont}</code></td><td></td></tr>
         <tr><td><code>{@link #CustomFontTextView_textAllCaps com.meldalio.android.junior:textAllCaps}</code></td><td></td></tr>
         </table>
         @see #CustomFontTextView_customFont
         @see #CustomFontTextView_textAllCaps
         */
        public static final int[] CustomFontTextView = {
                0x7f010000, 0x7f010001
        };
        /**
         <p>This symbol is the offset where the {@link com.meldalio.android.junior.R.attr#customFont}
         attribute's value can be found in the {@link #CustomFontTextView} array.
         @attr name com.meldalio.android.junior:customFont
         */
        public static final int CustomFontTextView_customFont = 0;
        /**
         <p>This symbol is the offset where the {@link com.meldalio.android.junior.R.attr#textAllCaps}
         attribute's value can be found in the {@link #CustomFontTextView} array.
         @attr name com.meldalio.android.junior:textAllCaps
         */
        public static final int CustomFontTextView_textAllCaps = 1;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;

        public static final int AppTheme=0x7f0b0001;

        public static final int edit_text_brown_bold=0x7f0b0002;

        public static final int image_item_small=0x7f0b0003;

        public static final int image_star=0x7f0b0004;

        public static final int layout_button=0x7f0b0005;

        public static final int layout_image_text=0x7f0b0006;

        public static final int seperator_dotted_line_grey=0x7f0b0007;

        public static final int table_edit_text=0x7f0b0008;

        public static final int table_text=0x7f0b0009;

        public static final int text_brown=0x7f0b000a;

        public static final int text_brown_bold=0x7f0b000b;

        public static final int text_brown_small=0x7f0b000c;

        public static final int text_brown_small_bold=0x7f0b000d;

        public static final int text_bubble_green=0x7f0b000e;

        public static final int text_bubble_white=0x7f0b000f;

        public static final int text_green=0x7f0b0010;

        public static final int text_green_bold=0x7f0b0011;

        public static final int text_green_small_bold=0x7f0b0012;

        public static final int text_grey_small_bold=0x7f0b0013;

        public static final int text_purple=0x7f0b0014;

        public static final int text_purple_bold=0x7f0b0015;

        public static final int text_purple_small=0x7f0b0016;

        public static final int text_unit=0x7f0b0017;

        public static final int text_white=0x7f0b0018;

        public static final int text_white_bold=0x7f0b0019;

        public static final int text_white_small_bold=0x7f0b001a;
    }
    public static final class string {
        public static final int acceptTosTitle=0x7f0a0000;

        public static final int accept_tos=0x7f0a0001;

        public static final int after_meal=0x7f0a0002;

        public static final int after_sports=0x7f0a0003;

        public static final int almost_finished=0x7f0a0004;

        public static final int and_have_the_following_question=0x7f0a0005;

        public static final int appRatingPopupLater=0x7f0a0006;

        public static final int appRatingPopupParagraph1=0x7f0a0007;

        public static final int appRatingPopupParagraph2=0x7f0a0008;

        public static final int appRatingPopupRateNow=0x7f0a0009;

        public static final int app_name=0x7f0a000a;

        public static final int at=0x7f0a000b;

        public static final int avatar_name=0x7f0a000c;

        public static final int back=0x7f0a000d;

        public static final int backend_name_eu=0x7f0a000e;

        public static final int backend_name_eu_alpha=0x7f0a000f;

        public static final int backend_name_us=0x7f0a0010;

        public static final int basal=0x7f0a0011;

        public static final int before_meal=0x7f0a0012;

        public static final int before_sports=0x7f0a0013;

        public static final int blood_glucose=0x7f0a0014;

        public static final int blood_glucose_boarder_values=0x7f0a0015;

        public static final int bolus=0x7f0a0016;

        public static final int bread_unit_short=0x7f0a0017;

        public static final int bread_units=0x7f0a0018;

        public static final int call_mantee=0x7f0a0019;

        public static final int call_this_number=0x7f0a001a;

        public static final int calling_not_available_on_this_device=0x7f0a001b;

        public static final int can_not_use_same_phonenumber_for_parent_and_child=0x7f0a001c;

        public static final int cancel=0x7f0a001d;

        public static final int carbohyrdates=0x7f0a001e;

        public static final int carbs_are_measured_in=0x7f0a001f;

        public static final int carbs_are_measured_in_grams=0x7f0a0020;

        public static final int change_settings_requires_internet_access=0x7f0a0021;

        public static final int child=0x7f0a0022;

        public static final int code=0x7f0a0023;

        public static final int companion_name_to_long=0x7f0a0024;

        public static final int companion_name_to_short=0x7f0a0025;

        public static final int confirm=0x7f0a0026;

        public static final int confirm_password=0x7f0a0027;

        public static final int could_not_send_message_pleas_retry_later=0x7f0a0028;

        public static final int could_not_send_notification_make_call_instead=0x7f0a0029;

        public static final int dashboard_first_start=0x7f0a002a;

        public static final int dashboard_help=0x7f0a002b;

        public static final int dashboard_hyper=0x7f0a002c;

        public static final int dashboard_hypo=0x7f0a002d;

        public static final int dashboard_points_gained=0x7f0a002e;

        public static final int dashboard_points_gained_plural=0x7f0a002f;

        public static final int dashboard_reached_day_goal=0x7f0a0030;

        public static final int dashboard_start=0x7f0a0031;

        public static final int date_format_date=0x7f0a0032;

        public static final int date_format_day=0x7f0a0033;

        public static final int date_format_day_month=0x7f0a0034;

        public static final int date_format_time=0x7f0a0035;

        public static final int default_backend_url=0x7f0a0036;

        public static final int default_monster_name=0x7f0a0037;

        public static final int delete=0x7f0a0038;

        public static final int discard=0x7f0a0039;

        public static final int done=0x7f0a003a;

        public static final int duration=0x7f0a003b;

        public static final int email=0x7f0a003c;

        public static final int email_address_can_not_be_resolved=0x7f0a003d;

        public static final int email_address_invalid=0x7f0a003e;

        public static final int enter_password_of_child=0x7f0a003f;

        public static final int entriesItemNameBolusPen=0x7f0a0040;

        public static final int entriesItemNameBolusPump=0x7f0a0041;

        public static final int error=0x7f0a0042;

        public static final int error_during_data_transfer=0x7f0a0043;

        public static final int error_header_invalid_settings=0x7f0a0044;

        public static final int error_message_invalid_bg_ranges=0x7f0a0045;

        public static final int error_on_reset_password_with_code=0x7f0a0046;

        public static final int error_sync_settings_failed=0x7f0a0047;

        public static final int error_while_opening_camera=0x7f0a0048;

        public static final int first_login_requires_internet_access=0x7f0a0049;

        public static final int first_name=0x7f0a004a;

        public static final int first_name_to_short=0x7f0a004b;

        public static final int forgot_password=0x7f0a004c;

        public static final int forgot_password_description=0x7f0a004d;

        public static final int from=0x7f0a004e;

        public static final int get_started=0x7f0a004f;

        public static final int goal_region=0x7f0a0050;

        public static final int good=0x7f0a0051;

        public static final int gram=0x7f0a0052;

        public static final int grams=0x7f0a0053;

        public static final int guess_bread_unit=0x7f0a0054;

        public static final int guess_bread_unit_description=0x7f0a0055;

        public static final int guess_carbohydrates=0x7f0a0056;

        public static final int guess_carbohydrates_description=0x7f0a0057;

        public static final int has_your_password_changed=0x7f0a0058;

        public static final int hello_name=0x7f0a0059;

        public static final int hyperglucose=0x7f0a005a;

        public static final int hypoglucose=0x7f0a005b;

        public static final int i_accept_mysugrs_terms_of_use=0x7f0a005c;

        public static final int i_already_have_an_account=0x7f0a005d;

        public static final int i_feel=0x7f0a005e;

        public static final int i_think_my_sugr_junior_is=0x7f0a005f;

        public static final int impressum=0x7f0a0060;

        public static final int impressum_text=0x7f0a0061;

        public static final int impressum_text_iOS=0x7f0a0062;

        public static final int inject_insuline=0x7f0a0063;

        public static final int inject_insuline_pen_description=0x7f0a0064;

        public static final int inject_insuline_pump_description=0x7f0a0065;

        public static final int insuline=0x7f0a0066;

        public static final int insuline_therapy=0x7f0a0067;

        public static final int junior=0x7f0a0068;

        public static final int last_name=0x7f0a0069;

        public static final int last_name_to_short=0x7f0a006a;

        public static final int loading_entries=0x7f0a006b;

        public static final int login=0x7f0a006c;

        public static final int loginErrorMessage=0x7f0a006d;

        public static final int loginErrorNetworkMessage=0x7f0a006e;

        public static final int login_failed_no_mentee_or_mentor_for_given_user=0x7f0a006f;

        public static final int logout=0x7f0a0070;

        public static final int make_call=0x7f0a0071;

        public static final int mandatory_field_char=0x7f0a0072;

        public static final int mandatory_field_char_equals_mandatory_field=0x7f0a0073;

        public static final int meal=0x7f0a0074;

        public static final int measure_bloodglucose=0x7f0a0075;

        public static final int measure_bloodglucose_description=0x7f0a0076;

        public static final int mentor=0x7f0a0077;

        public static final int mg_dl=0x7f0a0078;

        public static final int mmol_l=0x7f0a0079;

        public static final int my_entry=0x7f0a007a;

        public static final int meldalio=0x7f0a007b;

        public static final int name_your_diabetes_monster=0x7f0a007c;

        public static final int new_entry=0x7f0a007d;

        public static final int new_tos_description=0x7f0a007e;

        public static final int new_tos_take_effect_at=0x7f0a007f;

        public static final int next=0x7f0a0080;

        public static final int no=0x7f0a0081;

        public static final int no_email_client_installed=0x7f0a0082;

        public static final int no_internet_connection=0x7f0a0083;

        public static final int no_phone_number=0x7f0a0084;

        public static final int no_phone_number_text=0x7f0a0085;

        public static final int note=0x7f0a0086;

        public static final int note_is_to_long=0x7f0a0087;

        public static final int notifications=0x7f0a0088;

        public static final int ok=0x7f0a0089;

        public static final int one_meal_exchange_equals_x_grams_of_carbs=0x7f0a008a;

        public static final int password=0x7f0a008b;

        public static final int passwordResetCheckRecoveryCode=0x7f0a008c;

        public static final int passwordResetHeader=0x7f0a008d;

        public static final int passwordResetInfoText=0x7f0a008e;

        public static final int passwordResetNewPasswordErrorMessage=0x7f0a008f;

        public static final int passwordResetNewPasswordInvalidToken=0x7f0a0090;

        public static final int passwordResetRecoveryCode=0x7f0a0091;

        public static final int passwordResetRequestErrorMessage=0x7f0a0092;

        public static final int passwordResetRequestSentOrEnterCode=0x7f0a0093;

        public static final int passwordResetRequestSentPleaseCheckMail=0x7f0a0094;

        public static final int passwordResetSubmitRequest=0x7f0a0095;

        public static final int passwordResetSuccessConfirmationMessage=0x7f0a0096;

        public static final int passwordResetUnknownEmailAddress=0x7f0a0097;

        public static final int password_saved_sucessfuly=0x7f0a0098;

        public static final int password_to_short=0x7f0a0099;

        public static final int passwords_not_equal=0x7f0a009a;

        public static final int pdf_report=0x7f0a009b;

        public static final int pen=0x7f0a009c;

        public static final int percentage=0x7f0a009d;

        public static final int phonenumber=0x7f0a009e;

        public static final int phonenumber_invalid=0x7f0a009f;

        public static final int phonenumber_mentee=0x7f0a00a0;

        public static final int play_store_app_url=0x7f0a00a1;

        public static final int please_rate_the_app=0x7f0a00a2;

        public static final int point=0x7f0a00a3;

        public static final int points=0x7f0a00a4;

        public static final int points_head_line=0x7f0a00a5;

        public static final int pump=0x7f0a00a6;

        public static final int pushNewEntry_IOS=0x7f0a00a7;

        public static final int question_is_empty=0x7f0a00a8;

        public static final int read_here=0x7f0a00a9;

        public static final int read_new_tos=0x7f0a00aa;

        public static final int really_discard_changes=0x7f0a00ab;

        public static final int really_logout=0x7f0a00ac;

        public static final int region=0x7f0a00ad;

        public static final int registerAlphaNDALabel=0x7f0a00ae;

        public static final int registerAlphaTesterAgreementLabel=0x7f0a00af;

        public static final int registeration_running=0x7f0a00b0;

        public static final int registrate=0x7f0a00b1;

        public static final int registrate_now=0x7f0a00b2;

        public static final int registration_done_text=0x7f0a00b3;

        public static final int registration_requires_internet_access=0x7f0a00b4;

        public static final int remind_later=0x7f0a00b5;

        public static final int reportDownloadErrorBody=0x7f0a00b6;

        public static final int reportDownloadErrorNoData=0x7f0a00b7;

        public static final int reportDownloadErrorTitle=0x7f0a00b8;

        public static final int reportExportFileNameWithoutExtension=0x7f0a00b9;

        public static final int request_password=0x7f0a00ba;

        public static final int resetPasswordFormPassword1=0x7f0a00bb;

        public static final int resetPasswordFormPassword2=0x7f0a00bc;

        public static final int resetPasswordInfoText=0x7f0a00bd;

        public static final int resetPasswordProceedToLoginButton=0x7f0a00be;

        public static final int resetPasswordSubmitButton=0x7f0a00bf;

        public static final int reset_password_code_description=0x7f0a00c0;

        public static final int reset_password_description=0x7f0a00c1;

        public static final int sad=0x7f0a00c2;

        public static final int save=0x7f0a00c3;

        public static final int save_password=0x7f0a00c4;

        public static final int saving_entries=0x7f0a00c5;

        public static final int saving_entry=0x7f0a00c6;

        public static final int send_app_link_per_sms=0x7f0a00c7;

        public static final int settings=0x7f0a00c8;

        public static final int settingsBasicsCarbsUnit=0x7f0a00c9;

        public static final int settingsBasicsCarbsUnitDisplaySliderAtOne=0x7f0a00ca;

        public static final int settingsBasicsHeader=0x7f0a00cb;

        public static final int settingsBasicsRowCarbsUnit=0x7f0a00cc;

        public static final int settingsBasicsRowTitleBloodGlucoseUnit=0x7f0a00cd;

        public static final int settingsBasicsRowTitleTherapyMode=0x7f0a00ce;

        public static final int settingsProfilRegion=0x7f0a00cf;

        public static final int settingsProfilRegionPlaceholder=0x7f0a00d0;

        public static final int settingsProfilUpdateErrorEmailAddressTaken=0x7f0a00d1;

        public static final int settingsProfilUpdateErrorInvalidEmailAddress=0x7f0a00d2;

        public static final int settingsProfilUpdateErrorMessage=0x7f0a00d3;

        public static final int settingsProfilUpdateErrorMissingData=0x7f0a00d4;

        public static final int settingsProfilUpdateErrorTitle=0x7f0a00d5;

        public static final int settingsUnitCustom=0x7f0a00d6;

        public static final int settingsUnitCustomShort=0x7f0a00d7;

        public static final int settingsUnitCustomSingular=0x7f0a00d8;

        public static final int settingsUnitExchanges=0x7f0a00d9;

        public static final int settingsUnitGrams=0x7f0a00da;

        public static final int should_changes_be_saved=0x7f0a00db;

        public static final int show_entries=0x7f0a00dc;

        public static final int sms_not_available_on_this_device=0x7f0a00dd;

        public static final int so_few=0x7f0a00de;

        public static final int so_high=0x7f0a00df;

        public static final int so_high_bloodglucose_desc=0x7f0a00e0;

        public static final int so_low=0x7f0a00e1;

        public static final int so_low_bloodgluccose_desc=0x7f0a00e2;

        public static final int so_many=0x7f0a00e3;

        public static final int so_many_carbohydrates_desc=0x7f0a00e4;

        public static final int so_many_insuline_desc=0x7f0a00e5;

        public static final int so_so=0x7f0a00e6;

        public static final int sound=0x7f0a00e7;

        public static final int super_=0x7f0a00e8;

        public static final int support_and_feedback=0x7f0a00e9;

        public static final int support_email_address=0x7f0a00ea;

        public static final int support_email_subject=0x7f0a00eb;

        public static final int temp_basal=0x7f0a00ec;

        public static final int text_mantee=0x7f0a00ed;

        public static final int thank_you=0x7f0a00ee;

        public static final int therapy_settings=0x7f0a00ef;

        public static final int to_cell_phone=0x7f0a00f0;

        public static final int today=0x7f0a00f1;

        public static final int unit_for_blood_glucose=0x7f0a00f2;

        public static final int units=0x7f0a00f3;

        public static final int unkown_error_occurred_pleas_retry_later=0x7f0a00f4;

        public static final int unkown_user_error=0x7f0a00f5;

        public static final int user_exists_already=0x7f0a00f6;

        public static final int user_exists_already_during_update=0x7f0a00f7;

        public static final int user_exists_already_text=0x7f0a00f8;

        public static final int user_profile=0x7f0a00f9;

        public static final int username_or_password_dont_fit_to_any_account=0x7f0a00fa;
        public static final int verify_code=0x7f0a00fb;

        public static final int via_mail=0x7f0a00fc;

        public static final int warning=0x7f0a00fd;

        public static final int warning_unsynchronized_changes_would_get_lost=0x7f0a00fe;

        public static final int well=0x7f0a00ff;

        public static final int which_phone_are_you_on=0x7f0a0100;

        public static final int write_note=0x7f0a0101;

        public static final int write_note_description=0x7f0a0102;

        public static final int yes=0x7f0a0103;

        public static final int you_have_to_accept_tos_to_continue=0x7f0a0104;

        public static final int you_will_hear_from_us=0x7f0a0105;

        public static final int your_on_the_parent_side_description=0x7f0a0106;

    }
    public static final class raw {
        public static final int complete=0x7f050000;

        public static final int deleted=0x7f050001;

        public static final int logging=0x7f050002;

        public static final int login=0x7f050003;

        public static final int login_fail=0x7f050004;

        public static final int logout=0x7f050005;

        public static final int ormlite_config=0x7f050006;

        public static final int previous=0x7f050007;

        public static final int send=0x7f050008;

        public static final int stars=0x7f050009;

    }
    public static final class menu {
        public static final int main=0x7f0c0000;

    }
    public static final class layout {
        public static final int activity_camera=0x7f030000;

        public static final int activity_dashboard=0x7f030001;

        public static final int activity_entries=0x7f030002;

        public static final int activity_forgot_password=0x7f030003;

        public static final int activity_impressum=0x7f030004;

        public static final int activity_intro=0x7f030005;

        public static final int activity_logentry=0x7f030006;

        public static final int activity_login=0x7f030007;

        public static final int activity_login_selection=0x7f030008;

        public static final int activity_main=0x7f030009;

        public static final int activity_main_mentor=0x7f03000a;

        public static final int activity_register=0x7f03000b;

        public static final int activity_registration_complete=0x7f03000c;
        public static final int activity_reset_password = 0x7f03000d;
        public static final int activity_reset_password_with_code = 0x7f03000e;

        public static final int activity_settings=0x7f03000f;

        public static final int activity_support=0x7f030010;

        public static final int activity_therapy_settings=0x7f030011;

        public static final int activity_tos=0x7f030012;

        public static final int activity_tos_changed=0x7f030013;

        public static final int dialog_add_phone_number=0x7f030014;

        public static final int dialog_bubble=0x7f030015;

        public static final int dialog_call_mentor=0x7f030016;

        public static final int dialog_image=0x7f030017;

        public static final int dialog_image_with_controls=0x7f030018;

        public static final int dialog_login=0x7f030019;

        public static final int dialog_pump_basal=0x7f03001a;

        public static final int fragment_entries_day=0x7f03001b;

        public static final int fragment_image_value=0x7f03001c;

        public static final int fragment_insuline=0x7f03001d;

        public static final int fragment_note=0x7f03001e;

        public static final int fragment_select_tag=0x7f03001f;

        public static final int fragment_summary=0x7f030020;

        public static final int header_dashboard_mentor=0x7f030021;

        public static final int header_edit_entry=0x7f030022;

        public static final int header_stars=0x7f030023;

        public static final int list_entry=0x7f030024;

        public static final int list_text_item=0x7f030025;

        public static final int spinner_text_item=0x7f030026;

        public static final int view_dashboard_stars=0x7f030027;

        public static final int view_dotted_seperator=0x7f030028;

        public static final int view_log_entry=0x7f030029;

        public static final int wheel_text_item=0x7f03002a;

    }
    public static final class integer {
        public static final int default_meal_exchange=0x7f090000;

    }
    public static final class id {
        public static final int action_settings=0x7f0d00bd;

        public static final int button_call_mentor=0x7f0d0061;

        public static final int button_sync=0x7f0d0007;

        public static final int button_text_mentor=0x7f0d0062;

        public static final int camera_view=0x7f0d0000;

        public static final int checkbox_accept_tos=0x7f0d002d;

        public static final int edit_avatar=0x7f0d0038;

        public static final int edit_basal=0x7f0d0072;

        public static final int edit_bolus=0x7f0d0077;

        public static final int edit_code=0x7f0d0034;

        public static final int edit_email=0x7f0d0010;

        public static final int edit_first_name=0x7f0d0028;

        public static final int edit_first_name_child=0x7f0d0026;

        public static final int edit_goal_high=0x7f0d0055;

        public static final int edit_goal_low=0x7f0d0054;

        public static final int edit_high=0x7f0d0057;

        public static final int edit_last_name=0x7f0d0029;

        public static final int edit_low=0x7f0d0052;

        public static final int edit_note=0x7f0d0078;

        public static final int edit_password=0x7f0d0018;

        public static final int edit_password_confirm=0x7f0d002b;

        public static final int edit_phone=0x7f0d002a;

        public static final int edit_phone_child=0x7f0d0027;

        public static final int edit_question=0x7f0d004c;

        public static final int edit_value=0x7f0d006e;

        public static final int ib_back=0x7f0d000c;

        public static final int ib_call=0x7f0d00a2;

        public static final int ib_finish=0x7f0d00a4;

        public static final int ib_good=0x7f0d004a;

        public static final int ib_so_so=0x7f0d004b;

        public static final int ib_next=0x7f0d00a6;

        public static final int ib_next_day=0x7f0d006a;

        public static final int ib_prev_day=0x7f0d0066;

        public static final int ib_save=0x7f0d00a5;

        public static final int ib_settings=0x7f0d0006;

        public static final int ib_show_entries=0x7f0d0005;

        public static final int ib_start=0x7f0d0004;

        public static final int ib_super=0x7f0d0049;

        public static final int ib_take_picture=0x7f0d0001;

        public static final int ib_text=0x7f0d00a3;

        public static final int image=0x7f0d0063;

        public static final int image_blood_glucose=0x7f0d00b2;

        public static final int image_happy=0x7f0d0082;

        public static final int image_insuline=0x7f0d00b4;

        public static final int image_junior=0x7f0d000a;

        public static final int image_meal=0x7f0d00b3;

        public static final int image_note=0x7f0d00b5;

        public static final int image_picture=0x7f0d0070;

        public static final int image_post_meal=0x7f0d007c;

        public static final int image_post_sports=0x7f0d0080;

        public static final int image_pre_meal=0x7f0d007a;

        public static final int image_pre_sports=0x7f0d007e;

        public static final int image_sad=0x7f0d0086;

        public static final int image_splash=0x7f0d000b;

        public static final int image_star_blood_1=0x7f0d0092;

        public static final int image_star_blood_2=0x7f0d0091;

        public static final int image_star_blood_3=0x7f0d0090;

        public static final int image_star_insuline_1=0x7f0d009e;

        public static final int image_star_insuline_2=0x7f0d009d;

        public static final int image_star_meal_1=0x7f0d0098;

        public static final int image_star_meal_2=0x7f0d0097;

        public static final int image_star_meal_3=0x7f0d0096;

        public static final int image_star_note=0x7f0d00a1;

        public static final int image_star_tag=0x7f0d008c;

        public static final int image_well=0x7f0d0084;

        public static final int iv_star_1=0x7f0d00a8;

        public static final int iv_star_10=0x7f0d00b1;

        public static final int iv_star_2=0x7f0d00a9;

        public static final int iv_star_3=0x7f0d00aa;

        public static final int iv_star_4=0x7f0d00ab;

        public static final int iv_star_5=0x7f0d00ac;

        public static final int iv_star_6=0x7f0d00ad;

        public static final int iv_star_7=0x7f0d00ae;

        public static final int iv_star_8=0x7f0d00af;

        public static final int iv_star_9=0x7f0d00b0;

        public static final int iv_tag_1=0x7f0d0089;

        public static final int iv_tag_2=0x7f0d008a;

        public static final int iv_tag_3=0x7f0d008b;

        public static final int layout_accept_tos=0x7f0d002c;

        public static final int layout_basal=0x7f0d0073;

        public static final int layout_basis=0x7f0d0071;

        public static final int layout_blood_glucose=0x7f0d008d;

        public static final int layout_date=0x7f0d0067;

        public static final int layout_edit_image=0x7f0d006c;

        public static final int layout_edit_value_background=0x7f0d006d;

        public static final int layout_forgot_password=0x7f0d001c;

        public static final int layout_happy=0x7f0d0081;

        public static final int layout_insuline=0x7f0d0099;

        public static final int layout_login=0x7f0d001b;

        public static final int layout_logout=0x7f0d0048;

        public static final int layout_main=0x7f0d0015;

        public static final int layout_meal=0x7f0d0093;

        public static final int layout_note=0x7f0d009f;

        public static final int layout_post_meal=0x7f0d007b;

        public static final int layout_post_sports=0x7f0d007f;

        public static final int layout_pre_meal=0x7f0d0079;

        public static final int layout_pre_sports=0x7f0d007d;

        public static final int layout_progress=0x7f0d001f;

        public static final int layout_register_now=0x7f0d0013;

        public static final int layout_registrate=0x7f0d0030;

        public static final int layout_request_password=0x7f0d0011;

        public static final int layout_sad=0x7f0d0085;

        public static final int layout_save_password=0x7f0d0033;

        public static final int layout_send_app_link=0x7f0d0023;

        public static final int layout_startingpoint=0x7f0d0002;

        public static final int layout_support_and_feedback=0x7f0d0046;

        public static final int layout_tags=0x7f0d0088;

        public static final int layout_therapy_settings=0x7f0d0047;

        public static final int layout_verify_code=0x7f0d0035;

        public static final int layout_well=0x7f0d0083;

        public static final int list_duration=0x7f0d0064;

        public static final int list_percentage=0x7f0d0065;

        public static final int list_view=0x7f0d006b;

        public static final int progress=0x7f0d0008;

        public static final int row_avatar=0x7f0d0036;

        public static final int row_backend=0x7f0d0019;

        public static final int row_email=0x7f0d003d;

        public static final int row_last_name=0x7f0d003a;

        public static final int row_notification_email=0x7f0d0041;

        public static final int row_notification_phone=0x7f0d0044;

        public static final int scroll_view=0x7f0d0025;

        public static final int seek_bar_carbos=0x7f0d0051;

        public static final int seperator_blood_glucose=0x7f0d00b9;

        public static final int seperator_email=0x7f0d003e;

        public static final int seperator_insuline=0x7f0d00bc;

        public static final int seperator_last_name=0x7f0d003c;

        public static final int seperator_meal=0x7f0d00bb;

        public static final int seperator_notifications=0x7f0d0043;

        public static final int seperator_tags=0x7f0d00b8;

        public static final int spinner_backend=0x7f0d001a;

        public static final int spinner_carb_measure=0x7f0d004f;

        public static final int spinner_insuline_type=0x7f0d004d;

        public static final int spinner_insuline_unit=0x7f0d004e;

        public static final int sroll_view_no_entries=0x7f0d0020;

        public static final int stars_view=0x7f0d00a7;

        public static final int text=0x7f0d00b6;

        public static final int text_accept_tos=0x7f0d005c;

        public static final int text_avatar=0x7f0d0037;

        public static final int text_basal=0x7f0d009b;

        public static final int text_basal_duration=0x7f0d0074;

        public static final int text_basal_percentage=0x7f0d0075;

        public static final int text_basal_unit=0x7f0d009c;

        public static final int text_blood_glucose=0x7f0d008e;

        public static final int text_blood_glucose_unit=0x7f0d008f;

        public static final int text_bolus=0x7f0d0076;

        public static final int text_bolus_unit=0x7f0d009a;

        public static final int text_bubble=0x7f0d0009;

        public static final int text_caption=0x7f0d0016;

        public static final int text_carbos=0x7f0d0050;

        public static final int text_change_date=0x7f0d005a;

        public static final int text_child=0x7f0d001d;

        public static final int text_date=0x7f0d0069;

        public static final int text_day=0x7f0d0068;

        public static final int text_desc=0x7f0d0060;

        public static final int text_description=0x7f0d000e;

        public static final int text_email=0x7f0d000f;

        public static final int text_first_name=0x7f0d0039;

        public static final int text_get_started=0x7f0d0032;

        public static final int text_goal_unit=0x7f0d0056;

        public static final int text_hello_name=0x7f0d0021;

        public static final int text_hyper_unit=0x7f0d0058;

        public static final int text_hypo_unit=0x7f0d0053;

        public static final int text_impressum=0x7f0d0012;

        public static final int text_last_name=0x7f0d003b;

        public static final int text_later=0x7f0d005d;

        public static final int text_login=0x7f0d0014;

        public static final int text_logout=0x7f0d005e;

        public static final int text_meal=0x7f0d00ba;

        public static final int text_meal_carbo=0x7f0d0094;

        public static final int text_meal_unit=0x7f0d0095;

        public static final int text_mentor=0x7f0d001e;

        public static final int text_message=0x7f0d005f;

        public static final int text_note=0x7f0d00a0;

        public static final int text_notifications=0x7f0d0040;

        public static final int text_password=0x7f0d0017;

        public static final int text_points=0x7f0d0003;

        public static final int text_read_here=0x7f0d002f;

        public static final int text_read_tos=0x7f0d005b;

        public static final int text_registration_done=0x7f0d0031;

        public static final int text_send_app_link=0x7f0d0024;

        public static final int text_tags=0x7f0d00b7;

        public static final int text_time=0x7f0d0087;

        public static final int text_tos=0x7f0d002e;

        public static final int text_unit=0x7f0d006f;

        public static final int text_your_on_parent_side=0x7f0d0022;

        public static final int toggle_notification_email=0x7f0d0042;

        public static final int toggle_notification_phone=0x7f0d0045;

        public static final int toggle_sound=0x7f0d003f;

        public static final int view_pager=0x7f0d000d;

        public static final int webview=0x7f0d0059;

    }
    public static final class drawable {
        public static final int add_image_button=0x7f020000;

        public static final int background_white_green_boarder=0x7f020001;

        public static final int bg1=0x7f020002;

        public static final int bg2=0x7f020003;

        public static final int bg3=0x7f020004;

        public static final int bg4=0x7f020005;

        public static final int bg5=0x7f020006;

        public static final int bg6=0x7f020007;

        public static final int bg7=0x7f020008;

        public static final int bg_intro=0x7f020009;

        public static final int bg_intro_2=0x7f02000a;

        public static final int bg_intro_3=0x7f02000b;

        public static final int bg_intro_dinnosante=0x7f02000c;

        public static final int bg_login=0x7f02000d;

        public static final int bitmap_dots_food=0x7f02000e;

        public static final int bitmap_dots_insuline=0x7f02000f;

        public static final int bitmap_dots_note=0x7f020010;

        public static final int bitmap_dots_sugr=0x7f020011;

        public static final int bitmap_icons_numbers1=0x7f020012;

        public static final int bitmap_icons_numbers2=0x7f020013;

        public static final int camera_overlay=0x7f020014;

        public static final int dotted_line_grey=0x7f020015;

        public static final int edit_text_focused_background=0x7f020016;

        public static final int elements_bg_boarder_green=0x7f020017;

        public static final int elements_bgpic_food=0x7f020018;

        public static final int elements_bgpic_sugr=0x7f020019;

        public static final int elements_bgtxt_food=0x7f02001a;

        public static final int elements_bgtxt_insulin=0x7f02001b;

        public static final int elements_bgtxt_note=0x7f02001c;

        public static final int elements_bgtxt_register=0x7f02001d;

        public static final int elements_bgtxt_sugr=0x7f02001e;

        public static final int elements_btn_camera=0x7f02001f;

        public static final int elements_btn_cancel=0x7f020020;

        public static final int elements_btn_date_next=0x7f020021;

        public static final int elements_btn_date_prev=0x7f020022;

        public static final int elements_btn_done=0x7f020023;

        public static final int elements_btn_done1=0x7f020024;

        public static final int elements_btn_done2=0x7f020025;

        public static final int elements_btn_food=0x7f020026;

        public static final int elements_btn_insulin=0x7f020027;

        public static final int elements_btn_mood=0x7f020028;

        public static final int elements_btn_mood_act=0x7f020029;

        public static final int elements_btn_next=0x7f02002a;

        public static final int elements_btn_next1=0x7f02002b;

        public static final int elements_btn_note=0x7f02002c;

        public static final int elements_btn_prev=0x7f02002d;

        public static final int elements_btn_sugr=0x7f02002e;

        public static final int elements_btn_ui=0x7f02002f;

        public static final int elements_bubble_blue=0x7f020030;

        public static final int elements_bubble_green=0x7f020031;

        public static final int elements_bubble_pink=0x7f020032;

        public static final int elements_bubble_white=0x7f020033;

        public static final int elements_bubble_yellow=0x7f020034;

        public static final int elements_dots_food=0x7f020035;

        public static final int elements_dots_insulin=0x7f020036;

        public static final int elements_dots_note=0x7f020037;

        public static final int elements_dots_sugr=0x7f020038;

        public static final int elements_line_green=0x7f020039;

        public static final int elements_line_top=0x7f02003a;

        public static final int elements_line_top2=0x7f02003b;

        public static final int elements_pointdisplay=0x7f02003c;

        public static final int elements_points1=0x7f02003d;

        public static final int elements_points1_act=0x7f02003e;

        public static final int elements_points1_act1=0x7f02003f;

        public static final int elements_points1_act2=0x7f020040;

        public static final int elements_points1_act3=0x7f020041;

        public static final int elements_points1_act4=0x7f020042;

        public static final int elements_points1_act5=0x7f020043;

        public static final int elements_points1_act6=0x7f020044;

        public static final int elements_points1_act7=0x7f020045;

        public static final int elements_points1_act8=0x7f020046;

        public static final int elements_points1_act9=0x7f020047;

        public static final int elements_points2=0x7f020048;

        public static final int elements_points2_act=0x7f020049;

        public static final int elements_points3=0x7f02004a;

        public static final int elements_points3_act=0x7f02004b;

        public static final int ic_launcher=0x7f02004c;

        public static final int ic_launcher_alpha=0x7f02004d;

        public static final int icons_call=0x7f02004e;

        public static final int icons_camera=0x7f02004f;

        public static final int icons_cancel=0x7f020050;

        public static final int icons_done1=0x7f020051;

        public static final int icons_done2=0x7f020052;

        public static final int icons_entries=0x7f020053;

        public static final int icons_food=0x7f020054;

        public static final int icons_help=0x7f020055;

        public static final int icons_insulin=0x7f020056;

        public static final int icons_list_deteil=0x7f020057;

        public static final int icons_list_food=0x7f020058;

        public static final int icons_list_insulin=0x7f020059;

        public static final int icons_list_note=0x7f02005a;

        public static final int icons_list_sugr=0x7f02005b;

        public static final int icons_list_time=0x7f02005c;

        public static final int icons_login_kid=0x7f02005d;

        public static final int icons_login_mentor=0x7f02005e;

        public static final int icons_logout=0x7f02005f;

        public static final int icons_mood_bad=0x7f020060;

        public static final int icons_mood_good=0x7f020061;

        public static final int icons_mood_postfood=0x7f020062;

        public static final int icons_mood_postsports=0x7f020063;

        public static final int icons_mood_prefood=0x7f020064;

        public static final int icons_mood_presports=0x7f020065;

        public static final int icons_mood_super=0x7f020066;

        public static final int icons_next=0x7f020067;

        public static final int icons_next_food=0x7f020068;

        public static final int icons_next_insulin=0x7f020069;

        public static final int icons_next_note=0x7f02006a;

        public static final int icons_next_small=0x7f02006b;

        public static final int icons_next_sugr=0x7f02006c;

        public static final int icons_note=0x7f02006d;

        public static final int icons_numbers1=0x7f02006e;

        public static final int icons_numbers2=0x7f02006f;

        public static final int icons_prev=0x7f020070;

        public static final int icons_save=0x7f020071;

        public static final int icons_send=0x7f020072;

        public static final int icons_settings=0x7f020073;

        public static final int icons_sms=0x7f020074;

        public static final int icons_sugr=0x7f020075;

        public static final int icons_therapysettings=0x7f020076;

        public static final int junior_food=0x7f020077;

        public static final int junior_hyper=0x7f020078;

        public static final int junior_hypo=0x7f020079;

        public static final int junior_insulin=0x7f02007a;

        public static final int junior_normal=0x7f02007b;

        public static final int junior_normal_invers=0x7f02007c;

        public static final int junior_note=0x7f02007d;

        public static final int junior_proud=0x7f02007e;

        public static final int junior_sugar=0x7f02007f;

        public static final int rectangle_green=0x7f020080;

        public static final int selector_button=0x7f020081;

        public static final int selector_edit_text=0x7f020082;

        public static final int tags_general=0x7f020083;

        public static final int tags_general_act=0x7f020084;

        public static final int tags_meal=0x7f020085;

        public static final int tags_meal_act=0x7f020086;

        public static final int tags_sports=0x7f020087;

        public static final int tags_sports_act=0x7f020088;

        public static final int window_background=0x7f020089;

    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;

        public static final int activity_vertical_margin=0x7f080001;

    }
    public static final class color {
        public static final int blue=0x7f070000;

        public static final int brown_dark=0x7f070001;

        public static final int green=0x7f070002;

        public static final int green_light=0x7f070003;

        public static final int grey=0x7f070004;

        public static final int pink=0x7f070005;

        public static final int purple=0x7f070006;

        public static final int transparent_grey=0x7f070007;

        public static final int yellow=0x7f070008;

    }
    public static final class attr {
        public static final int customFont = 0x7f010000;
        public static final int textAllCaps = 0x7f010001;
    }
    public static final class array {
        public static final int backend_names=0x7f060000;

        public static final int backend_urls=0x7f060001;

        public static final int tag_drawable_active=0x7f060002;

        public static final int tag_id=0x7f060003;

        public static final int tag_name=0x7f060004;

        public static final int tos_urls=0x7f060005;
    }
    public static final class anim {
        public static final int cycle_7=0x7f040000;

        public static final int fade_in=0x7f040001;

        public static final int fill_star=0x7f040002;

        public static final int scale_down=0x7f040003;

        public static final int shake=0x7f040004;

    }
}

/*
 * Defines the device's prompt sounds as shared AudioItem constants, each built once when the class
 * loads through a builder chain of file name, priority and, for some items, a type, a loop flag or
 * an id. Related prompts are grouped into arrays, and the two welcome arrays reuse items declared
 * earlier instead of building new ones. Priorities span 200 to 700: most tips sit at 200, most
 * startup and status prompts at 500, and most network, finger and page-level prompts at 600. The
 * file names are bare names ending in .mp3, with no directory part.
 */
package com.mitanex.readingBook.constant;

import com.dravaren.vtbrsdk.audio.base.AudioItem;

public class SysAudioConstant {
    /**
     * The startup prompts for no network and for a license failure both use priority 500, the
     * level most status prompts share.
     */
    public static final AudioItem SYS_STARTUP_NETWORK_OFF = new AudioItem.Builder().setUrl("sys_startup_network_off.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_LICENSE_FALSE = new AudioItem.Builder().setUrl("sys_startup_license_false.mp3").setPriority(500).build();

    public static final AudioItem SYS_STARTUP_UPDATE_START = new AudioItem.Builder().setUrl("sys_startup_update_start.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_UPDATE_DOWNLOADFAILED = new AudioItem.Builder().setUrl("sys_startup_update_downloadfailed.mp3").setPriority(500).build();
    /**
     * Three downloading prompts are kept in one array at priority 200, below the 500 of the update
     * start and failure prompts around them; they are indexed 0 to 2.
     */
    public static final AudioItem[] SYS_APK_DOWNLOAD_TIPS = new AudioItem[] {
            new AudioItem.Builder().setUrl("sys_startup_update_downloading1.mp3").setPriority(200).build(), new AudioItem.Builder().setUrl("sys_startup_update_downloading2.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_startup_update_downloading3.mp3").setPriority(200).build() };
    public static final AudioItem SYS_STARTUP_UPDATERES_START = new AudioItem.Builder().setUrl("sys_startup_updateres_start.mp3").setPriority(500).build();

    /**
     * The QR code scan prompts share priority 500, except the help prompt, which sits at 200 like
     * the other tip items.
     */
    public static final AudioItem SYS_STARTUP_QRCODE_SCAN = new AudioItem.Builder().setUrl("sys_startup_qrcode_scan.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_SCAN_EF = new AudioItem.Builder().setUrl("sys_startup_qrcode_scan_ef.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODEHELP = new AudioItem.Builder().setUrl("sys_startup_qrcodehelp.mp3").setPriority(200).build();
    public static final AudioItem SYS_STARTUP_QRCODE_SUCCEED = new AudioItem.Builder().setUrl("sys_startup_qrcode_succeed.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_FALSE = new AudioItem.Builder().setUrl("sys_startup_qrcode_false.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_LIMIT = new AudioItem.Builder().setUrl("sys_startup_qrcode_limit.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_INVALID = new AudioItem.Builder().setUrl("sys_startup_qrcode_invalid.mp3").setPriority(500).build();

    /**
     * These ids are set on items through setId; 256 and 257 are distinct from the ids 1 and 2 used
     * by the prologue and legal-book items, so each id names one item.
     */
    public static final int AUDIO_UNSTABLE_ID = 256;
    public static final int ID_FINGER_TINGLE = 257;

    /**
     * Two items for the start of a resource download: a spoken prompt at 600 and a background
     * track at 500 with type 2 and looping, the same pairing that BGM_SYS_START uses.
     */
    public static final AudioItem[] SYS_RES_DOWNLOAD_START_TIPS = { new AudioItem.Builder().setUrl("sys_download_start.mp3").setPriority(600).build(),
            new AudioItem.Builder().setUrl("bgm_sys_download.mp3").setPriority(500).setType(2).setLoop(true).build() };
    public static final AudioItem SYS_BR_RES_UPDATE = new AudioItem.Builder().setUrl("sys_br_res_update.mp3").setPriority(600).build();
    /**
     * Five download tips at priority 200, held in one array and indexed 0 to 4.
     */
    public static final AudioItem[] SYS_RES_DOWNLOAD_TIPS = new AudioItem[] { new AudioItem.Builder().setUrl("sys_download_tips1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_download_tips2.mp3").setPriority(200).build(), new AudioItem.Builder().setUrl("sys_download_tips3.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_download_tips4.mp3").setPriority(200).build(), new AudioItem.Builder().setUrl("sys_download_tips5.mp3").setPriority(200).build() };
    /**
     * The only item at priority 400 in this class.
     */
    public static final AudioItem SYS_DOWNLOAD_BRPAGE = new AudioItem.Builder().setUrl("sys_download_brpage.mp3").setPriority(400).build();
    public static final AudioItem SYS_DOWNLOAD_EF_DECOMPRESS = new AudioItem.Builder().setUrl("sys_download_ef_decompress.mp3").setPriority(500).build();

    /**
     * These two deprecated items are built without setPriority, so they carry whatever priority
     * the builder gives by default.
     */
    @Deprecated
    public static final AudioItem SYS_DOWNLOAD_FINISHED = new AudioItem.Builder().setUrl("sys_download_finished.mp3").build();
    @Deprecated
    public static final AudioItem SYS_DOWNLOAD_HAVEALOOK = new AudioItem.Builder().setUrl("sys_download_havealook.mp3").build();

    /**
     * Four finger tips at priority 200, kept as separate fields rather than in an array.
     */
    public static final AudioItem SYS_FINGER_TIPS1 = new AudioItem.Builder().setUrl("sys_finger_tips1.mp3").setPriority(200).build();
    public static final AudioItem SYS_FINGER_TIPS2 = new AudioItem.Builder().setUrl("sys_finger_tips2.mp3").setPriority(200).build();
    public static final AudioItem SYS_FINGER_TIPS3 = new AudioItem.Builder().setUrl("sys_finger_tips3.mp3").setPriority(200).build();
    public static final AudioItem SYS_FINGER_TIPS4 = new AudioItem.Builder().setUrl("sys_finger_tips4.mp3").setPriority(200).build();
    public static final AudioItem SYS_FINGER_START = new AudioItem.Builder().setUrl("sys_finger_start.mp3").setPriority(600).build();
    /**
     * Uses ID_FINGER_TINGLE, so this item carries the id 257.
     */
    public static final AudioItem SYS_FINGER_TANGIBLE_BOOK = new AudioItem.Builder().setUrl("sys_finger_tangible_book.mp3").setPriority(600).setId(ID_FINGER_TINGLE).build();
    /**
     * The only item with type 3, at priority 600.
     */
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder().setUrl("sys_finger_nonehotzone_ef.mp3").setType(3).setPriority(600).build();
    
    /**
     * Looping type 2 background music at 500; WELCOME_AUDIOS1 holds this same instance, not a
     * copy.
     */
    public static final AudioItem BGM_SYS_START = new AudioItem.Builder().setUrl("bgm_sys_start.mp3").setPriority(500).setType(2).setLoop(true).build();
    /**
     * The prologue and legal-book items carry ids 1 and 2, at different priorities of 600 and 500.
     */
    public static final AudioItem SYS_BR_PROLOGUE = new AudioItem.Builder().setUrl("sys_br_prologue.mp3").setPriority(600).setId(1).build();
    public static final AudioItem SYS_BS_LEGAL_BOOK = new AudioItem.Builder().setUrl("sys_br_banquantixing.mp3").setPriority(500).setId(2).build();

    /******************************* 正课  *******************/
    public static final AudioItem SYS_BR_STARTCLEAN = new AudioItem.Builder().setUrl("sys_br_startclean.mp3").setPriority(500).build();
    public static final AudioItem SYS_BR_START = new AudioItem.Builder().setUrl("sys_br_start.mp3").setPriority(500).build();
    /**
     * Both welcome arrays refer to items declared above them; Java rejects a reference by simple
     * name to a static field declared later in its initializer, so those items must stay above
     * these arrays or the class will not compile. In this array the background music comes first,
     * at index 0, and the prologue second.
     */
    public static final AudioItem[] WELCOME_AUDIOS1 = new AudioItem[] { BGM_SYS_START, SYS_BR_PROLOGUE };
    public static final AudioItem[] WELCOME_AUDIOS2 = new AudioItem[] { SYS_BR_START };
    public static final AudioItem WELCOME_AUDIOS_ADVERT = new AudioItem.Builder().setUrl("sys_freature_bookstore.mp3").setPriority(500).build();
    public static final AudioItem SYS_BS_BOOK = new AudioItem.Builder().setUrl("sys_bs_book.mp3").setPriority(500).build();
    public static final AudioItem SYS_BR_EF_COVER = new AudioItem.Builder().setUrl("sys_br_ef_cover.mp3").setPriority(500).build();
    public static final AudioItem SYS_BR_EF_READEND = new AudioItem.Builder().setUrl("sys_br_ef_readend.mp3").setPriority(500).build();
    /**
     * Three show-cover tips at priority 200, indexed 0 to 2; the page-turn array below holds six
     * tips, indexed 0 to 5, at the same priority.
     */
    public static final AudioItem[] SYS_BR_SHOWCOVER_TIPS = new AudioItem[] { new AudioItem.Builder().setUrl("sys_br_showcover1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_showcover2.mp3").setPriority(200).build(), new AudioItem.Builder().setUrl("sys_br_showcover3.mp3").setPriority(200).build() };
    public static final AudioItem[] SYS_BR_PAGETURN_TIPS = new AudioItem[] { new AudioItem.Builder().setUrl("sys_br_nextpage1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage2.mp3").setPriority(200).build(), new AudioItem.Builder().setUrl("sys_br_nextpage3.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage4.mp3").setPriority(200).build(), new AudioItem.Builder().setUrl("sys_br_nextpage5.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage6.mp3").setPriority(200).build() };

    /**
     * The change-book tips use priority 200 and are kept as three numbered fields.
     */
    public static final AudioItem SYS_BR_CHANGEBOOK1 = new AudioItem.Builder().setUrl("sys_br_changebook1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_CHANGEBOOK2 = new AudioItem.Builder().setUrl("sys_br_changebook2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_CHANGEBOOK3 = new AudioItem.Builder().setUrl("sys_br_changebook3.mp3").setPriority(200).build();

    /**
     * The cover, inside, inside-back and title tips each come in three numbered variants, all at
     * priority 200.
     */
    public static final AudioItem SYS_BR_TIPSCOVER1 = new AudioItem.Builder().setUrl("sys_br_tipscover1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSCOVER2 = new AudioItem.Builder().setUrl("sys_br_tipscover2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSCOVER3 = new AudioItem.Builder().setUrl("sys_br_tipscover3.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDE1 = new AudioItem.Builder().setUrl("sys_br_tipsinside1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDE2 = new AudioItem.Builder().setUrl("sys_br_tipsinside2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDE3 = new AudioItem.Builder().setUrl("sys_br_tipsinside3.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDEBACK1 = new AudioItem.Builder().setUrl("sys_br_tipsInsideback1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDEBACK2 = new AudioItem.Builder().setUrl("sys_br_tipsInsideback2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDEBACK3 = new AudioItem.Builder().setUrl("sys_br_tipsInsideback3.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSTITLE1 = new AudioItem.Builder().setUrl("sys_br_tipstitle1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSTITLE2 = new AudioItem.Builder().setUrl("sys_br_tipstitle2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSTITLE3 = new AudioItem.Builder().setUrl("sys_br_tipstitle3.mp3").setPriority(200).build();
    /**
     * The remove-hand and mistiness prompts use 300, a level shared only with SYS_SLEEP_START.
     */
    public static final AudioItem SYS_BR_REMOVEHAND = new AudioItem.Builder().setUrl("sys_br_removehand.mp3").setPriority(300).build();
    
    public static final AudioItem SYS_BR_MISTINESS = new AudioItem.Builder().setUrl("sys_br_mistiness.mp3").setPriority(300).build();

    /**
     * Network prompts use 600, except the license-low prompt, which uses 500.
     */
    public static final AudioItem SYS_NETWORK_LICENSELOW = new AudioItem.Builder().setUrl("sys_network_licenselow.mp3").setPriority(500).build();
    public static final AudioItem SYS_NETWORK_DISCONNECTION = new AudioItem.Builder().setUrl("sys_network_disconnection.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_TIMEOUT = new AudioItem.Builder().setUrl("sys_network_timeout.mp3").setPriority(600).build();
    /**
     * Carries AUDIO_UNSTABLE_ID (256); it is the only network prompt with an id.
     */
    public static final AudioItem SYS_NETWORK_UNSTABLE = new AudioItem.Builder().setUrl("sys_network_unstable.mp3").setPriority(600).setId(AUDIO_UNSTABLE_ID).build();
    public static final AudioItem SYS_NETWORK_LOW = new AudioItem.Builder().setUrl("sys_network_low.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_CONNECTED = new AudioItem.Builder().setUrl("sys_network_connected.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_NOTDATA = new AudioItem.Builder().setUrl("sys_network_notdata.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_LOWDATA = new AudioItem.Builder().setUrl("sys_network_lowdata.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_MOBDATA = new AudioItem.Builder().setUrl("sys_network_mobdata.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_UPDATEFAILED = new AudioItem.Builder().setUrl("sys_network_updatefailed.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_DOWNLOADFAILED = new AudioItem.Builder().setUrl("sys_network_downloadfailed.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_NORMALIZE = new AudioItem.Builder().setUrl("sys_network_normalize.mp3").setPriority(600).build();
    /**
     * The HTTP timeout and connection-failure prompts use 500, while the server maintenance prompt
     * uses 600.
     */
    public static final AudioItem SYS_HTTPERROR_NPAGETIMEOUT = new AudioItem.Builder().setUrl("sys_httperror_npagetimeout.mp3").setPriority(500).build();
    public static final AudioItem SYS_HTTPERROR_CONNECTFAILED = new AudioItem.Builder().setUrl("sys_httperror_connectfailed.mp3").setPriority(500).build();
    public static final AudioItem SYS_HTTPERROR_SERVERMAINTENANCE = new AudioItem.Builder().setUrl("sys_httperror_servermaintenance.mp3").setPriority(600).build();

    /**
     * Priority 700 is the highest in this class, and only this item uses it.
     */
    public static final AudioItem SYS_MVP_START = new AudioItem.Builder().setUrl("sys_mvp_start.mp3").setPriority(700).build();
    public static final AudioItem SYS_SLEEP_START = new AudioItem.Builder().setUrl("sys_sleep_start.mp3").setPriority(300).build();
    public static final AudioItem SYS_BATTERY_LOW = new AudioItem.Builder().setUrl("sys_battery_low.mp3").setPriority(600).build();
    public static final AudioItem SYS_LOGOUT_TIPS = new AudioItem.Builder().setUrl("sys_logout_tips.mp3").setPriority(600).build();
    public static final AudioItem SYS_PLAY_LICENSE = new AudioItem.Builder().setUrl("sys_pay_license_addtime.mp3").setPriority(600).build();
    /**
     * The only item with type 4, at priority 500.
     */
    public static final AudioItem SYS_BTN_EF_CLICK = new AudioItem.Builder().setUrl("sys_btn_ef_click.mp3").setPriority(500).setType(4).build();
    /**
     * The last three book prompts all use priority 500 and each points to its own file.
     */
    public static final AudioItem SYS_FAIL_BANBOOK = new AudioItem.Builder().setUrl("sys_br_fail_banbook.mp3").setPriority(500).build();
    public static final AudioItem SYS_MORKNG_BOOK2 = new AudioItem.Builder().setUrl("sys_br_ziyuanzhizuozhong.mp3").setPriority(500).build();
    public static final AudioItem SYS_MORKNG_BOOK = new AudioItem.Builder().setUrl("sys_br_fail_nores.mp3").setPriority(500).build();
}

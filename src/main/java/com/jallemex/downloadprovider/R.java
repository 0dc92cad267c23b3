package com.jallemex.downloadprovider;

public final class R
{
    public static final class anim {

        public static final int footer_appear = 2130968578;
        public static final int footer_disappear = 2130968579;

        public anim()
        {
        }
    }

    public static final class dimen {

        public static final int checkmark_area = 2131230720;

        public dimen()
        {
        }
    }

    public static final class drawable {

        public static final int ic_download_misc_file_type = 2130837546;
        public static final int ic_launcher = 2130837553;
        public static final int ic_menu_desk_clock = 2130837560;

        public drawable()
        {
        }
    }

    public static final class id {

        public static final int appIcon = 2131296450;
        public static final int date_ordered_list = 2131296342;
        public static final int description = 2131296453;
        public static final int deselect_all = 2131296347;
        public static final int download_checkbox = 2131296348;
        public static final int download_icon = 2131296349;
        public static final int download_menu_sort_by_date = 2131296586;
        public static final int download_menu_sort_by_size = 2131296585;
        public static final int download_progress = 2131296351;
        public static final int download_title = 2131296350;
        public static final int empty = 2131296344;
        public static final int last_modified_date = 2131296352;
        public static final int paused_text = 2131296454;
        public static final int progress_bar = 2131296452;
        public static final int progress_text = 2131296451;
        public static final int selection_delete = 2131296346;
        public static final int selection_menu = 2131296345;
        public static final int show_download_list_button = 2131296391;
        public static final int size_ordered_list = 2131296343;
        public static final int size_text = 2131296354;
        public static final int start_download_button = 2131296390;
        public static final int status_text = 2131296353;
        public static final int title = 2131296394;
        public static final int url_input_edittext = 2131296389;

        public id()
        {
        }
    }

    public static final class layout {

        public static final int download_list = 2130903053;
        public static final int download_list_item = 2130903054;
        public static final int list_group_header = 2130903066;
        public static final int main = 2130903073;
        public static final int notification_download = 2130903093;
        public static final int status_bar_ongoing_event_progress_bar = 2130903113;

        public layout()
        {
        }
    }

    public static final class menu {

        public static final int download_ui_menu = 2131558400;

        public menu()
        {
        }
    }

    public static final class string {

        public static final int app_name = 2131099703;
        public static final int button_cancel_download = 2131099669;
        public static final int button_queue_for_wifi = 2131099668;
        public static final int button_start_now = 2131099670;
        public static final int cancel_running_download = 2131099699;
        public static final int delete_download = 2131099695;
        public static final int deselect_all = 2131099701;
        public static final int dialog_cannot_resume = 2131099690;
        public static final int dialog_failed_body = 2131099682;
        public static final int dialog_file_already_exists = 2131099691;
        public static final int dialog_file_missing_body = 2131099687;
        public static final int dialog_insufficient_space_on_cache = 2131099689;
        public static final int dialog_insufficient_space_on_external = 2131099688;
        public static final int dialog_media_not_found = 2131099692;
        public static final int dialog_paused_body = 2131099684;
        public static final int dialog_queued_body = 2131099686;
        public static final int dialog_running_body = 2131099683;
        public static final int dialog_title_not_available = 2131099681;
        public static final int dialog_title_queued_body = 2131099685;
        public static final int download_error = 2131099680;
        public static final int download_menu_sort_by_date = 2131099675;
        public static final int download_menu_sort_by_size = 2131099674;
        public static final int download_no_application_title = 2131099693;
        public static final int download_paused = 2131099678;
        public static final int download_pending = 2131099702;
        public static final int download_queued = 2131099676;
        public static final int download_running = 2131099677;
        public static final int download_success = 2131099679;
        public static final int download_title = 2131099671;
        public static final int download_unknown_title = 2131099658;
        public static final int keep_queued_download = 2131099698;
        public static final int missing_title = 2131099673;
        public static final int no_downloads = 2131099672;
        public static final int notification_download_complete = 2131099661;
        public static final int notification_download_failed = 2131099662;
        public static final int notification_filename_extras = 2131099660;
        public static final int notification_filename_separator = 2131099659;
        public static final int notification_need_wifi_for_size = 2131099663;
        public static final int pause_download = 2131099696;
        public static final int permdesc_accessAllDownloads = 2131099657;
        public static final int permdesc_downloadCacheNonPurgeable = 2131099655;
        public static final int permdesc_downloadCompletedIntent = 2131099653;
        public static final int permdesc_downloadManager = 2131099649;
        public static final int permdesc_downloadManagerAdvanced = 2131099651;
        public static final int permlab_accessAllDownloads = 2131099656;
        public static final int permlab_downloadCacheNonPurgeable = 2131099654;
        public static final int permlab_downloadCompletedIntent = 2131099652;
        public static final int permlab_downloadManager = 2131099648;
        public static final int permlab_downloadManagerAdvanced = 2131099650;
        public static final int remove_download = 2131099694;
        public static final int resume_download = 2131099697;
        public static final int retry_download = 2131099700;
        public static final int wifi_recommended_body = 2131099667;
        public static final int wifi_recommended_title = 2131099666;
        public static final int wifi_required_body = 2131099665;
        public static final int wifi_required_title = 2131099664;

        public string()
        {
        }
    }

    public static final class style {

        public static final int Theme_Translucent = 2131165184;

        public style()
        {
        }
    }


    public R()
    {
    }
}

package de.valradex.wunddoku;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class string {
        public static int action_cancel = 0x7f090000;
        public static int action_confirm = 0x7f090001;
        public static int app_name = 0x7f090005;
        public static int documentation_action_continue = 0x7f090011;
        public static int documentation_action_delete = 0x7f090012;
        public static int documentation_action_edit = 0x7f090013;
        public static int documentation_delete_confirm_text = 0x7f090014;
        public static int documentation_delete_confirm_title = 0x7f090015;
        public static int documentation_edit_add_photos = 0x7f090016;
        public static int documentation_edit_add_signature = 0x7f090017;
        public static int documentation_edit_block_edited = 0x7f090018;
        public static int documentation_edit_delete_photo_confirm_text = 0x7f090019;
        public static int documentation_edit_delete_photo_confirm_title = 0x7f09001a;
        public static int documentation_edit_delete_signature_confirm_text = 0x7f09001b;
        public static int documentation_edit_delete_signature_confirm_title = 0x7f09001c;
        public static int documentation_edit_free_text_label = 0x7f09001d;
        public static int documentation_edit_no_photos = 0x7f09001e;
        public static int documentation_edit_no_signatures = 0x7f09001f;
        public static int documentation_edit_photo_load_failed = 0x7f090020;
        public static int documentation_edit_photos_title = 0x7f090021;
        public static int documentation_edit_progress = 0x7f090022;
        public static int documentation_edit_signatures_title = 0x7f090023;
        public static int documentation_list_empty = 0x7f090024;
        public static int documentation_list_new = 0x7f090025;
        public static int documentation_list_search_hint = 0x7f090026;
        public static int documentation_list_title = 0x7f090027;
        public static int patient_delete_blocked_text = 0x7f090070;
        public static int patient_delete_blocked_title = 0x7f090071;
        public static int patient_form_birth_date = 0x7f090072;
        public static int patient_form_city = 0x7f090073;
        public static int patient_form_first_name = 0x7f090074;
        public static int patient_form_last_name = 0x7f090075;
        public static int patient_form_phone1 = 0x7f090076;
        public static int patient_form_phone2 = 0x7f090077;
        public static int patient_form_phone3 = 0x7f090078;
        public static int patient_form_postal_code = 0x7f090079;
        public static int patient_form_save = 0x7f09007a;
        public static int patient_form_street = 0x7f09007b;
        public static int patient_form_title_edit = 0x7f09007c;
        public static int patient_form_title_new = 0x7f09007d;
        public static int patient_list_empty = 0x7f09007e;
        public static int patient_list_new = 0x7f09007f;
        public static int patient_list_search_hint = 0x7f090080;
        public static int patient_list_title = 0x7f090081;
        public static int signature_dialog_name_label = 0x7f090085;
        public static int signature_dialog_redraw = 0x7f090086;
        public static int signature_dialog_reset = 0x7f090087;
        public static int signature_dialog_save = 0x7f090088;
        public static int signature_dialog_single_stroke_hint = 0x7f090089;
        public static int signature_dialog_title = 0x7f09008a;

        private string() {}
    }

    public static final class style {
        public static int Theme_Wunddoku = 0x7f0a0009;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f0c0000;
        public static int file_paths = 0x7f0c0001;

        private xml() {}
    }
}

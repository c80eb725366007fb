package com.example.flip_coin;

public final class R {

    public static final class color {

        public static int ic_launcher_background = 2131099733;

        private color() {
        }
    }

    public static final class drawable {

        public static int ic_launcher_foreground = 2131230928;
        public static int launch_background = 2131230929;

        private drawable() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_monochrome = 2131623939;

        private mipmap() {
        }
    }

    public static final class string {

        public static int gcm_defaultSenderId = 2131820660;
        public static int google_api_key = 2131820661;
        public static int google_app_id = 2131820662;
        public static int google_crash_reporting_api_key = 2131820663;
        public static int google_storage_bucket = 2131820664;
        public static int project_id = 2131820742;

        private string() {
        }
    }

    public static final class style {

        public static int LaunchTheme = 2131886280;
        public static int NormalTheme = 2131886281;

        private style() {
        }
    }

    private R() {
    }
}

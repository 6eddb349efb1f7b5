package com.garvevia.match3.casual.resources;

public final class R {

    public static final class string {
        public static final int appcenter_app_secret = 2131558442;
        public static final int appcenter_startup_type = 2131558444;
        public static final int appcenter_use_analytics = 2131558445;
        public static final int appcenter_use_crashes = 2131558446;
        public static final int appcenter_initial_log_level = 2131558443;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131755008;

        private xml() {
        }
    }

    private R() {
    }
}

package com.velsara.nativeapp;

public final class R {
    private R() { }

    public static final class color {
        private color() { }

        public static int ic_launcher_background = 2131034176;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
    }

    public static final class xml {
        private xml() { }

        public static int network_security_config = 2131755009;
        public static int update_paths = 2131755010;
    }
}

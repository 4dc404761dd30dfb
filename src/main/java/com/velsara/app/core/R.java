package com.velsara.app.core;

public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }

        public static int ic_dz_notification = 2131165298;
    }
}

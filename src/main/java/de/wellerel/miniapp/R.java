package de.wellerel.miniapp;

public final class R {
    private R() {}

    public static final class color {
        public static int launcher_background = 0x7f020004;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;
        public static int ic_notification = 0x7f040007;
        public static int landstreicher = 0x7f040008;
        public static int landstreicher_cutout = 0x7f040009;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;
        private string() {}
    }

    public static final class style {
        public static int Theme_Wellerel = 0x7f0a0009;
        private style() {}
    }
}

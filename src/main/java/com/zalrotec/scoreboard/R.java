package com.zalrotec.scoreboard;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 0x7f030002;
        public static int green = 0x7f030005;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f050006;
        public static int ic_launcher_foreground = 0x7f050007;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0b0001;

        private string() {}
    }

    public static final class style {
        public static int Theme_Scoreboard = 0x7f0c0008;

        private style() {}
    }
}

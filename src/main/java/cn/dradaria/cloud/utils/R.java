package cn.dradaria.cloud.utils;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int activity_with_card_bg = 0x7f060027;
        public static final int activity_white_bg = 0x7f060026;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f0801f3;

        private drawable() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f12001d;

        public static final int AppBaseTheme = 0x7f12001c;

        private style() {
        }
    }
}

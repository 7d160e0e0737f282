package cn.dradaria.cloud.storage.common;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 0x7f0801f3;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f12001c;
        public static final int AppTheme = 0x7f12001d;
    }

    public static final class color {
        private color() {
        }

        public static final int activity_white_bg = 0x7f060026;
        public static final int activity_with_card_bg = 0x7f060027;
    }
}

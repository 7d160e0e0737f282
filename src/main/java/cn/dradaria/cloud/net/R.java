package cn.dradaria.cloud.net;

public final class R {
    private R(){}


    public final static class color {
        private color(){}

        public static final int activity_white_bg = 2131099686;

        public static final int activity_with_card_bg = 2131099687;
    }

    public final static class drawable {
        private drawable(){}

        public static final int ic_launcher = 2131231219;
    }

    public final static class style {
        private style(){}

        public static final int AppBaseTheme = 2131886108;

        public static final int AppTheme = 2131886109;
    }

}

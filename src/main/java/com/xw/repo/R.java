package com.xw.repo;

public final class R {
    public static final class attr {
        public static final int x_clearDrawable = 2130772376;
        public static final int x_disableClear = 2130772375;
        public static final int x_disableEmoji = 2130772379;
        public static final int x_hidePwdDrawable = 2130772378;
        public static final int x_separator = 2130772374;
        public static final int x_showPwdDrawable = 2130772377;
    }
    public static final class drawable {
        public static final int x_et_svg_ic_clear_24dp=2130837869;
        public static final int x_et_svg_ic_hide_password_24dp=2130837870;
        public static final int x_et_svg_ic_show_password_24dp=2130837871;
    }
    public static final class string{
        public static final int app_name=2131296509;
    }
    public static final class styleable {
        public static final int XEditText_x_clearDrawable = 2;
        public static final int XEditText_x_disableClear = 1;
        public static final int XEditText_x_disableEmoji = 5;
        public static final int XEditText_x_hidePwdDrawable = 4;
        public static final int XEditText_x_separator = 0;
        public static final int XEditText_x_showPwdDrawable = 3;
        public static final int[] XEditText = {com.xw.repo.R.attr.x_separator, com.xw.repo.R.attr.x_disableClear, com.xw.repo.R.attr.x_clearDrawable, com.xw.repo.R.attr.x_showPwdDrawable, com.xw.repo.R.attr.x_hidePwdDrawable, com.xw.repo.R.attr.x_disableEmoji, 2130772380};
    }
}

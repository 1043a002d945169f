package com.lorsano.crosspromotion;

public final class R {
    public static final class string {
        public static final int app_name=2131427328;
    }
    public static final class raw {
        public static final int ic_newexit_bottombg=2131361792;
        public static final int ic_newexit_close=2131361793;
        public static final int ic_newexit_no=2131361794;
        public static final int ic_newexit_topbg=2131361795;
        public static final int ic_newexit_yes=2131361796;
        public static final int ic_popcanel=2131361797;
        public static final int ic_popok=2131361798;
    }
}

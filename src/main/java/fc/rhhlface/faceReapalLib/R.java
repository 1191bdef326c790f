package fc.rhhlface.faceReapalLib;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int dl_in = 2130772006;
        public static int dl_out = 2130772007;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131099687;
        public static int purple_200 = 2131099839;
        public static int purple_500 = 2131099840;
        public static int purple_700 = 2131099841;
        public static int teal_200 = 2131099858;
        public static int teal_700 = 2131099859;
        public static int white = 2131099939;

        private color() {
        }
    }

    public static final class drawable {
        public static int ac_bg = 2131230800;
        public static int ic_launcher_background = 2131230977;
        public static int ic_launcher_foreground = 2131230978;

        private drawable() {
        }
    }

    public static final class id {
        public static int content = 2131296450;
        public static int rl_loading = 2131296901;
        public static int web_view = 2131297187;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_rb_fr_pay = 2131492893;
        public static int activity_rb_fr_webview = 2131492894;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623955;
        public static int ic_launcher_round = 2131623956;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755179;

        private string() {
        }
    }

    public static final class style {
        public static int DialogAnim = 2131820722;
        public static int PayKeyBoardDialog = 2131820737;
        public static int Theme_RonngbaoLib = 2131820855;

        private style() {
        }
    }
}

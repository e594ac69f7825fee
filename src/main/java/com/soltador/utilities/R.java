package com.soltador.utilities;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static int landscapeOnly = 2131034115;
    }

    public static final class color {
        private color() {
        }

        public static int base_gray_background = 2131099683;
        public static int black = 2131099684;
        public static int skf_blue = 2131099887;
        public static int skf_dark_blue = 2131099889;
        public static int title_bg_light_grey = 2131099902;
        public static int transparent = 2131099906;
        public static int white = 2131099908;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int text_legal_segmented_group = 2131165696;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_movie_overlay_play = 2131230941;
    }

    public static final class id {
        private id() {
        }

        public static int frame = 2131296727;
        public static int play_button = 2131297034;
        public static int toolbar = 2131297437;
        public static int video = 2131297496;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_video = 2131492907;
    }

    public static final class string {
        private string() {
        }

        public static int AppNamePrefixKey = 2131820557;
        public static int LegalKey = 2131820639;
        public static int ownership = 2131821104;
        public static int privacy_policy = 2131821110;
        public static int terms_and_conditions = 2131821160;
    }
}

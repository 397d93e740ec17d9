package com.lannozo.android.snake;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adUnitId = 0x7f010001;
        public static final int testing = 0x7f010002;
        public static final int backgroundColor = 0x7f010003;
        public static final int textColor = 0x7f010004;
        public static final int keywords = 0x7f010005;
        public static final int refreshInterval = 0x7f010006;
        public static final int isGoneWithoutAd = 0x7f010007;

    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int app=0x7f020001;
        public static final int apple=0x7f020002;
        public static final int background=0x7f020003;
        public static final int continue_down=0x7f020004;
        public static final int continue_up=0x7f020005;
        public static final int curve1=0x7f020006;
        public static final int curve2=0x7f020007;
        public static final int curve3=0x7f020008;
        public static final int curve4=0x7f020009;
        /**  The exit button images.
         */
        public static final int exit_down=0x7f02000a;
        public static final int exit_up=0x7f02000b;
        public static final int frame_bottom=0x7f02000c;
        public static final int frame_left=0x7f02000d;
        public static final int frame_right=0x7f02000e;
        public static final int frame_top=0x7f02000f;
        public static final int gameover=0x7f020010;
        public static final int gamepause=0x7f020011;
        public static final int head1=0x7f020012;
        public static final int head2=0x7f020013;
        public static final int head3=0x7f020014;
        public static final int head4=0x7f020015;
        public static final int instruction=0x7f020016;
        public static final int level=0x7f020017;
        public static final int level_area=0x7f020018;
        public static final int level_cleared=0x7f020019;
        public static final int line1=0x7f02001a;
        public static final int line2=0x7f02001b;
        public static final int new_down=0x7f02001c;
        public static final int new_up=0x7f02001d;
        public static final int num0=0x7f02001e;
        public static final int num1=0x7f02001f;
        public static final int num2=0x7f020020;
        public static final int num3=0x7f020021;
        public static final int num4=0x7f020022;
        public static final int num5=0x7f020023;
        public static final int num6=0x7f020024;
        public static final int num7=0x7f020025;
        public static final int num8=0x7f020026;
        public static final int num9=0x7f020027;
        public static final int off_down=0x7f020028;
        public static final int off_up=0x7f020029;
        public static final int ok_down=0x7f02002a;
        public static final int ok_up=0x7f02002b;
        public static final int on_down=0x7f02002c;
        public static final int on_up=0x7f02002d;
        public static final int quit=0x7f02002e;
        public static final int score=0x7f02002f;
        public static final int score_area=0x7f020030;
        public static final int score_level=0x7f020031;
        public static final int snake=0x7f020032;
        public static final int snake_dead=0x7f020033;
        public static final int snake_icon=0x7f020034;
        public static final int stone1=0x7f020035;
        public static final int stone2=0x7f020036;
        public static final int tail1=0x7f020037;
        public static final int tail2=0x7f020038;
        public static final int tail3=0x7f020039;
        public static final int tail4=0x7f02003a;
        public static final int treasure=0x7f02003b;
        public static final int viagra=0x7f02003c;

    }
    public static final class id {
        public static final int BANNER=0x7f050000;
        public static final int IAB_BANNER=0x7f050002;
        public static final int IAB_LEADERBOARD=0x7f050003;
        public static final int IAB_MRECT=0x7f050001;
        public static final int MENU_ABOUT=0x7f050008;
        public static final int MENU_MORE=0x7f050007;
        /**  Menu item id 
         */
        public static final int MENU_QUIT=0x7f050009;
        public static final int adView=0x7f050006;
        public static final int menu_view=0x7f050005;
        public static final int snake_view=0x7f050004;

    }
    public static final class layout {
        public static final int main=0x7f030000;

    }
    public static final class menu {
        public static final int snake_menu=0x7f060000;

    }
    public static final class raw {
        public static final int die=0x7f040000;
        public static final int fruiteat=0x7f040001;
        public static final int score=0x7f040002;

    }
    public static final class string {
        public static final int about=0x7f090009;
        public static final int app_name=0x7f090001;
        public static final int exit=0x7f09000a;
        public static final int guide_1=0x7f090002;
        public static final int guide_2=0x7f090003;
        public static final int hello=0x7f090000;
        public static final int level_clear=0x7f090004;
        public static final int more=0x7f09000c;
        public static final int textClose=0x7f090008;
        public static final int textCopyright=0x7f09000b;
        public static final int textExitQuery=0x7f090005;
        public static final int textNo=0x7f090007;
        public static final int textYes=0x7f090006;
        public static final int version=0x7f09000d;

    }
    public static final class styleable {
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        // Offsets of each attribute in the com_google_ads_AdView array
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
        public static final int com_google_ads_AdView_backgroundColor = 3;
        public static final int com_google_ads_AdView_isGoneWithoutAd = 7;
        public static final int com_google_ads_AdView_keywords = 5;
        public static final int com_google_ads_AdView_refreshInterval = 6;
        public static final int com_google_ads_AdView_testing = 2;
        public static final int com_google_ads_AdView_textColor = 4;
    }
}

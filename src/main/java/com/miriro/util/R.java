package com.miriro.util;

public final class R {
    public static final class string{
        public static final int app_name = 0x7f08002b;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030001;
    }

    public static final class drawable {
        public static final int loading_green_white = 0x7f0200b6;
    }

    public static final class color {
        public static final int black = 0x7f0c0019;
        public static final int blue = 0x7f0c001a;
        public static final int brown = 0x7f0c0021;
        public static final int cyan = 0x7f0c002d;
        public static final int editBg = 0x7f0c0035;
        public static final int green = 0x7f0c0038;
        public static final int telFare = 0x7f0c0071;
        public static final int white = 0x7f0c0088;
        public static final int grey = 0x7f0c0039;
        public static final int purple = 0x7f0c0060;
        public static final int red = 0x7f0c0061;
    }
}

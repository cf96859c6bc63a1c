package com.samsung.health;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int menu_icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int permission_desc=0x7f040004;
        public static final int permission_label=0x7f040003;
        public static final int permission_message=0x7f040005;
        public static final int permission_name=0x7f040002;
        public static final int service_intent=0x7f040001;
    }
    public static final class xml {
        public static final int device_filter=0x7f030000;
    }
}

package com.torbenix.ejoysdk.vendor.export;

public final class R {
    private R() {
    }

    public static final class string {
        /**
         * The application name.
         */
        public static final int app_name = 0x7f0e001d;
        public static final int sg_permission_failed=0x7f0e006d;
        public static final int sg_dialog_ok=0x7f0e006c;
        public static final int sg_app_store_not_exist = 0x7f0e006a;
        public static final int sg_app_store_select = 0x7f0e006b;
	}

    public static final class xml {
        public static final int sg_apk_path = 0x7f110005;
    }

}

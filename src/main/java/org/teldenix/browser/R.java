package org.teldenix.browser;

/**
 * Constants for resources referenced by code.
 */
public final class R {
    private R() {}

    /**
     * Constants for {@code <string>} resources.
     */
    public static final class string {
        private string() {}

        /**
         * {@code <string name="app_name">} resource ID.
         */
        public static int app_name = 2131296257;
    }

    /**
     * Constants for {@code mipmap} resources.
     */
    public static final class mipmap {
        private mipmap() {}

        /**
         * {@code ic_launcher} resource ID.
         */
        public static int ic_launcher = 2131230720;

        /**
         * {@code ic_launcher_round} resource ID.
         */
        public static int ic_launcher_round = 2131230721;
    }

    /**
     * Constants for {@code xml} resources.
     */
    public static final class xml {
        private xml() {}

        /**
         * {@code filepaths} resource ID.
         */
        public static int filepaths = 2131492864;
    }
}

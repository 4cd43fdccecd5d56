package com.global.sdk.model;

/** The server's system settings (Config.getSetting()). Gson-parsed server answer. */
public class SysSettingInfo {
    public boolean status;
    public String errortext;
    /** "2" hides Facebook sharing, "3" hides Twitter sharing. */
    private String share_type;
    private boolean enable_realname;
    private boolean enable_agreement_popup;
    private RealnameConfig realname_config;

    public String getShare_type() {
        return share_type;
    }

    public boolean isEnable_realname() {
        return enable_realname;
    }

    public boolean isEnable_agreement_popup() {
        return enable_agreement_popup;
    }

    public RealnameConfig getRealname_config() {
        return realname_config;
    }

    /** Real-name check providers. */
    public static class RealnameConfig {
        private Appota appota;

        public Appota getAppota() {
            return appota;
        }
    }

    /** The Appota (gamota) real-name check's game id and secret key. */
    public static class Appota {
        private String game_id;
        private String secret_key;

        public String getGame_id() {
            return game_id;
        }

        public String getSecret_key() {
            return secret_key;
        }
    }
}

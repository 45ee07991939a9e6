// Stand-in for the TapTap anti-addiction SDK's Config (a compliance service) and its Builder.
package com.tapsdk.antiaddiction;

public class Config {

    private final String clientId;
    private final boolean tapLogin;
    private final boolean switchAccount;

    private Config(Builder builder) {
        clientId = builder.clientId;
        tapLogin = builder.tapLogin;
        switchAccount = builder.switchAccount;
    }

    public static class Builder {

        private String clientId;
        private boolean tapLogin;
        private boolean switchAccount;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            tapLogin = enable;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            switchAccount = show;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}

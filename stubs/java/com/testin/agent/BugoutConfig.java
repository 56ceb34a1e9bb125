// Stand-in for the Testin Bugout crash reporter's BugoutConfig: a plain holder of the options set.
package com.testin.agent;

import android.content.Context;

public class BugoutConfig {

    final String appKey;
    final boolean errorActivity;
    final boolean collectNDKCrash;
    final boolean openCrash;
    final boolean openEx;
    final boolean qaMaster;
    final boolean closeOption;
    final boolean logCat;

    private BugoutConfig(Builder b) {
        appKey = b.appKey;
        errorActivity = b.errorActivity;
        collectNDKCrash = b.collectNDKCrash;
        openCrash = b.openCrash;
        openEx = b.openEx;
        qaMaster = b.qaMaster;
        closeOption = b.closeOption;
        logCat = b.logCat;
    }

    public static class Builder {

        private String appKey;
        private boolean errorActivity;
        private boolean collectNDKCrash;
        private boolean openCrash;
        private boolean openEx;
        private boolean qaMaster;
        private boolean closeOption;
        private boolean logCat;

        public Builder(Context context) {
        }

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withErrorActivity(boolean errorActivity) {
            this.errorActivity = errorActivity;
            return this;
        }

        public Builder withCollectNDKCrash(boolean collectNDKCrash) {
            this.collectNDKCrash = collectNDKCrash;
            return this;
        }

        public Builder withOpenCrash(boolean openCrash) {
            this.openCrash = openCrash;
            return this;
        }

        public Builder withOpenEx(boolean openEx) {
            this.openEx = openEx;
            return this;
        }

        public Builder withQAMaster(boolean qaMaster) {
            this.qaMaster = qaMaster;
            return this;
        }

        public Builder withCloseOption(boolean closeOption) {
            this.closeOption = closeOption;
            return this;
        }

        public Builder withLogCat(boolean logCat) {
            this.logCat = logCat;
            return this;
        }

        public BugoutConfig build() {
            return new BugoutConfig(this);
        }
    }
}

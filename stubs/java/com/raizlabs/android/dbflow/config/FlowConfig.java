// Replacement for DBFlow 4.x (not served by any registry): the settings FlowManager.init takes.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Settings handed to FlowManager.init. Only the application context is kept.
 */
public final class FlowConfig {

    private final Context context;

    private FlowConfig(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds a FlowConfig for the given context.
     */
    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}

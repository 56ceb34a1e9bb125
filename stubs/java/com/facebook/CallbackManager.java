// Stand-in for the Facebook Android SDK's CallbackManager: only holds the callbacks registered with it.
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface CallbackManager {

    /** Always false: the stand-in posts its results itself instead of reading activity results. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new Holder();
        }

        /** The callbacks registered through this manager, kept only for inspection. */
        public static class Holder implements CallbackManager {

            public final List<FacebookCallback<?>> callbacks = new ArrayList<>();

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return false;
            }
        }
    }
}

package com.facebook;

/*
 * Stand-in for the Facebook SDK's CallbackManager, not the real one. Activity results are passed
 * in here; the login result is read by CallbackManagerImpl.
 */

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

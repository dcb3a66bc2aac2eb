// Stand-in for the Facebook SDK's sign-in service, which can't be had here (see README).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // No Facebook activity ever answers here, so no result is ours to handle.
            return (requestCode, resultCode, data) -> false;
        }
    }
}

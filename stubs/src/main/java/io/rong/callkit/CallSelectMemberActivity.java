// Stand-in for the RongCloud call SDK (not served by Maven Central; calls need a device and a call server that can't be had here): the screen that picks whom to call; it tells the user that no call can be placed and returns nothing.
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;

public class CallSelectMemberActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongCallKit.unavailable(this);
        setResult(RESULT_CANCELED);
        finish();
    }
}

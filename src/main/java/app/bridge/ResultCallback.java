package app.bridge;

import com.welmeza.qhkhanhhoa.MainActivity;

import d4.d_2;
import d4.i_2;

public final class ResultCallback implements d_2<String> {
    public final MainActivity activity;

    public ResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(i_2<String> task) {
        // When task.m() is false, it returns without registering anything or reporting an error.
        if (!task.m()) {
            return;
        }

        String token = task.i();
        activity.registerDeviceToken(token);
    }
}

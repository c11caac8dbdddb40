package app.bridge;

import com.welmeza.qhkhanhhoa.MainActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ResultCallback implements OnCompleteListener<String> {
    public final MainActivity activity;

    public ResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        // When task.isSuccessful() is false, it returns without registering anything or reporting an error.
        if (!task.isSuccessful()) {
            return;
        }

        String token = task.getResult();
        activity.registerDeviceToken(token);
    }
}

// Stand-in for what every payment screen does with the gateway: once shown, it posts the payment form the
// library built to the gateway stand-in on a worker thread and hands the answer over on the main thread.
// There is no real page; a page left with the back button reports that instead and drops a late answer.
package gateway;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public abstract class PaymentPage extends Fragment {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "payment-page");
        thread.setDaemon(true);
        return thread;
    });

    private final String postData;
    private final Consumer<JSONObject> onAnswer;
    private final Runnable onBack;
    private boolean posted;
    private boolean done;

    protected PaymentPage(String postData, Consumer<JSONObject> onAnswer, Runnable onBack) {
        this.postData = postData;
        this.onAnswer = onAnswer;
        this.onBack = onBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!posted && !done) {
            posted = true;
            pay(postData, answer -> {
                if (!done) {
                    done = true;
                    onAnswer.accept(answer);
                }
            });
        }
    }

    public void onBackButtonClicked() {
        if (!done) {
            done = true;
            onBack.run();
        }
    }

    /** Posts the form to the gateway off the main thread; the answer comes back on the main thread. */
    public static void pay(String postData, Consumer<JSONObject> onAnswer) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            JSONObject answer = Gateway.post(postData);
            main.post(() -> onAnswer.accept(answer));
        });
    }

    public static boolean succeeded(JSONObject answer) {
        return "success".equals(answer.optString("status"));
    }
}

package rx_activity_result;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import rx.Observable;
import rx.Subscriber;

/**
 * Stand-in for the rx_activity_result library (not served): starts an activity for a result
 * from a headless fragment added to the asking activity, and emits the result once.
 */
public final class RxActivityResult {

    private static Application application;

    private RxActivityResult() {
    }

    public static void register(Application app) {
        application = app;
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        return new Builder<T>(activity);
    }

    public static final class Builder<T extends Activity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(new Observable.OnSubscribe<Result<T>>() {
                @Override
                public void call(Subscriber<? super Result<T>> subscriber) {
                    ResultFragment<T> fragment = new ResultFragment<T>();
                    fragment.activity = activity;
                    fragment.intent = intent;
                    fragment.subscriber = subscriber;
                    FragmentManager manager = activity.getFragmentManager();
                    manager.beginTransaction().add(fragment, "rx_activity_result").commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }
            });
        }
    }

    /**
     * Starts the intent when attached and hands the result on, then removes itself.
     */
    public static final class ResultFragment<T extends Activity> extends Fragment {
        private static final int REQUEST_CODE = 0x5a5a;
        T activity;
        Intent intent;
        Subscriber<? super Result<T>> subscriber;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(new Result<T>(activity, requestCode, resultCode, data));
                subscriber.onCompleted();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

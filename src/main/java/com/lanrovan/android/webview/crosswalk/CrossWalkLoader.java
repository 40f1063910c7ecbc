/*
 * Produces a CrossWalk-backed WebViewFactory asynchronously. load first tries to initialise the
 * XWalk runtime. If that fails, it tries to download the runtime APK for the device's CPU
 * architecture, when DownloadChecker allows it. The final boolean becomes a
 * CrossWalkWebViewProvider on success or null otherwise. Each stage wraps a CrossWalk listener in
 * an Observable that emits one boolean from its callbacks and then completes.
 */
package com.lanrovan.android.webview.crosswalk;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.android.wacai.webview.WebViewFactory;
import com.lanrovan.lib.common.log.Logger;

import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkUpdater;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Keep
public class CrossWalkLoader {

    public Observable<WebViewFactory> load(Context context) {
        // The application context is used for both stages, and the cast requires
        // getApplicationContext to return the Application object.
        final Context finalContext = context.getApplicationContext();
        CrossWalkSetup.init((Application) finalContext);
        return initXWalk(finalContext)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    // A failed init falls through to a download attempt; a successful init skips
                    // the download entirely.
                    @Override
                    public Observable<Boolean> call(Boolean success) {
                        if (!success) {
                            return downloadXWalk(finalContext);
                        } else {
                            return Observable.just(true);
                        }
                    }
                })
                .map(toProvider());
    }

    /**
     * Maps the outcome to a factory. False can come from a failed init followed by a refused,
     * failed or cancelled download, and yields null, so subscribers receive a null factory in that
     * case.
     */
    static Func1<Boolean, WebViewFactory> toProvider() {
        return new Func1<Boolean, WebViewFactory>() {
            @Override
            public WebViewFactory call(Boolean success) {
                return success ? new CrossWalkWebViewProvider() : null;
            }
        };
    }

    final Observable<Boolean> downloadXWalk(final Context context) {

        // When downloading is not allowed, the chain emits false at once, which toProvider turns
        // into null.
        if (!DownloadChecker.canDownload()) {
            return Observable.just(false);
        }
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The cancelled, failed and completed callbacks each emit one boolean and then
                // complete. The started and progress callbacks only log.
                XWalkUpdater mXWalkUpdate = new XWalkUpdater(new XWalkUpdater.XWalkBackgroundUpdateListener() {

                    @Override
                    public void onXWalkUpdateStarted() {
                        if (Logger.enabled) {
                            Logger.debug("CrossWalkLoader", "start downloading");
                        }
                    }


                    @Override
                    public void onXWalkUpdateProgress(int percentage) {
                        if (Logger.enabled) {
                            Logger.debug("CrossWalkLoader", "downloading " + percentage);
                        }
                    }

                    @Override
                    public void onXWalkUpdateCancelled() {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onXWalkUpdateFailed() {
                        if (Logger.enabled) {
                            Logger.debug("CrossWalkLoader", "download xwalk failed");
                        }
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onXWalkUpdateCompleted() {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }, context);
                // The APK is chosen per architecture: an x86 device fetches the file ending in
                // -x86.apk, and any other device the one ending in -arm.apk.
                mXWalkUpdate.setXWalkApkUrl("https://cdn.example/crosswalk/webview-23.53.589.4-" + makeTargetName() + ".apk");
                mXWalkUpdate.updateXWalkRuntime();
            }
        });
    }

    /**
     * Every CPU for which CpuArch.isX86 is false gets "arm".
     */
    private static String makeTargetName() {
        String arch = "arm";
        if (CpuArch.isX86()) {
            arch = "x86";
        }
        return arch;
    }


    final Observable<Boolean> initXWalk(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Only the failed and completed callbacks emit to the subscriber; the started and
                // cancelled callbacks do nothing.
                XWalkInitializer mXWalkInitializer = new XWalkInitializer(new XWalkInitializer.XWalkInitListener() {

                    @Override
                    public void onXWalkInitStarted() {

                    }

                    @Override
                    public void onXWalkInitCancelled() {

                    }

                    @Override
                    public void onXWalkInitFailed() {
                        if (Logger.enabled) {
                            Logger.warn("CrossWalkLoader", "init xwalk failed");
                        }
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onXWalkInitCompleted() {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }, context.getApplicationContext());
                mXWalkInitializer.initAsync();
            }
        }).subscribeOn(Schedulers.io());
    }
}

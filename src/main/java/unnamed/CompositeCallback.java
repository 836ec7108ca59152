/*
 * One class stands in for many single-method callbacks: type picks the branch that shared methods
 * such as attachCompleter, apply, accept, onComplete, onPaidEvent and onSuccess take, and target
 * holds the object that branch works on. Methods with a single use, such as transform, construct,
 * onImageAvailable or applyToCursor, ignore type and cast target directly. The creator must pair
 * each type with a target of the class that branch casts to, or the call fails with
 * ClassCastException. The behaviours cover camera capture futures, caption samples, Gson object
 * construction, content committed by an input method, cursor grouping and ad revenue reporting.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.Logger;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.text.CueEncoder;
import androidx.media3.extractor.text.CuesWithTiming;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.reflect.ReflectionHelper;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

public final class CompositeCallback implements CallbackToFutureAdapter.Resolver, AsyncFunction, androidx.media3.common.util.Consumer, ObjectConstructor, InputConnectionCompat.OnCommitContentListener, CornerMeasureTransform, StoreQueries.CursorFunction, SampleReader.Output, androidx.core.util.Consumer, AdCallbacks.Listener, OnCompleteListener, ImageReaderProxy.OnImageAvailableListener, OnSuccessListener, OnFailureListener {
    /**
     * Chooses the branch in each switching method; any value not listed in a switch falls to its
     * default branch.
     */
    public final int type;
    /**
     * Cast by every method to the class its branch needs, so it has to match type.
     */
    public final Object target;

    public CompositeCallback(int type, Object owner, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Relative measures pass through unchanged; any other measure is resolved against the bounds
     * and divided by the shorter side. If resolve gives 20 on a 100 by 40 rect, the result is 20 /
     * 40 = 0.5.
     */
    @Override
    public final CornerMeasure transform(CornerMeasure measure) {
        RectF bounds = (RectF) this.target;
        if (measure instanceof RelativeCornerMeasure) {
            return measure;
        }
        return new RelativeCornerMeasure(measure.resolve(bounds) / Math.min(bounds.width(), bounds.height()));
    }

    /**
     * Wraps the committed content in a ContentInfoCompat tagged SOURCE_INPUT_METHOD and hands it
     * to the view's receive-content pipeline. It returns true only when performReceiveContent
     * returns null, that is, when nothing was left unconsumed.
     */
    public final boolean onCommitContent(InputContentInfoCompat content, int flags, Bundle bundle) {
        View view = (View) this.target;
        // On API 25 and later, INPUT_CONTENT_GRANT_READ_URI_PERMISSION needs the content permission
        // first; if that request fails, the content is refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                content.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The caller's bundle is copied rather than changed, and the unwrapped platform
            // content info is put in it so a receiver can reach the original object.
            Parcelable info = (Parcelable) content.unwrap();
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(new ClipData(content.getDescription(), new ClipData.Item(content.getContentUri())), ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(content.getLinkUri());
        builder.setExtras(bundle);
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }

    /**
     * Gson object constructor backed by the held no-argument constructor. InstantiationException
     * is rethrown as RuntimeException, while a failure inside the constructor or an access failure
     * goes to ErrorReporter.reportError; if that returns, the result is null.
     */
    @Override
    public final Object construct() {
        Constructor constructor = (Constructor) this.target;
        try {
            // A null varargs array is taken by reflection as an empty argument list.
            return constructor.newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
        } catch (InvocationTargetException e2) {
            StringBuilder sb = new StringBuilder("Failed to invoke constructor '");
            sb.append(ReflectionHelper.constructorToString(constructor));
            sb.append("' with no args");
            ErrorReporter.reportError(sb.toString(), e2.getCause());
            return null;
        } catch (IllegalAccessException e3) {
            ErrorReporter.reportError("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e3);
            return null;
        }
    }

    /**
     * Takes the newest image from the reader and queues it in the control's image buffer. A null
     * result means no image was ready and is skipped, and IllegalStateException from the reader is
     * logged, not thrown.
     */
    @Override
    public final void onImageAvailable(ImageReaderProxy source) {
        ZeroShutterLagControl control = (ZeroShutterLagControl) this.target;
        try {
            ImageProxy image = source.acquireLatestImage();
            if (image != null) {
                control.imageBuffer.enqueue(image);
            }
        } catch (IllegalStateException e) {
            Logger.e("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
        }
    }

    /**
     * Hands the sample and its timestamp to CeaUtil.consume, which writes the caption data to the
     * target's track outputs.
     */
    @Override
    public final void onSample(long timeUs, ParsableByteArray buffer) {
        CeaUtil.consume(timeUs, buffer, ((TrackOutputs) this.target).outputs);
    }

    /**
     * Logs the failed update check and completes the deferred with false, so anything awaiting it
     * gets a value instead of an exception.
     */
    @Override
    public final void onFailure(Exception exc) {
        CompletableDeferred result = (CompletableDeferred) this.target;
        AppLog.error("Failed to check for updates", exc);
        result.complete(Boolean.FALSE);
    }

    @Override
    public final void onSuccess(Object obj) {
        // Every type forwards the result to the same Function1.invoke.
        switch (this.type) {
            case 27:
                ((Function1) this.target).invoke(obj);
                return;
            default:
                ((Function1) this.target).invoke(obj);
                return;
        }
    }

    public CompositeCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Fixes type to 11, so accept on this instance takes the load-event branch.
     */
    public CompositeCallback(LoadEvents.Dispatcher dispatcher, IOException exception) {
        this.type = 11;
        this.target = dispatcher;
    }

    /**
     * Type 11 calls onEvent on each callback passed in. Every other type encodes the cues of a
     * CuesWithTiming with CueEncoder into a SampleCollector entry keyed by its start time.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 11:
                LoadEvents.Dispatcher dispatcher = (LoadEvents.Dispatcher) this.target;
                ((LoadEvents.Callback) obj).onEvent();
                return;
            default:
                SampleCollector collector = (SampleCollector) this.target;
                CuesWithTiming timedContent = (CuesWithTiming) obj;
                SampleCollector.Entry entry = new SampleCollector.Entry(timedContent.startTimeUs, new CueEncoder().encode(timedContent.cues, timedContent.durationUs));
                // Every entry is stored. The sentinel C.TIME_UNSET turns off the cutoff, and
                // otherwise only entries ending at or after the cutoff are emitted.
                collector.entries.add(entry);
                long cutoffTimeUs = collector.cutoffTimeUs;
                if (cutoffTimeUs == C.TIME_UNSET || timedContent.endTimeUs >= cutoffTimeUs) {
                    collector.emit(entry);
                    return;
                }
                return;
        }
    }

    /**
     * Type 3 runs once the step before it has produced a Boolean. On TRUE it registers a result
     * waiter on the capture control and wraps the waiter's future with a timeout; on anything
     * else, null included, it yields an already-completed null future. Every other type delegates
     * to a Function1 that returns the future.
     */
    @Override
    public final ListenableFuture apply(Object obj) {
        ListenableFuture future;
        switch (this.type) {
            case 3:
                CaptureStages.AePreCaptureTask task = (CaptureStages.AePreCaptureTask) this.target;
                if (Boolean.TRUE.equals(obj)) {
                    long timeoutNanos = task.timeoutNanos;
                    ScheduledExecutorService scheduler = task.scheduler;
                    CaptureControl control = task.control;
                    ResultCheck check = new ResultCheck(0);
                    // Nanoseconds become milliseconds by integer division, so 1,500,000,000 ns
                    // gives 1500 ms and any sub-millisecond remainder is dropped.
                    long timeoutMillis = timeoutNanos / 1000000L;
                    CaptureStages.ResultWaiter waiter = new CaptureStages.ResultWaiter(check);
                    control.addResultListener(waiter);
                    IndexedTask removeListener = new IndexedTask(5, control, waiter);
                    Executor executor = control.executor;
                    ListenableFuture result = waiter.future;
                    // The task built from the control and waiter runs on the control's executor
                    // once the waiter's future finishes, whether it succeeds, fails or is
                    // cancelled.
                    result.addListener(removeListener, executor);
                    future = CallbackToFutureAdapter.getFuture(new TimeoutResolver(result, scheduler, timeoutMillis, 1));
                    break;
                } else {
                    future = Futures.immediateFuture(null);
                    break;
                }
            default:
                Function1 function = (Function1) this.target;
                return (ListenableFuture) function.invoke(obj);
        }
        return future;
    }

    /**
     * Each type ties the completer to a different step and returns a string that
     * CallbackToFutureAdapter uses to describe the future. Types 4, 13, 17 and 18 only store the
     * completer so other code can finish it later. Type 1 completes it at once. The others hand it
     * to work that completes it later.
     */
    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.type) {
            case 0:
                ((CaptureStages.AePreCaptureStep) this.target).owner.meteringHandler.triggerPrecapture(completer);
                ((CaptureStages.AePreCaptureStep) this.target).result.precaptureTriggered = true;
                return "AePreCapture";
            case 1:
                ((CaptureStages.PostCaptureStep) this.target).owner.torchHandler.finish();
                completer.set(null);
                return "invokePostCaptureFuture";
            case 2:
                ((CaptureConfig.Builder) this.target).addCameraCaptureCallback(new CompleterCaptureCallback(completer));
                return "submitStillCapture";
            case 4:
                ((CaptureStages.ResultWaiter) this.target).completer = completer;
                return "waitFor3AResult";
            case 7:
                Deferred pendingResult = (Deferred) this.target;
                // When the Job finishes, the forwarder passes the deferred's outcome on to the
                // completer.
                CompletionForwarder forwarder = new CompletionForwarder(completer, pendingResult);
                ((Job) pendingResult).invokeOnCompletion(forwarder);
                return "Deferred.asListenableFuture";
            case 8:
                DataFetcher.Request request = (DataFetcher.Request) this.target;
                request.owner.executor.execute(new IndexedTask(14, request, completer));
                return "fetchData";
            case 9:
                PrecaptureController controller = (PrecaptureController) this.target;
                controller.executor.execute(new IndexedTask(19, controller, completer));
                return "triggerAePrecapture";
            case 13:
                RequestTracker.CompleteListener listener = (RequestTracker.CompleteListener) this.target;
                listener.completer = completer;
                return "RequestCompleteListener[" + listener + "]";
            case 17:
                SurfaceRequests.Settable settable = (SurfaceRequests.Settable) this.target;
                settable.completer = completer;
                return "SettableFuture hashCode: " + settable.hashCode();
            case 18:
                SurfaceOutputHandle surfaceOutput = (SurfaceOutputHandle) this.target;
                surfaceOutput.closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            default:
                // The session config is tagged with the completer's hash, and a repeating capture
                // callback is registered. That callback shares an AtomicBoolean with the
                // cancellation task, which runs on the cancelling thread through directExecutor.
                SessionConfig.Builder builder = (SessionConfig.Builder) this.target;
                builder.addTag("androidx.camera.video.VideoCapture.streamUpdate", completer.hashCode());
                AtomicBoolean done = new AtomicBoolean(false);
                StreamUpdateCallback callback = new StreamUpdateCallback(done, completer, builder);
                completer.addCancellationListener(new SwitchTask(12, done, builder, callback), CameraXExecutors.directExecutor());
                builder.addRepeatingCameraCaptureCallback(callback);
                // A completer hash of 31 gives
                // "androidx.camera.video.VideoCapture.streamUpdate[0x1f]".
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", Integer.valueOf(completer.hashCode()));
        }
    }

    /**
     * Runs on any completion, successful or not. Type 22 releases the intent. Every other type
     * sets the pending completion to null; trySetResult ignores the call if it has already been
     * completed.
     */
    @Override
    public final void onComplete(Task task) {
        switch (this.type) {
            case 22:
                Intent intent = (Intent) this.target;
                IntentDelivery.releaseIntent(intent);
                return;
            default:
                SyncTasks.Pending pending = (SyncTasks.Pending) this.target;
                pending.completion.trySetResult(null);
                return;
        }
    }

    /**
     * Both branches turn the revenue into currency units, log it and report an impression with a
     * placement label. Banners use "small_banner" or "banner", and interstitials use
     * "interstitial".
     */
    @Override
    public final void onPaidEvent(AdRevenue revenue) {
        switch (this.type) {
            case 25: {
                BannerAd banner = (BannerAd) this.target;
                long valueMicros = revenue.valueMicros;
                String currencyCode = revenue.currencyCode;
                // Dividing by the double 1E06 keeps the fraction, so 1,250,000 micros gives 1.25.
                double value = valueMicros / 1E06;
                AppLog.debug(BannerAd.getLabel(banner) + " ad impression - Value: " + value + " " + currencyCode);
                Context context = BannerAd.getContext(banner);
                String placement = BannerAd.isSmallBanner(banner) ? "small_banner" : "banner";
                RetargetingCampaign.INSTANCE.trackAdImpression(context, placement, value, currencyCode);
                return;
            }
            default: {
                InterstitialAdController interstitial = (InterstitialAdController) this.target;
                long valueMicros = revenue.valueMicros;
                String currencyCode = revenue.currencyCode;
                double value = valueMicros / 1E06;
                AppLog.debug("Interstitial ad impression - Value: " + value + " " + currencyCode);
                Activity activity = InterstitialAdController.getActivity(interstitial);
                RetargetingCampaign.INSTANCE.trackAdImpression(activity, "interstitial", value, currencyCode);
                return;
            }
        }
    }

    /**
     * Fills the target map in place and returns null. Rows that share an id add to the same set,
     * and column 0 is boxed to a Long key.
     */
    @Override
    public final Object applyToCursor(Object obj) {
        HashMap entriesById = (HashMap) this.target;
        Cursor cursor = (Cursor) obj;
        // Groups the rows by the id in the first column.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            Set set = (Set) entriesById.get(id);
            if (set == null) {
                set = new HashSet<>();
                entriesById.put(id, set);
            }
            // Entries go into a HashSet, so duplicates collapse according to the entry's equals.
            set.add(new StoreQueries.Entry(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }
}

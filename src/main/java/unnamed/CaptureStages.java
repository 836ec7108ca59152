package unnamed;

import android.hardware.camera2.TotalCaptureResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;

/** Stages of a still capture: the AE precapture before it, the torch after it, and the wait for a capture result. */
public final class CaptureStages {
    private CaptureStages() {
    }

    /** What a capture runs on: the precapture trigger and the torch. */
    public static final class Pipeline {
        public final PrecaptureController meteringHandler;
        public final Torch torchHandler;

        public Pipeline(PrecaptureController meteringHandler, Torch torchHandler) {
            this.meteringHandler = meteringHandler;
            this.torchHandler = torchHandler;
        }
    }

    /** The torch lit for a capture; finish() turns it off again. */
    public static final class Torch {
        public boolean on;

        public void finish() {
            on = false;
        }
    }

    /** What the stages of one capture did. */
    public static final class Result {
        public boolean precaptureTriggered;
    }

    /** Waits, after a precapture, for a capture result that passes the check, at most timeoutNanos. */
    public static final class AePreCaptureTask {
        public final long timeoutNanos;
        public final ScheduledExecutorService scheduler;
        public final CaptureControl control;

        public AePreCaptureTask(long timeoutNanos, ScheduledExecutorService scheduler, CaptureControl control) {
            this.timeoutNanos = timeoutNanos;
            this.scheduler = scheduler;
            this.control = control;
        }
    }

    /** Triggers the AE precapture and records it in the result. */
    public static final class AePreCaptureStep {
        public final Pipeline owner;
        public final Result result;

        public AePreCaptureStep(Pipeline owner, Result result) {
            this.owner = owner;
            this.result = result;
        }
    }

    /** After the capture: turns the torch off. */
    public static final class PostCaptureStep {
        public final Pipeline owner;

        public PostCaptureStep(Pipeline owner) {
            this.owner = owner;
        }
    }

    /** Completes its future with the first capture result that passes the check. */
    public static final class ResultWaiter implements CaptureControl.ResultListener {
        public final ResultCheck check;
        public CallbackToFutureAdapter.Completer completer;
        public final ListenableFuture future;

        public ResultWaiter(ResultCheck check) {
            this.check = check;
            this.future = CallbackToFutureAdapter.getFuture(new CompositeCallback(4, this));
        }

        @Override
        public boolean onCaptureResult(TotalCaptureResult result) {
            if (completer == null || !check.test(result)) {
                return false;
            }
            completer.set(result);
            return true;
        }
    }
}

/*
 * Base controller for a key-driven state machine: media keys, or back, escape and D-pad keys,
 * switch state between 0 and 1. Two seconds after the last such key, a shared handler reloads
 * state from getCurrentLevel if the controller still reports isActive. Each change reaches
 * setActive through dispatchState, while subclasses supply levels, titles and hooks.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class LevelController extends BaseController implements UpdateListener, View.OnKeyListener {

  private final static int PRESSED_KEYS = 0;

  private final static int ENABLED_KEYS = 1;

  private final static int END_TRACKING_KEYS = 100;

  /**
   * Shared by every instance, so the removeMessages calls below cancel pending timeouts of all
   * controllers, not just this one.
   */
  public final static Handler timeoutHandler = new TimeoutHandler();

  /**
   * Holds 0 or 1 from key handling, or the level returned by getCurrentLevel after a timeout;
   * onKey reactivates when it is 10 or more away from zero.
   */
  public int state;

  @Override
  public void onUpdate(StateUpdate newState) {
    handleKey(newState, null);
  }

  public final void handleKey(StateUpdate newState, KeyEvent keyEvent) {
    if (newState == null) {
      // Play keys activate, pause keys reset; play/pause and a missing event toggle.
      boolean isPlayKey = keyEvent == null
          || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
          || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY;
      boolean isPauseKey = keyEvent == null
          || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
          || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE;

      // Example: play/pause with state 1 goes to 0 and calls reset, while with state 0 or a
      // restored level such as 5 it goes to 1 and calls onActivate.
      if (isPauseKey && (isPlayKey ? state == ENABLED_KEYS : state != PRESSED_KEYS)) {
        state = PRESSED_KEYS;
        reset();
      } else if (isPlayKey && state != ENABLED_KEYS) {
        state = ENABLED_KEYS;
        onActivate();
      }

      dispatchState(state);

      timeoutHandler.removeMessages(END_TRACKING_KEYS, null);
      Message msg = timeoutHandler.obtainMessage(END_TRACKING_KEYS, new WeakReference<>(this));
      // The message holds the controller only weakly, so a pending timeout does not keep it alive.
      timeoutHandler.sendMessageDelayed(msg, 2000);
      return;
    }
    if (newState == null) {
      next();
      return;
    }
    if (newState == null) {
      previous();
      return;
    }
  }

  public void setActive(boolean isActive) {}

  public void onActivate() {}

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          break;
        default:
          return false;
      }
    }

    // Example: with state 12 after a timeout, DPAD_UP sets state 1 and returns false so the key
    // still propagates, while back or escape in that case are consumed.
    if (state >= 10 || state <= -10) {
      state = ENABLED_KEYS;
      onActivate();
      dispatchState(state);

      timeoutHandler.removeMessages(END_TRACKING_KEYS, null);
      Message msg = timeoutHandler.obtainMessage(END_TRACKING_KEYS, new WeakReference<>(this));
      timeoutHandler.sendMessageDelayed(msg, 2000);

      if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
        return true;
      }
    }
    return false;
  }

  public final void dispatchState(int lastState) {
    // Only PRESSED_KEYS deactivates; 1 and any restored level activate.
    if (lastState == PRESSED_KEYS) {
      getMinLevel();
      setActive(false);
      return;
    }
    setActive(true);
  }

  public static class TimeoutHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
      if (msg.what == END_TRACKING_KEYS) {
        LevelController controller = ((WeakReference<LevelController>) msg.obj).get();
        if (controller != null && controller.isActive()) {
          controller.state = controller.getCurrentLevel();
          controller.dispatchState(controller.state);
        }
      }
    }
  }

  public abstract CharSequence getTitle();
  public abstract CharSequence getSubtitle();
  public abstract int getMinLevel();
  public abstract int getMaxLevel();
  public abstract int getCurrentLevel();
  public abstract void refresh();

  public abstract boolean isActive();
}

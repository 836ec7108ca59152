/*
 * Joins several child timelines into one Timeline. Global window and period indices are turned
 * into a child index plus a local index through the abstract lookups, the child answers, and the
 * result is shifted back by that child's first window or period index. Uids become Pairs of the
 * child's uid and the child's own uid, so they stay distinct across children. With shuffle mode
 * on, navigation between children follows the ShuffleOrder, and empty children are skipped.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

public abstract class ConcatenatingTimeline extends Timeline {
  /**
   * Taken from the shuffle order's length, so the shuffle order must have one entry per child.
   */
  public final int childCount;
  public final ShuffleOrder shuffleOrder;

  public ConcatenatingTimeline(ShuffleOrder shuffleOrder) {
    this.shuffleOrder = shuffleOrder;
    this.childCount = shuffleOrder.shuffled.length;
  }

  public abstract int getChildIndexForPeriod(int periodIndex);

  public abstract int getChildIndexForUid(Object uid);

  public abstract int getChildIndexForWindow(int windowIndex);

  @Override
  public final int getFirstWindowIndex(boolean shuffleModeEnabled) {
    int currentChildIndex;
    if (this.childCount == 0) {
      return -1;
    }
    if (shuffleModeEnabled) {
      int[] shuffled = this.shuffleOrder.shuffled;
      if (shuffled.length > 0) {
        currentChildIndex = shuffled[0];
      } else {
        currentChildIndex = -1;
      }
    } else {
      currentChildIndex = 0;
    }
    // Walks children in play order until one is non-empty, then offsets that child's first window
    // by the child's start. If children 0 and 1 are empty and child 2 starts at global window 0,
    // the result is 0; if every child is empty, the result is -1.
    while (true) {
      if (!getChildTimeline(currentChildIndex).isEmpty()) {
        int firstWindowIndexInChild = getFirstWindowIndexByChild(currentChildIndex);
        return getChildTimeline(currentChildIndex).getFirstWindowIndex(shuffleModeEnabled) + firstWindowIndexInChild;
      }
      int nextChildIndex = getNextChildIndex(currentChildIndex, shuffleModeEnabled);
      if (nextChildIndex == -1) {
        return -1;
      }
      currentChildIndex = nextChildIndex;
    }
  }

  @Override
  public final int getLastWindowIndex(boolean shuffleModeEnabled) {
    int currentChildIndex;
    if (this.childCount == 0) {
      return -1;
    }
    if (shuffleModeEnabled) {
      int[] shuffled = this.shuffleOrder.shuffled;
      if (shuffled.length > 0) {
        currentChildIndex = shuffled[shuffled.length - 1];
      } else {
        currentChildIndex = -1;
      }
    } else {
      currentChildIndex = this.childCount - 1;
    }
    // Mirrors getFirstWindowIndex from the end, moving backwards until a non-empty child is found.
    while (true) {
      if (!getChildTimeline(currentChildIndex).isEmpty()) {
        int firstWindowIndexInChild = getFirstWindowIndexByChild(currentChildIndex);
        return getChildTimeline(currentChildIndex).getLastWindowIndex(shuffleModeEnabled) + firstWindowIndexInChild;
      }
      int nextChildIndex = getPreviousChildIndex(currentChildIndex, shuffleModeEnabled);
      if (nextChildIndex == -1) {
        return -1;
      }
      currentChildIndex = nextChildIndex;
    }
  }

  @Override
  public final int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
    int childIndex = getChildIndexForWindow(windowIndex);
    int firstWindowIndexInChild = getFirstWindowIndexByChild(childIndex);
    // Global indices become child-local: if the child starts at 5, index 7 is 2 inside it. The
    // child gets REPEAT_MODE_OFF in place of REPEAT_MODE_ALL, so it never wraps by itself; wrapping
    // happens below, across all children.
    int nextWindowIndex = getChildTimeline(childIndex).getNextWindowIndex(windowIndex - firstWindowIndexInChild, repeatMode == Player.REPEAT_MODE_ALL ? Player.REPEAT_MODE_OFF : repeatMode, shuffleModeEnabled);
    if (nextWindowIndex != -1) {
      return firstWindowIndexInChild + nextWindowIndex;
    }
    // The current child had no next window, so the search moves to the next non-empty child and
    // returns its first window.
    int nextChildIndex = getNextChildIndex(childIndex, shuffleModeEnabled);
    while (nextChildIndex != -1 && getChildTimeline(nextChildIndex).isEmpty()) {
      nextChildIndex = getNextChildIndex(nextChildIndex, shuffleModeEnabled);
    }
    if (nextChildIndex != -1) {
      int firstWindowIndexInNextChild = getFirstWindowIndexByChild(nextChildIndex);
      return firstWindowIndexInNextChild + getChildTimeline(nextChildIndex).getFirstWindowIndex(shuffleModeEnabled);
    }
    // Only REPEAT_MODE_ALL wraps around once the children run out; every other mode ends with -1.
    if (repeatMode == Player.REPEAT_MODE_ALL) {
      return getFirstWindowIndex(shuffleModeEnabled);
    }
    return -1;
  }

  /**
   * Shifts the child's period so its windowIndex is global. When setIds is set, the uid becomes a
   * Pair of the child uid and the period uid, which getIndexOfPeriod and getPeriodByUid can split
   * again.
   */
  @Override
  public final Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
    int childIndexForPeriod = getChildIndexForPeriod(periodIndex);
    int firstPeriodIndexByChild = getFirstPeriodIndexByChild(childIndexForPeriod);
    int firstWindowIndexByChild = getFirstWindowIndexByChild(childIndexForPeriod);
    getChildTimeline(childIndexForPeriod).getPeriod(periodIndex - firstPeriodIndexByChild, period, setIds);
    period.windowIndex += firstWindowIndexByChild;
    if (setIds) {
      Object uidByChild = getUidByChild(childIndexForPeriod);
      Object childUid = period.uid;
      // getClass() throws NullPointerException if the child gave no uid, before the Pair is built.
      childUid.getClass();
      period.uid = Pair.create(uidByChild, childUid);
    }
    return period;
  }

  /**
   * Expects a Pair from getPeriod or getUidOfPeriod, and any other uid throws ClassCastException.
   * The full Pair is stored back as the uid, not just the child's part.
   */
  @Override
  public final Timeline.Period getPeriodByUid(Object uid, Timeline.Period period) {
    Pair pair = (Pair) uid;
    Object childTimelineUid = pair.first;
    Object childPeriodUid = pair.second;
    int childIndexForUid = getChildIndexForUid(childTimelineUid);
    int firstWindowIndexByChild = getFirstWindowIndexByChild(childIndexForUid);
    getChildTimeline(childIndexForUid).getPeriodByUid(childPeriodUid, period);
    period.windowIndex += firstWindowIndexByChild;
    period.uid = uid;
    return period;
  }

  /**
   * Always works in plain child order with repeat off, so it returns -1 at the first window
   * instead of wrapping.
   */
  public final int getPreviousWindowIndex(int windowIndex) {
    int childIndex = getChildIndexForWindow(windowIndex);
    int firstWindowIndexInChild = getFirstWindowIndexByChild(childIndex);
    int previousWindowIndex = getChildTimeline(childIndex).getPreviousWindowIndex(windowIndex - firstWindowIndexInChild, Player.REPEAT_MODE_OFF, false);
    if (previousWindowIndex != -1) {
      return firstWindowIndexInChild + previousWindowIndex;
    }
    int previousChildIndex = getPreviousChildIndex(childIndex, false);
    while (previousChildIndex != -1 && getChildTimeline(previousChildIndex).isEmpty()) {
      previousChildIndex = getPreviousChildIndex(previousChildIndex, false);
    }
    if (previousChildIndex != -1) {
      int firstWindowIndexInPreviousChild = getFirstWindowIndexByChild(previousChildIndex);
      return firstWindowIndexInPreviousChild + getChildTimeline(previousChildIndex).getLastWindowIndex(false);
    }
    return -1;
  }

  public abstract Timeline getChildTimeline(int childIndex);

  /**
   * Global window indices map to local ones; for a child starting at window 5, global window 7 is
   * local window 2. The child's period range is shifted the same way, so a child starting at
   * period 4 with local periods 0..2 gives 4..6.
   */
  @Override
  public final Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
    int childIndexForWindow = getChildIndexForWindow(windowIndex);
    int firstPeriodIndexByChild = getFirstPeriodIndexByChild(childIndexForWindow);
    int firstWindowIndexByChild = getFirstWindowIndexByChild(childIndexForWindow);
    getChildTimeline(childIndexForWindow).getWindow(windowIndex - firstWindowIndexByChild, window, defaultPositionProjectionUs);
    Object uidByChild = getUidByChild(childIndexForWindow);
    // A child that reports the single-window uid gets its child uid alone; any other window uid is
    // paired with it.
    window.uid = Timeline.Window.SINGLE_WINDOW_UID.equals(window.uid) ? uidByChild : Pair.create(uidByChild, window.uid);
    window.firstPeriodIndex += firstPeriodIndexByChild;
    window.lastPeriodIndex += firstPeriodIndexByChild;
    return window;
  }

  public abstract int getFirstWindowIndexByChild(int childIndex);

  public abstract int getFirstPeriodIndexByChild(int childIndex);

  public abstract Object getUidByChild(int childIndex);

  /**
   * A uid that is not a Pair, names an unknown child, or has a period unknown to that child gives
   * -1.
   */
  @Override
  public final int getIndexOfPeriod(Object uid) {
    int indexInChild;
    if (uid instanceof Pair) {
      Pair pair = (Pair) uid;
      Object childTimelineUid = pair.first;
      Object childPeriodUid = pair.second;
      int childIndexForUid = getChildIndexForUid(childTimelineUid);
      if (childIndexForUid != -1 && (indexInChild = getChildTimeline(childIndexForUid).getIndexOfPeriod(childPeriodUid)) != -1) {
        return getFirstPeriodIndexByChild(childIndexForUid) + indexInChild;
      }
    }
    return -1;
  }

  /**
   * In shuffle mode, shuffledPositions maps a child to its place in the order and shuffled maps a
   * place back to a child. With shuffled [2,0,1] and positions [1,2,0], child 0 is at place 1, so
   * the next child is shuffled[2] = 1; child 1 is at the last place, so the result is -1.
   */
  public final int getNextChildIndex(int childIndex, boolean shuffleModeEnabled) {
    if (shuffleModeEnabled) {
      int[] shuffledPositions = this.shuffleOrder.shuffledPositions;
      int i = shuffledPositions[childIndex] + 1;
      int[] shuffled = this.shuffleOrder.shuffled;
      if (i < shuffled.length) {
        return shuffled[i];
      }
      return -1;
    }
    if (childIndex >= this.childCount - 1) {
      return -1;
    }
    return childIndex + 1;
  }

  /**
   * Returns the same Pair shape that getPeriod builds with setIds, so getIndexOfPeriod accepts it.
   */
  @Override
  public final Object getUidOfPeriod(int periodIndex) {
    int childIndexForPeriod = getChildIndexForPeriod(periodIndex);
    int firstPeriodIndexByChild = getFirstPeriodIndexByChild(childIndexForPeriod);
    Object childUid = getChildTimeline(childIndexForPeriod).getUidOfPeriod(periodIndex - firstPeriodIndexByChild);
    return Pair.create(getUidByChild(childIndexForPeriod), childUid);
  }

  /**
   * Using the same order [2,0,1], child 0 at place 1 goes back to shuffled[0] = 2, and child 2 at
   * place 0 gives -1.
   */
  public final int getPreviousChildIndex(int childIndex, boolean shuffleModeEnabled) {
    if (shuffleModeEnabled) {
      int i = this.shuffleOrder.shuffledPositions[childIndex] - 1;
      if (i >= 0) {
        return this.shuffleOrder.shuffled[i];
      }
      return -1;
    }
    if (childIndex <= 0) {
      return -1;
    }
    return childIndex - 1;
  }
}

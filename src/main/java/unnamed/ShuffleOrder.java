package unnamed;

/** A shuffle order: shuffled lists the child indices in play order, shuffledPositions gives each child's slot in it. */
public final class ShuffleOrder {
    public final int[] shuffled;
    public final int[] shuffledPositions;

    public ShuffleOrder(int[] shuffled) {
        this.shuffled = shuffled;
        this.shuffledPositions = new int[shuffled.length];
        for (int i = 0; i < shuffled.length; i++) {
            shuffledPositions[shuffled[i]] = i;
        }
    }
}

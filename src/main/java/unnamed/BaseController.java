package unnamed;

/** A controller that steps through levels: reset goes back to the start, next and previous move one step. */
public abstract class BaseController {
    public void reset() {}

    public void next() {}

    public void previous() {}
}

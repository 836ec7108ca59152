package unnamed;

/** Where profiling information is kept. */
public final class ProfilingSource {
  public final ProfilingStorage storage;

  public ProfilingSource(ProfilingStorage storage) {
    this.storage = storage;
  }
}

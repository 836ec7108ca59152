package unnamed;

/** The backend that does the work for a forwarding {@link AbstractFileProvider}. */
public interface FileDelegate extends FileProvider {}

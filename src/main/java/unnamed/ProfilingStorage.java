package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Profiling files, one folder per tag under {@link #directory}. */
public final class ProfilingStorage {
  public final Directory directory;

  public ProfilingStorage(File root) {
    this.directory = new Directory(root);
  }

  /** Writes {@code text} as UTF-8 to {@code file}, replacing it and creating its folder. */
  public static void write(File file, String text) throws IOException {
    File parent = file.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("Cannot create " + parent);
    }
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static final class Directory {
    private final File root;

    Directory(File root) {
      this.root = root;
    }

    public File resolve(String tag, String name) {
      return new File(new File(root, tag), name);
    }
  }
}

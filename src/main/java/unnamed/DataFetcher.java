package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Fetches data on its executor: each request's fetch runs there and completes the request's future. */
public final class DataFetcher {
    public final Executor executor;

    public DataFetcher(Executor executor) {
        this.executor = executor;
    }

    public static final class Request {
        public final DataFetcher owner;
        public final Callable<?> fetch;

        public Request(DataFetcher owner, Callable<?> fetch) {
            this.owner = owner;
            this.fetch = fetch;
        }
    }
}

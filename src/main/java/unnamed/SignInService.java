package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The sign-in service: its session values and the account store. */
public class SignInService {
    public final Map<String, String> session = new HashMap<>();
    private final AccountStore accountStore = new AccountStore();

    public AccountStore getAccountStore() {
        return accountStore;
    }

    /** The signed-in account; signOut forgets it. */
    public static class AccountStore {
        public String account;

        public void signOut() {
            account = null;
        }
    }
}

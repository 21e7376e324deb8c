package app.account;

import app.widget.FolderEvents;

/**
 * Manages the account kept by the AccountRepository. The application component hands it out where
 * its callers take the preference events (FolderEvents).
 */
public class AccountManager implements FolderEvents {
    public final AccountRepository accountRepository;

    public AccountManager(AccountRepository accountRepository) {
        this.accountRepository = accountRepository;
    }
}

package com.lanrovan.android.loginregistersdk;

/**
 * Eagerly created singleton that holds one AccountChooseListener. setListener replaces any earlier
 * listener, and getListener returns null until one is set.
 */
public class AccountChooser {

    private static final AccountChooser instance = new AccountChooser();

    public static AccountChooser getInstance() {
        return instance;
    }

    private AccountChooser() {
    }

    private AccountChooseListener listener;

    public AccountChooseListener getListener() {
        return listener;
    }

    public void setListener(AccountChooseListener chooseAccountListener) {
        listener = chooseAccountListener;
    }
}

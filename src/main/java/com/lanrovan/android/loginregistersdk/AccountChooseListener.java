/*
 * Single-method callback that is handed a UserAccount through onAccountChosen.
 */
package com.lanrovan.android.loginregistersdk;

import com.lanrovan.android.loginregistersdk.model.UserAccount;

public interface AccountChooseListener {
    void onAccountChosen(UserAccount account);
}

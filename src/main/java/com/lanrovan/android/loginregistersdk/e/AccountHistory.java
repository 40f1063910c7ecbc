/*
 * Persists the list of previously used accounts as one comma-joined string of MixCipher-encoded
 * entries under a single PrefsStore key.
 */
package com.lanrovan.android.loginregistersdk.e;

import java.util.ArrayList;

public class AccountHistory {

	public static ArrayList<String> loadAccounts() {
		String acc = PrefsStore.loadString("has_login_in_account", "");
		ArrayList<String> accList = new ArrayList<String>();
		// An empty stored value, including the first-run default, gives an empty list.
		if(acc.length() != 0){
			for (String str : acc.split(",")) {
				// Skips empty pieces such as the one after the trailing comma that saveAccounts
				// always writes.
				if (str.length() > 0) {
					try {
						accList.add(MixCipher.decode(str));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return accList;
	}

	public static void saveAccounts(ArrayList<String> mData) {
		String accList = "";
		for (String acc : mData) {
			// For example, two accounts are stored as "X,Y,"; an empty list stores "".
			accList += MixCipher.encode(acc) + ",";
		}
		PrefsStore.saveString("has_login_in_account", accList);
	}
}

package com.lanrovan.android.messagecentersdk.model;

import com.activeandroid.Model;

/**
 * One int-keyed setting of ProfileStore.
 */
public class DaoProfile extends Model {
    public int key;
    public String value;
}

/*
 * Holds the signed-in user's profile and token state as a MessagePack record, with the field order
 * fixed by @Index, stored under the "user_center" key through MsgPackStore. An instance is built
 * from a UserAccount after login, or read back with load(). Setters and getUuid() change a field
 * and then call save(), which queues the shared saveTask on a one-thread executor; that task
 * snapshots the fields into a fresh object and writes it. logout() blanks the account fields and
 * queues a save, then reports the uuid change, deletes the avatar and clears the SDK's cached
 * user.
 */
package com.lanrovan.android.loginregistersdk;

import android.text.TextUtils;

import com.lanrovan.android.loginregistersdk.e.AvatarHelper;
import com.lanrovan.android.loginregistersdk.e.JsonBuilder;
import com.lanrovan.android.loginregistersdk.e.MsgPackStore;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.lib.common.log.Logger;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.NotNullable;
import org.msgpack.annotation.Optional;

@Message
public class WacUserInfo implements Serializable {
    private static final String TAG = WacUserInfo.class.getSimpleName();

    @Index(0)
    String userName;
    @Index(1)
    String uuid;
    @Index(2)
    long uid;
    @Index(3)
    String email;
    @Index(4)
    boolean emailBound;
    @Index(5)
    String mobNum;
    @Index(6)
    boolean mobNumBound;
    @Index(7)
    String token = "";
    @Index(8)
    String refreshToken = "";
    /**
     * Stored as the int value of a LoginType, starting at NORMAL's value. getLoginType maps it
     * back with LoginType.fromTypeValue.
     */
    @Index(9)
    @NotNullable
    int loginType = LoginType.NORMAL.getValue();
    @Index(10)
    @Optional
    long tokenTime;
    @Index(11)
    @Optional
    long tokenExpire;
    @Index(12)
    @Optional
    long refreshTokenExpire;
    @Index(13)
    @Optional
    int lastLoginMethod;
    @Index(14)
    @Optional
    String nickName = "";

    /**
     * Core size 0, at most one thread and an unbounded queue. Queued saves run one at a time in
     * the order they were submitted, and the idle thread ends after 60 seconds.
     */
    private final ThreadPoolExecutor saveExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * This one Runnable is reused for every save(), so each call queues another write of whatever
     * the fields hold when that write runs.
     */
    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // Locks on the class, not the instance, so two WacUserInfo objects never write the
            // "user_center" entry at the same time.
            synchronized (WacUserInfo.class) {
                // Writing a fresh copy stores the persisted values as they were at this moment.
                // The live object can keep changing on other threads while the write goes on.
                WacUserInfo userCopy = new WacUserInfo();
                userCopy.copyFrom(WacUserInfo.this);
                MsgPackStore.save(userCopy, "user_center");
                Logger.error(TAG, "<-- SAVE USER -->");
            }
        }
    };

    public WacUserInfo() {
    }

    /**
     * The string fields go through Validator.toNonNullString. tokenTime is set from the local
     * clock at construction. The login type is stored both as loginType and as lastLoginMethod.
     * nickName is not taken from the response and stays "".
     */
    public WacUserInfo(UserAccount resp, LoginType loginType) {
        userName = Validator.toNonNullString(resp.account);
        uuid = Validator.toNonNullString(resp.userId);
        uid = resp.uid;
        email = Validator.toNonNullString(resp.email);
        emailBound = resp.activateEmail;
        mobNum = Validator.toNonNullString(resp.mobNum);
        mobNumBound = resp.activateSMS;
        refreshToken = Validator.toNonNullString(resp.refreshToken);
        token = Validator.toNonNullString(resp.token);
        this.loginType = loginType.getValue();
        tokenTime = System.currentTimeMillis();
        tokenExpire = resp.tokenExpire;
        refreshTokenExpire = resp.refreshTokenExpire;
        lastLoginMethod = loginType.getValue();
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Each setter assigns its field and then queues a save, so three setter calls queue three
     * writes.
     */
    public void setNickName(String nickName) {
        this.nickName = Validator.toNonNullString(nickName);
        save();
    }

    public String getMobNum() {
        return mobNum;
    }

    public void setMobNum(String mobNum) {
        this.mobNum = Validator.toNonNullString(mobNum);
        save();
    }

    public boolean isMobNumBound() {
        return mobNumBound;
    }

    public void setMobNumBound(boolean isBound) {
        this.mobNumBound = isBound;
        save();
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailBound() {
        return emailBound;
    }

    public String getUuid() {
        // If uuid is null or empty, a random one is created, the change is reported, and a save is
        // queued. As a result, this getter can write to storage.
        if (TextUtils.isEmpty(uuid)) {
            regenerateUuid();
            save();
        }
        return uuid;
    }

    public long getUid() {
        return uid;
    }

    public LoginType getLoginType() {
        return LoginType.fromTypeValue(loginType);
    }

    /**
     * Copies every persisted field.
     */
    void copyFrom(WacUserInfo userInfo) {
        // These are plain field assignments. Strings are immutable, so later changes to userInfo
        // do not alter this copy.
        this.userName = userInfo.userName;
        this.uuid = userInfo.uuid;
        this.uid = userInfo.uid;
        this.mobNum = userInfo.mobNum;
        this.mobNumBound = userInfo.mobNumBound;
        this.email = userInfo.email;
        this.emailBound = userInfo.emailBound;
        this.token = userInfo.token;
        this.refreshToken = userInfo.refreshToken;
        this.loginType = userInfo.loginType;
        tokenTime = userInfo.tokenTime;
        tokenExpire = userInfo.tokenExpire;
        refreshTokenExpire = userInfo.refreshTokenExpire;
        lastLoginMethod = userInfo.lastLoginMethod;
        nickName = userInfo.nickName;
    }

    /**
     * Clears the identity and token fields but leaves lastLoginMethod and nickName as they are.
     * The save is queued before the listener is called, so the listener receives the old uuid and
     * "".
     */
    public void logout() {
        userName = "";
        String oldUuid = uuid;
        uuid = "";
        uid = 0;
        token = "";
        refreshToken = "";
        mobNum = "";
        mobNumBound = false;
        email = "";
        emailBound = false;
        loginType = LoginType.NORMAL.getValue();
        tokenTime = 0;
        tokenExpire = 0;
        refreshTokenExpire = 0;
        save();

        // The new value passed here is "", because uuid was blanked above.
        LoginSdk.getInstance().getUserChangeForwarder().onUserChange(oldUuid, uuid);

        AvatarHelper.deleteAvatar();
        LoginSdk.clearCachedUserInfo();

        Logger.error(TAG, "<-- logout --> ");
    }

    /**
     * UUID.randomUUID gives a 36-character string. Removing the four hyphens leaves 32 hex
     * characters. This method does not save; getUuid queues the save after calling it.
     */
    private void regenerateUuid() {
        String oldUuid = uuid;
        uuid = UUID.randomUUID().toString().replace("-", "");

        LoginSdk.getInstance().getUserChangeForwarder().onUserChange(oldUuid, uuid);
    }

    /**
     * This only enqueues the task, so the caller returns before anything is written.
     */
    synchronized void save() {
        saveExecutor.execute(saveTask);
    }

    /**
     * Static. It returns whatever MsgPackStore.load yields for the "user_center" key.
     */
    static WacUserInfo load() {
        WacUserInfo wacUserInfo = MsgPackStore.load(WacUserInfo.class, "user_center");
        Logger.error(TAG, "<-- LOAD USER -->");
        return wacUserInfo;
    }

    /**
     * Returns a JSON string built by JsonBuilder. The keys account, mobNum, email, uid, userId,
     * activateEmail, activateSMS, token, tokenExpire, refreshToken and refreshTokenExpire are the
     * ones UserAccount.parse reads.
     */
    public String toMap() {
        return new JsonBuilder().put("account", userName)
                .put("mobNum", mobNum)
                .put("email", email)
                .put("nickName", userName)
                .put("uid", uid)
                .put("userId", uuid)
                .put("activateEmail", emailBound)
                .put("activateSMS", mobNumBound)
                .put("token", token).put("tokenExpire", tokenExpire).put("refreshToken", refreshToken)
                .put("refreshTokenExpire", refreshTokenExpire).put("lastLoginMethod", lastLoginMethod)
                .build();
    }

    @Override
    public String toString() {
        // Lists the field values, including both tokens, along with the executor and task objects.
        return "WacUserInfo{" +
                "mUserName='" + userName + '\'' +
                ", mUuid='" + uuid + '\'' +
                ", mUid=" + uid +
                ", mEmail='" + email + '\'' +
                ", mIsEmailBound=" + emailBound +
                ", mMobNum='" + mobNum + '\'' +
                ", mIsMobNumBound=" + mobNumBound +
                ", mToken='" + token + '\'' +
                ", mRefreshToken='" + refreshToken + '\'' +
                ", mLoginType=" + loginType +
                ", mIoThread=" + saveExecutor +
                ", mSaveTask=" + saveTask +
                ", mTokenTime=" + tokenTime +
                ", mTokenExpire=" + tokenExpire +
                ", mRefreshTokenExpire=" + refreshTokenExpire +
                '}';
    }
}

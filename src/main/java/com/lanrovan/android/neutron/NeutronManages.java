/*
 * Dispatches string-keyed requests to feature services. The constructor registers one proxy object
 * per key in proxyMap. Each proxy's execute reads the activity, params and callback out of the
 * NeutronBundle it gets and passes all three, in that order, to one method on a newly created
 * service object. Three proxies hand the service method's return value back to the caller; every
 * other proxy returns null. In those cases the callback passed on is the only thing execute gives
 * the service to reach the caller.
 */
package com.lanrovan.android.neutron;

import android.app.Activity;

import com.lanrovan.android.appcreditloanmanager.LoanNeutron;
import com.lanrovan.android.ccmloginregister.CcmLoginNeutronService;
import com.lanrovan.android.loginregistersdk.LoginRegisterNeutronService;
import com.lanrovan.android.messagecentersdk.MessageCenterNeutronService;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.soltabex.share.ShareSdkNeutronService;

import java.util.HashMap;

/**
 * 代理管理模块
 */
public class NeutronManages {

    /**
     * Raw map from key string to proxy instance, filled only by the constructor in this class.
     * None of the proxy classes has fields, so one instance per key can serve repeated calls. A
     * new NeutronManages builds a fresh set of instances.
     */
    public HashMap proxyMap = new HashMap<>();

    /**
     * The raw-type puts cause unchecked warnings, which this annotation silences. Forty keys are
     * registered. A repeated key would quietly replace the earlier proxy, so any new key must
     * differ from all of these. Keys are compared case-sensitively as whole strings.
     */
    @SuppressWarnings("unchecked")
    public NeutronManages() {
        proxyMap.put("sdk-share_unify-share_1525767359687_2", new LoanShareProxy());
        proxyMap.put("sdk-share_login_1478071513310_1", new ShareAuthProxy());
        proxyMap.put("sdk-share_repay_1497429115508_1", new ShareRepayProxy());
        proxyMap.put("sdk-share_unify-share_1484905617827_1", new ShareUnifyProxy());
        proxyMap.put("sdk-user_getHistoryAccounts_1500274906187_1", new HistoryAccountsProxy());
        proxyMap.put("sdk-user_getUserAvatarURL_1506395100633_1", new UserAvatarUrlProxy());
        proxyMap.put("sdk-user_getAgreement_1498808158398_1", new AgreementProxy());
        proxyMap.put("sdk-user_register_1477044343714_1", new OpenRegisterProxy());
        proxyMap.put("sdk-user_loginWithThirdMethod_1498808128186_1", new ThirdMethodLoginProxy());
        proxyMap.put("sdk-user_chooseUser_1500281099103_1", new ChooseUserProxy());
        proxyMap.put("sdk-user_changepassword_1492065996223_1", new ChangePasswordProxy());
        proxyMap.put("sdk-user_getCurrentUserModel_1498807289185_1", new CurrentUserModelProxy());
        proxyMap.put("sdk-user_loginWithSMSVercode_1498808218166_1", new SmsVercodeLoginProxy());
        proxyMap.put("sdk-user_chooseAvatar_1498808452985_1", new ChooseAvatarProxy());
        proxyMap.put("sdk-user_getuserinfo_1486974195119_1", new UserInfoProxy());
        proxyMap.put("sdk-user_mobile_1492157308554_1", new BindMobileProxy());
        proxyMap.put("sdk-user_getAgreements_1517197235463_2", new AgreementsProxy());
        proxyMap.put("sdk-user_getSupportThirdMethods_1498808178459_1", new SupportThirdMethodsProxy());
        proxyMap.put("sdk-user_fetchUserAvatarURL_1506409274586_1", new FetchAvatarUrlProxy());
        proxyMap.put("sdk-user_activeR360_1498808387367_1", new ActiveR360Proxy());
        proxyMap.put("sdk-user_getSMSVercodeForBindMobileNumber_1502866136919_1", new BindSmsVercodeProxy());
        proxyMap.put("sdk-user_bindMobileNumberWithVercode_1502866293762_1", new BindMobileVercodeProxy());
        proxyMap.put("sdk-user_getLastUserModel_1498807785358_1", new LastUserModelProxy());
        proxyMap.put("sdk-user_fetchCurrentUserModel_1506406456015_1", new FetchCurrentUserModelProxy());
        proxyMap.put("sdk-user_getImageVerifyCode_1525413811580_2", new ImageVerifyCodeProxy());
        proxyMap.put("sdk-user_getLoginSMSVercode_1498808196971_1", new LoginSmsVercodeProxy());
        proxyMap.put("sdk-user_logout_1487159210160_1", new LogoutProxy());
        proxyMap.put("sdk-user_forgetPassword_1500281049434_1", new ForgetPasswordProxy());
        proxyMap.put("sdk-user_login_1477040750144_1", new OpenLoginProxy());
        proxyMap.put("sdk-user_refreshtoken_1482565434248_1", new RefreshTokenProxy());
        proxyMap.put("sdk-user_loginWithUsernameAndPassword_1498808018510_1", new UsernamePasswordLoginProxy());
        proxyMap.put("sdk-user_updateCurrentUserModel_1500284386632_2", new UpdateCurrentUserModelProxy());
        proxyMap.put("sdk-user_updateNickName_1498808605059_1", new UpdateNickNameProxy());
        proxyMap.put("sdk-message_newmsgcount_1478262201989_1", new MessageCountProxy());
        proxyMap.put("sdk-message_add-message_1490876295830_1", new AddMessageProxy());
        proxyMap.put("sdk-message_showmessages_1478176388363_1", new OpenMessageCenterProxy());
        proxyMap.put("sdk-message_promotion_1478490902941_1", new MessagePromotionProxy());
        proxyMap.put("credit-sdk-user_gotoBindPhoneNum_1531559520299_1", new GotoBindPhoneProxy());
        // This key starts with sdk-user like the other login keys, yet it routes to
        // CcmLoginNeutronService.login1 rather than to LoginRegisterNeutronService.
        proxyMap.put("sdk-user_login_1502369001461_4", new CcmLogin1Proxy());
        proxyMap.put("credit-sdk-user_login_1502334667059_1", new CcmLoginProxy());
    }

    /**
     * Forwards to LoanNeutron.loanShare with the bundle's activity, params and callback. It is
     * registered under one of the two unify-share keys, so the rest of the key after the prefix
     * decides between this and ShareSdkNeutronService.share.
     */
    public static class LoanShareProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoanNeutron().loanShare(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls ShareSdkNeutronService.auth. No null check happens here, so whatever the bundle
     * getters return is passed through unchanged.
     */
    public static class ShareAuthProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new ShareSdkNeutronService().auth(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls ShareSdkNeutronService.repay on a new service object. execute returns null no matter
     * what repay does, so the forwarded callback is the only channel back.
     */
    public static class ShareRepayProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new ShareSdkNeutronService().repay(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls ShareSdkNeutronService.share. Its key shares the unify-share prefix with the
     * loan-share key, so the two routes differ only in the trailing part of the key.
     */
    public static class ShareUnifyProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new ShareSdkNeutronService().share(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls LoginRegisterNeutronService.getHistoryAccounts. Like most proxies here, it ignores any
     * return value and yields null.
     */
    public static class HistoryAccountsProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getHistoryAccounts(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getUserAvatarURL. A different key and proxy reach fetchUserAvatarUrl, so the two
     * avatar keys are not interchangeable.
     */
    public static class UserAvatarUrlProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getUserAvatarURL(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls the singular getAgreement. The plural getAgreements has its own key and proxy.
     */
    public static class AgreementProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getAgreement(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * One of three proxies that returns the service result: openRegisterAct's return value goes
     * straight back to the caller of execute instead of null.
     */
    public static class OpenRegisterProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            return new LoginRegisterNeutronService().openRegisterAct(activity, params, neutronCallBack);
        }
    }

    /**
     * Calls loginWithThirdMethod. The list of third methods is served by a separate key and proxy.
     */
    public static class ThirdMethodLoginProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().loginWithThirdMethod(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls chooseUser with the activity taken from the bundle; returns null.
     */
    public static class ChooseUserProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().chooseUser(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls changePassword. A new LoginRegisterNeutronService is created on each execute, so
     * nothing held in that object carries over to the next call.
     */
    public static class ChangePasswordProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().changePassword(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getCurrentUserModel. fetchCurrentUserModel and getLastUserModel each have their own
     * key, so the three user-model lookups are routed separately.
     */
    public static class CurrentUserModelProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getCurrentUserModel(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls loginWithSMSVercode. getLoginSMSVercode is reached through a different key and proxy.
     */
    public static class SmsVercodeLoginProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().loginWithSMSVercode(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls chooseAvatar with the bundle's three parts; returns null.
     */
    public static class ChooseAvatarProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().chooseAvatar(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getUserInfo. Its key spells getuserinfo in lower case, and map lookup is
     * case-sensitive, so a caller must use exactly that spelling.
     */
    public static class UserInfoProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getUserInfo(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls bindMobile under the short sdk-user_mobile key. This is distinct from the two
     * vercode-based binding keys.
     */
    public static class BindMobileProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().bindMobile(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getAgreements, the plural form; returns null.
     */
    public static class AgreementsProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getAgreements(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getSupportThirdMethods; returns null.
     */
    public static class SupportThirdMethodsProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getSupportThirdMethods(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls fetchUserAvatarUrl, which is spelled with a lower-case Url, unlike getUserAvatarURL
     * used by the other avatar proxy.
     */
    public static class FetchAvatarUrlProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().fetchUserAvatarUrl(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls activeR360 with the activity, params and callback; returns null.
     */
    public static class ActiveR360Proxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().activeR360(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getSMSVercodeForBindMobileNumber. bindMobileNumberWithVercode is routed through its
     * own key.
     */
    public static class BindSmsVercodeProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getSMSVercodeForBindMobileNumber(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls bindMobileNumberWithVercode; returns null.
     */
    public static class BindMobileVercodeProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().bindMobileNumberWithVercode(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getLastUserModel; returns null.
     */
    public static class LastUserModelProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getLastUserModel(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls fetchCurrentUserModel, which is separate from getCurrentUserModel; returns null.
     */
    public static class FetchCurrentUserModelProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().fetchCurrentUserModel(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getImageVerifyCode; returns null.
     */
    public static class ImageVerifyCodeProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getImageVerifyCode(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls getLoginSMSVercode; returns null.
     */
    public static class LoginSmsVercodeProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().getLoginSMSVercode(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls logout on a fresh service object; returns null.
     */
    public static class LogoutProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().logout(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls forgetPassword; returns null.
     */
    public static class ForgetPasswordProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().forgetPassword(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Returns openLoginAct's result directly to the caller. This is one of the three proxies whose
     * execute can be non-null.
     */
    public static class OpenLoginProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            return new LoginRegisterNeutronService().openLoginAct(activity, params, neutronCallBack);
        }
    }

    /**
     * Calls refreshToken. The key spells refreshtoken in lower case and must be matched exactly.
     */
    public static class RefreshTokenProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().refreshToken(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls loginWithUsernameAndPassword; returns null.
     */
    public static class UsernamePasswordLoginProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().loginWithUsernameAndPassword(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls updateCurrentUserModel; returns null.
     */
    public static class UpdateCurrentUserModelProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().updateCurrentUserModel(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls updateNickName; returns null.
     */
    public static class UpdateNickNameProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new LoginRegisterNeutronService().updateNickName(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls MessageCenterNeutronService.MCTexecute for the newmsgcount key; returns null.
     */
    public static class MessageCountProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new MessageCenterNeutronService().MCTexecute(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls addMessage on a new MessageCenterNeutronService; returns null.
     */
    public static class AddMessageProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new MessageCenterNeutronService().addMessage(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Returns openMessageCenterAct's result to the caller, the third proxy that passes a value
     * back.
     */
    public static class OpenMessageCenterProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            return new MessageCenterNeutronService().openMessageCenterAct(activity, params, neutronCallBack);
        }
    }

    /**
     * Calls MessageCenterNeutronService.MPTexecute for the promotion key; returns null.
     */
    public static class MessagePromotionProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new MessageCenterNeutronService().MPTexecute(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls CcmLoginNeutronService.gotoBindPhoneNum. It is registered under a credit-sdk-user key
     * rather than sdk-user.
     */
    public static class GotoBindPhoneProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new CcmLoginNeutronService().gotoBindPhoneNum(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls CcmLoginNeutronService.login1, although its key begins with sdk-user.
     */
    public static class CcmLogin1Proxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new CcmLoginNeutronService().login1(activity, params, neutronCallBack);
            return null;
        }
    }

    /**
     * Calls CcmLoginNeutronService.login under the credit-sdk-user login key; returns null.
     */
    public static class CcmLoginProxy implements NeutronProxy {
        @Override
        public Object execute(NeutronBundle dataBundle) {
            Activity activity = dataBundle.getActivity();
            BundleParams params = dataBundle.getParams();
            NeutronCallBack neutronCallBack = dataBundle.getCallBack();
            new CcmLoginNeutronService().login(activity, params, neutronCallBack);
            return null;
        }
    }
}

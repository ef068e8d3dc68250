/*
 * Gathers the view ids the screens look up, each field holding the R.id value of the same name, so
 * ViewIds.passwordEdit and R.id.passwordEdit are the same int and code may use either form. The
 * activities reach views through ViewIds while the tests use R.id directly, and both find the same
 * view. Fields are grouped under the layout that holds the view, and one id can serve several
 * layouts because findViewById searches only the current screen. Each value comes from the
 * generated R class, so removing or renaming an id in its layout makes this class fail to build.
 */
package com.telrovik.editing.diy;

/**
 * The view ids the screens look up, each the R.id of that view in its layout.
 */
public final class ViewIds {
    /**
     * Holds only constants, so the private constructor keeps it from being instantiated.
     */
    private ViewIds() {
    }

    // fragment_home
    public static final int selectAudioButtonA = R.id.selectAudioButtonA;
    public static final int selectAudioButtonB = R.id.selectAudioButtonB;
    public static final int selectAudioButtonC = R.id.selectAudioButtonC;
    public static final int audioList = R.id.audioList;
    // fragment_mine and the screens' top bars
    public static final int topBar = R.id.topBar;
    public static final int feedbackButton = R.id.feedbackButton;
    public static final int aboutUsButton = R.id.aboutUsButton;
    public static final int privacyButton = R.id.privacyButton;
    public static final int agreementButton = R.id.agreementButton;
    // activity_ly
    public static final int recordButton = R.id.recordButton;
    public static final int saveButton = R.id.saveButton;
    public static final int backButton = R.id.backButton;
    public static final int waveView = R.id.waveView;
    // activity_picker_media
    public static final int recyclerView = R.id.recyclerView;
    public static final int emptyView = R.id.emptyView;
    // login_activity_register
    public static final int accountEdit = R.id.accountEdit;
    /**
     * passwordEdit is also read by the login and change-password screens, and confirmPasswordEdit
     * by change-password.
     */
    public static final int passwordEdit = R.id.passwordEdit;
    public static final int confirmPasswordEdit = R.id.confirmPasswordEdit;
    public static final int passwordVisibleButton = R.id.passwordVisibleButton;
    public static final int confirmPasswordVisibleButton = R.id.confirmPasswordVisibleButton;
    public static final int registerButton = R.id.registerButton;
    public static final int wechatLoginButton = R.id.wechatLoginButton;
    public static final int agreementLayout = R.id.agreementLayout;
    public static final int agreementCheck = R.id.agreementCheck;
    public static final int userAgreementText = R.id.userAgreementText;
    public static final int privacyPolicyText = R.id.privacyPolicyText;
    // login_activity_userinfo
    public static final int userNameText = R.id.userNameText;
    public static final int profileNameText = R.id.profileNameText;
    public static final int changePasswordLayout = R.id.changePasswordLayout;
    public static final int vipStateText = R.id.vipStateText;
    public static final int vipTypeText = R.id.vipTypeText;
    public static final int vipDaysText = R.id.vipDaysText;
    public static final int vipDaysLayout = R.id.vipDaysLayout;
    public static final int openVipButton = R.id.openVipButton;
    public static final int logoutButton = R.id.logoutButton;
    public static final int deleteAccountButton = R.id.deleteAccountButton;
}

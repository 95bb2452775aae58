/*
 * Holds the service endpoints as static strings, most of them built when the class is initialised
 * by appending a path to a base URL.
 */
package com.fenvero.gnsmrz.api;

public final class ApiUrls {
    // 为 true 时部分接口使用测试环境
    private static boolean testMode = false;
    /**
     * These fields are public and not final; reassigning a base later does not update the URLs
     * already built from it.
     */
    public static String osappBaseUrl = "https://service.example/osapp/";
    private static String prodAppBaseUrl = "https://service.example/app/";
    private static String testAppBaseUrl = "https://test.service.example/app/";
    public static String updateJsonUrl = "http://cdn.example/20180901/update_app.json";
    public static String checkUrl = "http://check.example/check";
    public static String serverIp = "203.0.113.10";
    /**
     * Evaluated once at class initialisation with the value testMode holds then (false here), so
     * changing testMode at run time leaves these three URLs as they are.
     */
    public static String approvalUrl = testMode ? "https://test.service.example/nj_fyjc_app/jcy/approval?token=" : "https://service.example/nj_fyjc_app/jcy/approval?token=";
    public static String countryUrl = testMode ? "https://test.service.example/jlwz_app_inter/country" : "https://service.example/jlwz_app_inter/country";
    public static String checkCardUrl = testMode ? "https://test.service.example/jlwz_app_inter/checkcard" : "https://service.example/jlwz_app_inter/checkcard";
    /**
     * Static fields initialise in textual order, so the base URLs must stay declared above the
     * URLs that concatenate them.
     */
    public static String loginUrl = prodAppBaseUrl + "external/login";
    public static String numberLoginUrl = prodAppBaseUrl + "external/number/login";
    public static String phoneLoginUrl = prodAppBaseUrl + "external/loginByPhone";
    public static String verificationStateUrl = prodAppBaseUrl + "external/verificationState";
    /**
     * Built on the test base whatever testMode holds, unlike its neighbours, and appends a path
     * that itself begins with a slash.
     */
    public static String codeLoginUrl = testAppBaseUrl + "/gateway/api/code/login";
    public static String identityAuthUrl = prodAppBaseUrl + "external/identityAuth";
    public static String sendSmsUrl = prodAppBaseUrl + "external/sendSms";
    public static String sendLoginSmsUrl = prodAppBaseUrl + "external/sendloginSms";
    public static String validCodeUrl = prodAppBaseUrl + "external/validCode";
    public static String checkBaseFaceUrl = prodAppBaseUrl + "external/checkBaseFace";
    public static String checkBaseFaceCodeUrl = prodAppBaseUrl + "external/checkBaseFaceCode";
    public static String setPasswordUrl = prodAppBaseUrl + "external/setPassword";
    public static String sendResetSmsUrl = prodAppBaseUrl + "external/sendResetSms";
    public static String updatePasswordUrl = prodAppBaseUrl + "external/password/update";
    public static String updatePwdUrl = prodAppBaseUrl + "external/password/updatePwd";
    public static String invitationSaveUrl = prodAppBaseUrl + "external/invitation/save";
    /**
     * This URL and the next two end in an empty token parameter, so a token value has to be
     * appended to complete them.
     */
    public static String userIndexUrl = prodAppBaseUrl + "external/user/index?token=";
    public static String qrIndexUrl = prodAppBaseUrl + "external/qr/index?token=";
    public static String userCenterUrl = prodAppBaseUrl + "external/user/center?token=";
    public static String linkQrCodeUrl = prodAppBaseUrl + "link/qr/code";
    public static String cardHelpUrl = prodAppBaseUrl + "link/card/help";
    public static String networkAddressUrl = prodAppBaseUrl + "link/network/address";
}

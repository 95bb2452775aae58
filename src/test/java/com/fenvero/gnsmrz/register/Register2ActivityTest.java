/*
 * Robolectric tests for the Register2Activity login screen, covering its validation order, its
 * three login modes, the certificate and foreigner forms, and the privacy, update, hotline and
 * help paths. setUp runs after Screens.startBackend and stores privacy consent and an identity, so
 * each start() opens straight on the form with that identity masked. Each test types into views,
 * clicks, and checks either the latest toast or the JSON that Screens recorded in sent when the
 * app encrypted it. A finished login is shown by the next WebViewActivity2 intent and by the
 * values the screen wrote to settings. The private helpers wrap spinner selection, the login-mode
 * dialog, the date picker and the submit-and-compare step.
 */
package com.fenvero.gnsmrz.register;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.AppUpdate.DownloadDialog;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.dialog.NationalityDialog;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Register2ActivityTest extends Screens {
    /**
     * The number field NUM also takes the phone number in code-login mode, as the second test
     * shows by typing a phone into it.
     */
    private static final int NUM = R.id.et_register_cert_num, PWD = R.id.et_register_pwd, SUBMIT = R.id.submit,
            TYPE = R.id.spinner_register_type_1, CODE = R.id.btn_register_getVerification;

    @Before
    public void setUp() {
        // With consent already stored, start() skips the privacy dialog; the last test sets this
        // to false to get that dialog.
        settings.put("AgreeToThePrivacyPolicy", true);
        // The screen shows this stored identity masked as first four digits, ten stars and last
        // four, which the first test checks as 3201**********1234.
        settings.put("identity", "320102199001011234");
    }

    private void start() {
        start(Register2Activity.class, new Intent());
    }

    private void select(int id, int position) {
        ((Spinner) v(id)).setSelection(position);
        // setSelection delivers its item-selected callback through the main looper, so idling it
        // makes the form switch panels before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private void loginMode(int button) {
        v(R.id.TvRegister2).performClick();
        // The mode choices live in a dialog opened from TvRegister2, so the button is looked up in
        // the latest dialog rather than in the activity.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private void pickDate(int id) {
        v(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1990, 2, 7) is 7 March 1990, which is why
        // card() hardcodes csrq 19900307.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void submitSends(String json) {
        v(SUBMIT).performClick();
        // last() is "" when nothing was encrypted, so a submit that sends nothing fails this
        // comparison.
        assertEquals(json, last());
    }

    private void opensQrIndex(String channel) throws Exception {
        String url = next(WebViewActivity2.class).getStringExtra("url");
        // The QR index URL must be qrIndexUrl followed by the token the login answer stored under
        // "toke", and "info" must hold that same token with an "info" prefix.
        assertEquals(ApiUrls.qrIndexUrl + settings.get("toke"), url);
        assertEquals("info" + settings.get("toke"), settings.get("info"));
        assertEquals(channel, settings.get(AppConstants.channelKey));
        assertTrue(a.isFinishing());
    }

    /**
     * Expected payloads are compared as whole strings, so the key order zjhm, zjzl, gjdq, csrq, xb
     * must match the app's output exactly.
     */
    private static String card(String num, String type, String region, String gender) {
        return "{\"zjhm\":\"" + num + "\",\"zjzl\":\"" + type + "\",\"gjdq\":\"" + region
                + "\",\"csrq\":\"19900307\",\"xb\":\"" + gender + "\"}";
    }

    @Test
    public void idPasswordLoginUnmasksStoredId() throws Exception {
        start();
        assertEquals("3201**********1234", text(NUM));
        select(TYPE, 1);
        // Type position 1 is the one whose panel ll_others carries the password row used by this
        // test.
        assertTrue(v(R.id.ll_others).isShown());
        // Validation order: empty code first, then a password shorter than 8 digits, then an ID
        // that is not 18 characters (17 here), then a masked ID whose visible prefix differs from
        // the stored one.
        click(SUBMIT, "认证码不能为空!");
        type(PWD, "1234");
        click(SUBMIT, "密码不足8位，请输入8位数字密码！");
        type(NUM, "32010219900101123");
        click(SUBMIT, "身份证号应为18位数字!");
        type(NUM, "3202**********1234");
        click(SUBMIT, "请重新输入身份证号!");
        // A repeat click now gets the empty-number toast, so the rejected masked number no longer
        // counts as entered.
        click(SUBMIT, "请输入证件号码");
        assertTrue(sent.isEmpty());
        type(NUM, "3201**********1234");
        type(PWD, "12345678");
        // After this run the screen must still be open; only the following submit leads on to the
        // QR index page.
        TestSupport.bareSuccess("numberLoginUrl", v(SUBMIT)::performClick, "登录");
        assertFalse(a.isFinishing());
        // The masked number typed matches the stored identity, so the request carries the full
        // stored identity and not the masked text.
        submitSends("{\"identity\":\"320102199001011234\",\"number\":\"12345678\"}");
        // Password login stores channel 2018082402, while phone and face login store 11.
        opensQrIndex("2018082402");
    }

    @Test
    public void phoneCodeLoginAndFaceLogin() throws Exception {
        start();
        select(TYPE, 1);
        loginMode(R.id.btn_verificationLogin);
        assertTrue(v(CODE).isShown());
        // Phone checks come before the request: empty first, then a malformed number (a letter at
        // the end).
        click(CODE, "手机号不能为空！");
        type(NUM, "1380013800a");
        click(CODE, "手机号格式不正确！");
        type(NUM, "13800138000");
        click(SUBMIT, "认证码不能为空!");
        assertTrue(sent.isEmpty());
        // sendsCode waits until the button is disabled and the success toast is shown, and this
        // also records the code request checked next.
        sendsCode(CODE);
        assertEquals("{\"phone\":\"13800138000\"}", last());
        type(PWD, "123456");
        TestSupport.bareSuccess("phoneLoginUrl", v(SUBMIT)::performClick, "验证码效验");
        assertFalse(a.isFinishing());
        submitSends("{\"phone\":\"13800138000\",\"code\":\"123456\"}");
        opensQrIndex("11");
        assertEquals("13800138000", settings.get("phone"));

        // The channel is emptied here so the test can show that face login sets it only once
        // permissions are granted.
        settings.put(AppConstants.channelKey, "");
        start();
        select(TYPE, 1);
        type(NUM, "3202**********1234");
        loginMode(R.id.btn_faceLogin);
        // Face login checks the typed masked number before sending, so a mismatching prefix only
        // gives the toast.
        assertEquals("请重新输入身份证号!", ShadowToast.getTextOfLatestToast());
        loginMode(R.id.btn_faceLogin);
        // On the second choice the stored identity is sent unmasked.
        assertEquals("{\"identity\":\"320102199001011234\"}", last());
        // The answer's name is saved asynchronously, so the test polls until it appears.
        TestSupport.waitFor(() -> "张三".equals(settings.get("name")));
        assertEquals("", settings.get(AppConstants.channelKey));
        // A granted permission result is what opens the face check and stores the channel 11.
        a.onRequestPermissionsResult(0, new String[0], new int[]{0});
        assertEquals("HtType_scanface", next(HtActivity.class).getStringExtra("type"));
        assertEquals("11", settings.get(AppConstants.channelKey));
    }

    @Test
    public void certificateChecksInOrderMapsGenderAndRegion() throws Exception {
        start();
        // NUM starts filled with the masked stored identity; clearing it lets the order of checks
        // start from certificate type.
        type(NUM, "");
        click(SUBMIT, "请选择证件类型");
        // Type position 2 switches to the certificate form, hiding the password row and showing
        // the place and birth-date rows.
        select(TYPE, 2);
        assertFalse(v(R.id.rl_register_pwd).isShown());
        assertTrue(v(R.id.rl_register_place).isShown() && v(R.id.ll_register_birth).isShown());
        // Certificate checks run in this order: number, birth date, gender, then place of
        // residence.
        click(SUBMIT, "请输入证件号码");
        type(NUM, "H1234567");
        click(SUBMIT, "请选择出生日期");
        pickDate(R.id.ll_register_birth);
        click(SUBMIT, "请选择性别");
        select(R.id.spinner_register_gender_1, 1);
        click(SUBMIT, "请选择常住地");
        assertTrue(sent.isEmpty());
        // Each row is {type position, place position, gender position}. A place of 0 leaves the
        // place spinner unchanged. For example {2,1,1} sends zjzl 24, gjdq HKG and xb "1", and
        // {3,0,1} sends 06 and TWN, since types 3 to 6 carry a fixed region.
        int[][] picks = {{2, 1, 1}, {2, 2, 2}, {3, 0, 1}, {4, 0, 2}, {5, 0, 1}, {6, 0, 2}};
        String[] types = {"24", "24", "06", "16", "14", "25"}, regions = {"HKG", "MAC", "TWN", "TWN", "CHN", "CHN"};
        for (int i = 0; i < picks.length; i++) {
            select(TYPE, picks[i][0]);
            if (picks[i][1] > 0) {
                select(R.id.spinner_register_place, picks[i][1]);
            }
            select(R.id.spinner_register_gender_1, picks[i][2]);
            // The gender spinner position is sent as the xb value unchanged.
            submitSends(card("H1234567", types[i], regions[i], "" + picks[i][2]));
        }
        // The certificate login opens the gwindex page with a token in its query.
        assertTrue(next(WebViewActivity2.class).getStringExtra("url").startsWith("https://portal.example/app/gwindex?token="));
        assertEquals("张三", settings.get("toke"));
        // List.contains compares whole entries, so one encrypted payload was exactly the token
        // string.
        assertTrue(sent.contains("张三"));
    }

    private void panels(boolean china, String submit) {
        int[] ids = {R.id.ll_china, R.id.rl_register_china_checked, R.id.rl_register_foreigners_unchecked,
                R.id.ll_foreigners, R.id.rl_register_china_unchecked, R.id.rl_register_foreigners_checked};
        for (int i = 0; i < ids.length; i++) {
            // Relational operators bind tighter than ==, so this reads china == (i < 3): the first
            // three views show only on the Chinese panel and the last three only on the foreigner
            // panel.
            assertEquals(china == i < 3, v(ids[i]).isShown());
        }
        // The submit label switches language with the panel.
        assertEquals(submit, text(SUBMIT));
    }

    private ListView countries(Dialog dialog) {
        return dialog.findViewById(R.id.lv_search_result);
    }

    @Test
    public void foreignersPickNationalityChecksInOrderAndMapsTypeSexLetters() throws Exception {
        start();
        v(R.id.rl_register_foreigners_unchecked).performClick();
        panels(false, "Login");
        v(R.id.rl_register_china_unchecked).performClick();
        panels(true, "登录");
        v(R.id.rl_register_foreigners_unchecked).performClick();
        // Nationality is the first check on the foreigner form.
        click(SUBMIT, "Please select your nationality");

        String countryUrl = ApiUrls.countryUrl;
        ApiUrls.countryUrl = ApiUrls.validCodeUrl; // answers code 1, msg 参数错误, to a post without param
        v(R.id.tv_register_nationality).performClick();
        // The URL is restored right after the click, so only that first request goes to the
        // failing address and the next click fetches the real list.
        ApiUrls.countryUrl = countryUrl;
        TestSupport.waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed country request shows only the error toast and no nationality dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NationalityDialog);
        v(R.id.tv_register_nationality).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NationalityDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(8, countries(dialog).getCount());
        ((TextView) dialog.findViewById(R.id.et_search)).setText("us");
        dialog.findViewById(R.id.btn_search).performClick();
        // Searching "us" narrows the 8 countries to 2, and item 1 is the RUS entry, shown as code
        // followed by name.
        assertEquals(2, countries(dialog).getCount());
        shadowOf(countries(dialog)).performItemClick(1);
        assertEquals("RUS俄罗斯", text(R.id.tv_register_nationality));
        assertFalse(dialog.isShowing());
        v(R.id.tv_register_nationality).performClick(); // the list is kept: shown at once
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(8, countries(dialog).getCount());
        dialog.dismiss();

        // Foreigner checks run in this order: certificate type, passport number, birth date, then
        // sex.
        click(SUBMIT, "Please select certificate type");
        select(R.id.spinner_register_type2, 1);
        click(SUBMIT, "Please enter the No. of passpord");
        type(R.id.et_register_cert_num2, "E1234567");
        click(SUBMIT, "please select Date of birth");
        pickDate(R.id.ll_register_birth2);
        click(SUBMIT, "please select sex");
        assertTrue(sent.isEmpty());
        // Type positions 1 to 4 map to zjzl 14, 11, 12, 99, and sex positions 1 to 4 map to xb 1,
        // 2, 9, 0; the region is the chosen nationality code.
        String[] types = {"14", "11", "12", "99"}, sexes = {"1", "2", "9", "0"};
        for (int i = 0; i < 4; i++) {
            select(R.id.spinner_register_type2, i + 1);
            select(R.id.spinner_register_gender_2, i + 1);
            submitSends(card("E1234567", types[i], "RUS", sexes[i]));
        }
        // Only the success of the last submit is checked, by waiting for the web page to open.
        next(WebViewActivity2.class);
    }

    @Test
    public void privacyDialogUpdateCheckHotlineAndHelp() throws Exception {
        settings.put("AgreeToThePrivacyPolicy", false);
        start();
        // With consent false, start() shows the privacy dialog, and its OK button stores the
        // consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pravicy_policy_ok).performClick();
        assertTrue(settings.getBoolean("AgreeToThePrivacyPolicy"));
        // The granted permission result leads to the update check, whose answer shows a
        // DownloadDialog.
        a.onRequestPermissionsResult(0, new String[0], new int[]{0});
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        v(R.id.tv_login_activity_hotline).performClick();
        // The dial intent has no component, so next(null) skips the class check.
        assertEquals("tel:4000000000", next(null).getDataString());
        v(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_help).performClick();
        assertEquals(ApiUrls.cardHelpUrl, next(WebViewActivity2.class).getStringExtra("url"));
    }
}

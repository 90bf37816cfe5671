/*
 * Exercises the WBUtil plugin's actions through a started CordovaHost. Tests set cookies in the
 * WebView CookieManager for a test site, then check both the stored cookies and the callback each
 * action sends to the page.
 */
package com.vallatia.whitebeam.cordova;

import android.os.Build;
import android.webkit.CookieManager;

import com.obdaren.omaitvapp.CordovaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WBUtilTest {

    private static final String SITE = "http://tv.test/";
    private CordovaHost host;

    @Before
    public void startApp() {
        host = CordovaHost.start();
        host.sentToPage();
    }

    @Test
    public void removeLoginCookiesKeepsOnlyTheOtherCookiesOfTheUrl() {
        CookieManager cookies = CookieManager.getInstance();
        // IbsLoginCookie1, IbsGoLoginCookie and ASP.NET_SessionId are expected to go; keep=d must
        // survive.
        for (String c : new String[] {"IbsLoginCookie1=a", "IbsGoLoginCookie=b", "ASP.NET_SessionId=c", "keep=d"}) {
            cookies.setCookie(SITE, c);
        }
        cookies.setCookie("http://other.test/", "other=e");

        host.exec("WBUtil", "removeLoginCookies", "cb1", "[\"" + SITE + "\"]");

        assertTrue(host.sentToPage().contains("'cb1',true,1"));
        assertEquals("keep=d", cookies.getCookie(SITE));
        // The test also expects no cookie left for the other site after the call.
        assertEquals(null, cookies.getCookie("http://other.test/"));
    }

    @Test
    public void removeLoginCookiesWithoutUrlIsAnError() {
        host.exec("WBUtil", "removeLoginCookies", "cb2", "[]");
        // An empty argument array has no URL, so the action fails with status 9 and this message.
        assertTrue(host.sentToPage().contains("'cb2',false,9,[\"Please supply a base URL to check against\"]"));
    }

    @Test
    public void getCountryCodeAnswersTheCookieOrNothingWhenBlocked() {
        CookieManager.getInstance().setCookie(SITE, "IPC_Country=GB");
        host.exec("WBUtil", "getCountryCode", "cb3", "[\"" + SITE + "\"]");
        assertTrue(host.sentToPage().contains("'cb3',true,1,[\"GB\"]"));

        CookieManager.getInstance().setCookie(SITE, "IPC_Country=BLOCKED");
        host.exec("WBUtil", "getCountryCode", "cb4", "[\"" + SITE + "\"]");
        // A BLOCKED value is answered as an empty string, still with success, not as an error.
        assertTrue(host.sentToPage().contains("'cb4',true,1,[\"\"]"));
    }

    @Test
    public void getDeviceInfoDescribesTheDeviceAndCountry() {
        host.exec("WBUtil", "getDeviceInfo", "cb5", "[\"" + SITE + "\"]");
        // Fields are manufacturer and model, release with SDK level in brackets, device, product,
        // then the country, which is none here as this test sets no IPC_Country cookie.
        String expected = Build.MANUFACTURER + " " + Build.MODEL + ", " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + "), " + Build.DEVICE + ", " + Build.PRODUCT + ", none";
        assertTrue(host.sentToPage().contains("'cb5',true,1,[\"" + expected + "\"]"));
    }

    @Test
    public void softKeyboardShowsAndHides() {
        host.exec("WBUtil", "showSoftKeyboard", "cb6", "[]");
        host.exec("WBUtil", "hideSoftKeyboard", "cb7", "[]");
        String sent = host.sentToPage();
        // Only the two successful callbacks are checked, not the keyboard's state.
        assertTrue(sent.contains("'cb6',true,1") && sent.contains("'cb7',true,1"));
    }
}

/*
 * Drives the EmailComposer plugin through a started CordovaHost. showEmailComposer must start a
 * SENDTO mail intent for a result and answer the page only once that activity returns, and a call
 * missing the subject must fail at once.
 */
package com.vallatia.whitebeam.cordova;

import android.app.Activity;
import android.content.Intent;

import com.obdaren.omaitvapp.CordovaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailComposerTest {

    private CordovaHost host;

    @Before
    public void startApp() {
        host = CordovaHost.start();
        // Reading what was sent to the page during setup drains it, so each test sees only its own
        // output.
        host.sentToPage();
    }

    @Test
    public void composerStartsMailActivityAndAnswersWhenItReturns() {
        host.exec("EmailComposer", "showEmailComposer", "cb1", "[\"a@b.test\",\"Hello\",\"Body\"]");

        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, started.intent.getAction());
        assertEquals("mailto:a@b.test", started.intent.getDataString());
        assertArrayEquals(new String[] {"a@b.test"}, started.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", started.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing reaches the page while the mail app is open; the callback waits for the activity
        // result.
        assertEquals("", host.sentToPage());

        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        String sent = host.sentToPage();
        // RESULT_OK is -1 on Android, and the plugin passes that raw result code on to the page.
        assertTrue(sent.contains("EmailComposer._didFinishWithResult(-1)"));
        assertTrue(sent.contains("'cb1',true,1"));
    }

    @Test
    public void missingSubjectIsAnError() {
        host.exec("EmailComposer", "showEmailComposer", "cb2", "[\"a@b.test\"]");
        String sent = host.sentToPage();
        // The one-element argument array lacks a subject, so the callback fails straight away with
        // status 9 and this message.
        assertTrue(sent.contains("'cb2',false,9,[\"EmailComposer: Please provide a subject\"]"));
    }
}

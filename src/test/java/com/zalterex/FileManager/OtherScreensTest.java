/*
 * Drives the Help and About screens through the navigation drawer and checks the intents that
 * their links and buttons start. Robolectric's shadows record each started activity, so no real
 * viewer or mail app is needed. The helpers nav, text and started build on the activity, start,
 * idle, tap and screen members inherited from AppTest.
 */
package com.zalterex.FileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherScreensTest extends AppTest {

    /**
     * Runs the drawer menu's action for id as if the item were chosen. The idle call then lets the
     * screen change finish before the caller reads any views.
     */
    void nav(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent of the next activity started after the tap, or null if the tap started
     * none. getNextStartedActivity removes the intent it returns, so each call sees only its own
     * tap.
     */
    Intent started(int id) {
        tap(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Help's video link and email, as text or button, start the video viewer and an email app. */
    @Test
    public void help() throws Exception {
        start();
        nav(R.id.nav_help);
        for (int id : new int[]{R.id.helpYouTubeUrl, R.id.btnHelpYouTubeUrl}) {
            Intent view = started(id);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The check uses startsWith rather than equals, so the view intent's data only has to
            // begin with the URL shown on screen.
            assertTrue(view.getDataString().startsWith(text(R.id.helpYouTubeUrl)));
        }
        // No activity yet handles ACTION_SEND with message/rfc822, so tapping the email address
        // must start nothing.
        assertNull(started(R.id.helpEmail));
        // Registers an activity with a made-up name whose filter matches ACTION_SEND, the default
        // category and message/rfc822, so the email taps that follow have a handler.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("message/rfc822");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        for (int id : new int[]{R.id.helpEmail, R.id.btnHelpEmail}) {
            Intent send = started(id);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("message/rfc822", send.getType());
            // EXTRA_EMAIL must hold exactly one address, and it must be the one shown in the
            // helpEmail text.
            assertArrayEquals(new String[]{text(R.id.helpEmail)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
    }

    /** About shows the manifest's version; its privacy policy link opens the policy screen. */
    @Test
    public void about() {
        start();
        nav(R.id.nav_about);
        assertEquals("Version 1.0", text(R.id.appVer));
        Intent policy = started(R.id.privacyPolicy);
        assertEquals(PrivacyPolicyFragment.class.getName(), policy.getComponent().getClassName());
        // The policy screen is built as an activity from the intent it was started with. Its text
        // is then compared with the string resource.
        PrivacyPolicyFragment screen = Robolectric.buildActivity(PrivacyPolicyFragment.class, policy).setup().get();
        assertEquals(screen.getString(R.string.privacy_policy_text),
                ((TextView) screen.findViewById(R.id.privacyPolicyText)).getText().toString());
    }
}

/*
 * Exercises the login screen against the stub server. It covers the challenge form, skipping to
 * the main screen with a stored session, signing in, creating an account, requesting a sign-in
 * link, and a 401 reply ending a stored session. Fields are filled and buttons clicked directly,
 * then waitFor idles the main looper until replies land. Results are read from toasts, started
 * intents, the "talvelio_auth" preferences and the server's own records.
 */
package com.talvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivityTest extends AppTest {

    /**
     * Returns only once a challenge has loaded, so answer() always has a hint to read.
     */
    private LoginActivity start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> activity.challenge != null);
        return activity;
    }

    private static String answer(LoginActivity activity) {
        // Reads the "a + b" sum from the hint and returns it as text. For example, a hint of "What
        // is 4 + 7?" gives "11".
        Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(activity.answerField.getHint());
        assertTrue(m.find());
        return String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
    }

    private void assertOpened(LoginActivity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call looks at the next
        // started screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startShowsFormWithQuestion() {
        LoginActivity activity = start();
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        assertTrue(activity.answerField.getHint().toString().startsWith("What is"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedSessionSkipsToMain() {
        signIn(newName());
        // This screen is started without start(), because with a stored session no challenge is
        // awaited and the screen finishes during setup.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertOpened(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        // emailField stays null, which shows the screen finished before its form fields were set.
        assertNull(activity.emailField);
    }

    @Test
    public void signInSavesSessionOrReportsWrongPassword() {
        String name = newName();
        server.createUser(name, "secret12", "Ann");
        LoginActivity activity = start();
        activity.usernameField.setText(name);
        activity.passwordField.setText("wrong-pass");
        activity.signInButton.performClick();
        // The button is disabled while the request is in flight and enabled again when the failure
        // comes back.
        assertFalse(activity.signInButton.isEnabled());
        waitFor(() -> activity.signInButton.isEnabled());
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());

        activity.passwordField.setText("secret12");
        activity.signInButton.performClick();
        // On success the screen finishes, and the display name "Ann" stored locally comes from the
        // server's user, not from any field.
        waitFor(activity::isFinishing);
        assertOpened(activity, MainActivity.class);
        assertEquals("Ann", app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).getString("display_name", null));
        assertTrue(ApiClient.getInstance(app).isLoggedIn());
    }

    @Test
    public void createAccountChecksNameAndAnswer() {
        LoginActivity activity = start();
        String name = newName();
        activity.emailField.setText("mary.jones@example.com");
        // Typing an email fills the username with its local part.
        assertEquals("mary.jones", activity.usernameField.getText().toString());
        activity.usernameField.setText("ab");
        activity.passwordField.setText("secret12");
        activity.createAccountButton.performClick();
        // A two-letter username is refused before any request is sent, so the button never gets
        // disabled.
        assertEquals("Username must be at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.createAccountButton.isEnabled());

        activity.usernameField.setText(name);
        String firstChallenge = activity.challenge;
        // Appending a digit makes the answer wrong. For example, "11" becomes "111".
        activity.answerField.setText(answer(activity) + "1");
        activity.createAccountButton.performClick();
        // A wrong answer brings a new challenge, so the wait holds until the challenge differs
        // from the first one and the button is enabled again.
        waitFor(() -> activity.createAccountButton.isEnabled() && activity.challenge != null && !activity.challenge.equals(firstChallenge));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wrong answer"));
        assertFalse(server.hasUser(name));

        activity.answerField.setText(answer(activity));
        activity.createAccountButton.performClick();
        waitFor(activity::isFinishing);
        assertOpened(activity, MainActivity.class);
        assertTrue(server.hasUser(name));
        // The stored display name "Mary jones" follows the email typed earlier, not the username
        // that replaced it.
        assertEquals("Mary jones", app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).getString("display_name", null));
    }

    @Test
    public void signInLinkNeedsValidEmail() {
        LoginActivity activity = start();
        activity.emailField.setText("not-an-email");
        activity.magicLinkButton.performClick();
        // An address without a valid form is refused locally, and the button stays enabled.
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.magicLinkButton.isEnabled());

        activity.emailField.setText("kim@example.com");
        activity.magicLinkButton.performClick();
        assertFalse(activity.magicLinkButton.isEnabled());
        waitFor(() -> activity.magicLinkButton.isEnabled());
        // The server records the address of the last link request, which shows the request went
        // out.
        assertEquals("kim@example.com", server.lastMagicLinkEmail());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign-in link sent"));
    }

    @Test
    public void unauthorizedReplyEndsStoredSession() {
        // "revoked-token" is unknown to the server, so the main screen's requests are answered
        // with 401.
        app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).edit()
                .putString("auth_token", "revoked-token").putString("username", "gone").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !ApiClient.getInstance(app).isLoggedIn());
        waitFor(() -> "Session expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
        Intent next;
        // Other screens may have been started before the login screen, so started intents are
        // drained until the one for LoginActivity, or until none are left.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        // CLEAR_TASK must be set so that the login screen replaces the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).getString("username", null));
    }
}

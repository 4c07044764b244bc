/*
 * Exercises the calculator side of the app: the main screen's Gallery button, the screens that set
 * and change the password, the calculator activity through its buttons, CalculatorEngine directly
 * through a recording view, and the unlock and recovery paths. Button tests map each character to
 * a view id and click it, then read views, toasts, dialogs and the MyCal preferences. Engine tests
 * feed a formula through addInput and read what the Screen recorder captured. Password state is
 * put in place either with storePassword or by driving SetPasswordActivity.
 */
package belriza.privacycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import belriza.privacycalculator.Activity.CalculatorActivity;
import belriza.privacycalculator.Activity.ChangePasswordActivity;
import belriza.privacycalculator.Activity.HomeActivity;
import belriza.privacycalculator.Activity.MainActivity;
import belriza.privacycalculator.Activity.SecurityActivity;
import belriza.privacycalculator.Activity.SetPasswordActivity;

import calculator.CalculatorContract;
import calculator.CalculatorEngine;

import dialog.LoadingDialog;

import helpers.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6–10 and 18: the way into the calculator, the calculator, unlock and the password screens. */
public class CalculatorTest extends AppTest {

    /**
     * Each character's index in KEYS is the index of its button in IDS, so the two must stay in
     * the same order; for example '%' sits at 15 and picks btn_percent, and 'C' at 17 picks
     * btn_clearAll.
     */
    private static final String KEYS = "0123456789+-*/.%=C";
    private static final int[] IDS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_plus, R.id.btn_minus,
            R.id.btn_multiply, R.id.btn_divide, R.id.btn_decimal, R.id.btn_percent, R.id.btn_equals,
            R.id.btn_clearAll};

    /** Taps the calculator's buttons, C being clear. */
    private static void press(Activity calc, String keys) {
        // A character missing from KEYS gives index -1 and fails with an array index exception
        // instead of being skipped.
        for (char key : keys.toCharArray()) {
            calc.findViewById(IDS[KEYS.indexOf(key)]).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    private static String error(Activity activity, int id) {
        // Null when the field has no error, so assertions can tell no error apart from an empty
        // one.
        CharSequence error = field(activity, id).getError();
        return error == null ? null : error.toString();
    }

    private SharedPreferences myCal() {
        // The preferences file that the password screens write, read here to check what they
        // stored.
        return app.getSharedPreferences("MyCal", Context.MODE_PRIVATE);
    }

    /** Records what the engine shows. */
    private static final class Screen implements CalculatorContract.CalculatorView {
        /**
         * Starting at "-" tells a view method that was never called apart from one called with "";
         * for example, a refused formula leaves result at "-".
         */
        String result = "-";
        String formula = "-";
        /**
         * Counts showInvalidExpression calls, one for each refused evaluate.
         */
        int invalid;

        @Override
        public void setResult(String result) {
            this.result = result;
        }

        @Override
        public void setFormula(String formula) {
            this.formula = formula;
        }

        @Override
        public void showInvalidExpression() {
            invalid++;
        }
    }

    /**
     * A fresh engine for each formula, so nothing carries over; it returns "-" when the formula is
     * refused and lets an ArithmeticException through.
     */
    private static String compute(String formula) {
        Screen screen = new Screen();
        CalculatorEngine engine = new CalculatorEngine(screen);
        engine.addInput(formula);
        engine.evaluate();
        return screen.result;
    }

    /** Job 6: Gallery, after the jump, shows the loading dialog; the interstitial's no-fill opens SetPasswordActivity. */
    @Test
    public void galleryButtonOpensSetPassword() throws Exception {
        MainActivity main = start(MainActivity.class);
        // MainActivity's start-up work records this key on another thread; waiting for it ensures
        // the click comes after that work.
        waitFor(() -> !PrefsHelper.get("time_of_get_app_splash").isEmpty());
        main.findViewById(R.id.btnGallery).performClick();
        // Nothing starts on the click itself; the next screen comes only after the main looper is
        // moved on.
        assertNull(shadowOf(app).getNextStartedActivity());
        // After 1000 ms the loading dialog has been shown and dismissed, and SetPasswordActivity
        // has been started.
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertFalse(dialog.isShowing());
        nextStarted(SetPasswordActivity.class);
    }

    /** Job 6, offline: no interstitial; the loading dialog stays 600 ms, then SetPasswordActivity. */
    @Test
    public void galleryButtonOfflineOpensSetPasswordAfterDelay() throws Exception {
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> !PrefsHelper.get("time_of_get_app_splash").isEmpty());
        main.findViewById(R.id.btnGallery).performClick();
        // At 400 ms the dialog is still up and nothing has started; the further 600 ms, 1000 in
        // all, dismisses it and starts the next screen.
        idleFor(400);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        nextStarted(SetPasswordActivity.class);
    }

    /** Job 7: password twice, then question and answer are stored and the calculator opens; once set, the screen skips to it. */
    @Test
    public void setPasswordStoresItAndOpensCalculator() {
        SetPasswordActivity set = start(SetPasswordActivity.class);
        // The question-and-answer part stays hidden until a matching password pair has been
        // created.
        assertEquals(View.GONE, set.findViewById(R.id.l2_header).getVisibility());
        type(set, R.id.edtPassword, "1234");
        type(set, R.id.edtRepeatPassword, "1234");
        set.findViewById(R.id.btnCreate).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.l2_header).getVisibility());
        type(set, R.id.edtQuestion, "Pet");
        type(set, R.id.edtAnswer, "Rex");
        set.findViewById(R.id.btnSave).performClick();

        // All four values are stored in MyCal as strings, setpass being the text "true".
        assertEquals("true", myCal().getString("setpass", null));
        assertEquals("1234", myCal().getString("mpass", null));
        assertEquals("Pet", myCal().getString("question", null));
        assertEquals("Rex", myCal().getString("answer", null));
        nextStarted(CalculatorActivity.class);
        assertTrue(set.isFinishing());

        // With setpass stored, a second launch forwards at once to the calculator and finishes
        // itself.
        SetPasswordActivity again = start(SetPasswordActivity.class);
        nextStarted(CalculatorActivity.class);
        assertTrue(again.isFinishing());
    }

    /** Job 7: each empty or mismatched field shows its own error, and nothing is stored. */
    @Test
    public void setPasswordFieldErrors() {
        SetPasswordActivity set = start(SetPasswordActivity.class);
        // Each click here is followed by the error for the next check in turn: empty password,
        // empty repeat, then a mismatch.
        set.findViewById(R.id.btnCreate).performClick();
        assertEquals("Enter New Password", error(set, R.id.edtPassword));
        type(set, R.id.edtPassword, "1234");
        set.findViewById(R.id.btnCreate).performClick();
        assertEquals("Enter Repeat Password", error(set, R.id.edtRepeatPassword));
        type(set, R.id.edtRepeatPassword, "1243");
        set.findViewById(R.id.btnCreate).performClick();
        assertEquals("Mis-Match Password", error(set, R.id.edtRepeatPassword));
        assertEquals(View.GONE, set.findViewById(R.id.l2_header).getVisibility());

        type(set, R.id.edtRepeatPassword, "1234");
        set.findViewById(R.id.btnCreate).performClick();
        // The matching pair opens the second part, where Save checks the question and then the
        // answer.
        set.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter Security Question", error(set, R.id.edtQuestion));
        type(set, R.id.edtQuestion, "Pet");
        set.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter Security Answer", error(set, R.id.edtAnswer));
        // MyCal being empty and no activity having started show that a refused save leaves nothing
        // half stored.
        assertTrue(myCal().getAll().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 8: computes with precedence, toasts an invalid expression, refuses 5/0, clears both lines. */
    @Test
    public void calculatorComputesRefusesAndClears() {
        storePassword("1111", "Pet", "Rex");
        CalculatorActivity calc = start(CalculatorActivity.class);
        // 3*4 is done before the addition: 12+12 gives 24.
        press(calc, "12+3*4=");
        assertEquals("24", text(calc, R.id.tv_result));

        // "9+" ends in an operator, so the toast appears and the formula line keeps exactly what
        // was typed.
        press(calc, "C9+=");
        assertEquals(app.getString(R.string.invalid_expression_message), ShadowToast.getTextOfLatestToast());
        assertEquals("9+", text(calc, R.id.tv_formula));

        // Cleared so that the toast checked next can only come from the 5/0 sequence.
        ShadowToast.reset();
        press(calc, "C5/0=");
        assertEquals("Invalid Expression.", ShadowToast.getTextOfLatestToast());
        // Through the activity, 5/0 ends with this toast and a 0 result, and no exception reaches
        // the test.
        assertEquals("0", text(calc, R.id.tv_result));

        press(calc, "C");
        assertEquals("", text(calc, R.id.tv_formula));
        assertEquals("", text(calc, R.id.tv_result));
    }

    /** Job 8 through the buttons: % on a short entry, decimals, a result that goes on, 5/.0 that the regex misses, and 5/0%. */
    @Test
    public void calculatorButtonsPercentChainAndDivisionByZero() {
        storePassword("1111", "Pet", "Rex");
        CalculatorActivity calc = start(CalculatorActivity.class);
        // Here % acts as a percent: 50 becomes 0.5, and no screen is opened.
        press(calc, "50%");
        assertEquals("0.5", text(calc, R.id.tv_result));
        // = makes 1234 the new formula, so "+1=" goes on from it to 1235.
        press(calc, "C1000+234=+1=");
        assertEquals("1235", text(calc, R.id.tv_result));
        // ".0" is zero even though it is not typed as "0"; both this and a zero divisor followed
        // by % end in the same message.
        press(calc, "C5/.0=");
        assertEquals("Can't divide by 0", text(calc, R.id.tv_result));
        press(calc, "C5/0%");
        assertEquals("Can't divide by 0", text(calc, R.id.tv_result));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Engine: * and / before + and -, decimals, percent, a leading minus, and a result that becomes the formula. */
    @Test
    public void engineComputes() {
        // Trace: 2 is added when + follows, 3*4 folds into a term of 12, that term is added when -
        // starts a term of -6, and /3 turns that term into -2; 14 plus -2 gives 12.
        assertEquals("12", compute("2+3*4-6/3"));
        // Division is rounded to DECIMAL64's 16 significant digits, which hold 3.5 exactly.
        assertEquals("3.5", compute("7/2"));
        // BigDecimal keeps 0.1 and 0.2 exact, so the sum is exactly 0.3.
        assertEquals("0.3", compute("0.1+0.2"));
        // % moves the decimal point two places left: 1234 becomes 12.34.
        assertEquals("12.34", compute("1234%"));
        // A - right after an operator is read as the sign of the next number, giving -3.
        assertEquals("-6", compute("2*-3"));

        Screen screen = new Screen();
        CalculatorEngine engine = new CalculatorEngine(screen);
        engine.addInput("1000+234");
        engine.evaluate();
        // evaluate replaces the formula with its result, so the "+1" added next makes the formula
        // 1234+1.
        assertEquals("1234", screen.formula);
        engine.addInput("+1");
        engine.evaluate();
        assertEquals("1235", screen.result);
    }

    /** Engine: an empty formula, one ending in an operator or with two points is refused and kept; x/0 throws. */
    @Test
    public void engineRefusesInvalidFormulasAndDivisionByZero() {
        // For "" and "9+" the parser ends up reading an empty number, and "1.2.3" is not a valid
        // BigDecimal, so all three are refused.
        for (String formula : new String[] {"", "9+", "1.2.3"}) {
            Screen screen = new Screen();
            CalculatorEngine engine = new CalculatorEngine(screen);
            engine.addInput(formula);
            engine.evaluate();
            assertEquals(formula, 1, screen.invalid);
            // The result stays "-" because a refused evaluate never calls setResult, and the
            // formula is still the typed text.
            assertEquals(formula, "-", screen.result);
            assertEquals(formula, formula, screen.formula);
        }
        Screen screen = new Screen();
        CalculatorEngine engine = new CalculatorEngine(screen);
        engine.addInput("9+");
        engine.evaluate();
        // The refused "9+" is kept, so adding "4" completes it to 9+4.
        engine.addInput("4");
        engine.evaluate();
        assertEquals("13", screen.result);

        // After the result 13, the formula is 13/.0, whose divisor .0 has signum zero.
        engine.addInput("/.0");
        // evaluate does not catch it, so the exception reaches the caller.
        ArithmeticException e = assertThrows(ArithmeticException.class, engine::evaluate);
        assertEquals("Division by zero", e.getMessage());
    }

    /** Job 9: the password then % opens Home, 0000 then % opens recovery, the cancel dialog's forgot link too. */
    @Test
    public void unlockOpensHomeRecoveryAndForgotLink() {
        storePassword("1234", "Pet", "Rex");
        CalculatorActivity calc = start(CalculatorActivity.class);
        // The stored password followed by % opens Home and empties the formula line.
        press(calc, "1234%");
        nextStarted(HomeActivity.class);
        assertEquals("", text(calc, R.id.tv_formula));
        // 0000 followed by % opens the recovery screen instead.
        press(calc, "0000%");
        nextStarted(SecurityActivity.class);

        // Cancel shows a dialog whose forgot link opens recovery and whose Ok button closes it.
        calc.findViewById(R.id.btn_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvforgot).performClick();
        nextStarted(SecurityActivity.class);
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Unlock branches: a wrong 4-digit entry or a short last number is a percent; a calculated
     * password opens Home; with no password set, a 4-digit entry is a percent.
     */
    @Test
    public void unlockBranches() {
        // This first activity starts with no password stored.
        CalculatorActivity unset = start(CalculatorActivity.class);
        press(unset, "1234%");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("12.34", text(unset, R.id.tv_result));
        // No permission request is made for this entry.
        assertNull(shadowOf(unset).getLastRequestedPermission());

        storePassword("1234", "Pet", "Rex");
        CalculatorActivity calc = start(CalculatorActivity.class);
        // A four-digit entry other than the password is a plain percent: 5555 becomes 55.55.
        press(calc, "5555%");
        assertEquals("55.55", text(calc, R.id.tv_result));
        // Only the last number takes the percent: 3% is 0.03, which is added to 12.
        press(calc, "C12+3%");
        assertEquals("12.03", text(calc, R.id.tv_result));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The result 1234 becomes the formula, so the next % sees the password and opens Home.
        press(calc, "C1000+234=");
        assertEquals("1234", text(calc, R.id.tv_result));
        press(calc, "%");
        nextStarted(HomeActivity.class);
    }

    /** Job 10: the right answer shows the password; empty and wrong answers show their errors. */
    @Test
    public void recoveryShowsPasswordForRightAnswer() {
        storePassword("1234", "Pet", "Rex");
        SecurityActivity security = start(SecurityActivity.class);
        // The stored question is shown with a question mark appended.
        assertEquals("Pet?", text(security, R.id.edtQuestion));
        security.findViewById(R.id.btnShow).performClick();
        assertEquals("Answer is required", error(security, R.id.edtAnswer));
        type(security, R.id.edtAnswer, "Max");
        security.findViewById(R.id.btnShow).performClick();
        assertEquals("Answer is Wrong", error(security, R.id.edtAnswer));
        // The password line stays hidden until the answer matches.
        assertEquals(View.GONE, security.findViewById(R.id.tvPassword).getVisibility());

        type(security, R.id.edtAnswer, "Rex");
        security.findViewById(R.id.btnShow).performClick();
        assertEquals(View.VISIBLE, security.findViewById(R.id.tvPassword).getVisibility());
        assertEquals("Your Password : 1234", text(security, R.id.tvPassword));
    }

    /** Job 18: the old password and the new one twice save it, toast and finish; the calculator, back in front, opens with the new one only. */
    @Test
    public void changePasswordSavesNewOne() {
        storePassword("1234", "Pet", "Rex");
        // The calculator is created and then paused and stopped, as if left behind another screen,
        // so that it can be brought back after the change.
        ActivityController<CalculatorActivity> calc = Robolectric.buildActivity(CalculatorActivity.class).setup().pause().stop();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.edtoldpwd, "1234");
        type(change, R.id.edtnewpwd, "5678");
        type(change, R.id.edtcpwd, "5678");
        change.findViewById(R.id.btndone).performClick();
        assertEquals("5678", myCal().getString("mpass", null));
        assertEquals("Password Change Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // restart() and then resume() return the stopped activity to the foreground before the
        // keys are pressed.
        calc.restart().resume();
        press(calc.get(), "1234%");
        assertNull(shadowOf(app).getNextStartedActivity());
        press(calc.get(), "C5678%");
        nextStarted(HomeActivity.class);
    }

    /** Job 18: each empty or mismatched field shows its own error, and the old password stays. */
    @Test
    public void changePasswordFieldErrors() {
        storePassword("1234", "Pet", "Rex");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // The checks show up in order: old password empty, old password wrong, new password empty,
        // confirmation empty, confirmation different.
        change.findViewById(R.id.btndone).performClick();
        assertEquals("Old Password is required", error(change, R.id.edtoldpwd));
        type(change, R.id.edtoldpwd, "9999");
        change.findViewById(R.id.btndone).performClick();
        assertEquals("Old Password mis-match", error(change, R.id.edtoldpwd));
        type(change, R.id.edtoldpwd, "1234");
        change.findViewById(R.id.btndone).performClick();
        assertEquals("Password is required", error(change, R.id.edtnewpwd));
        type(change, R.id.edtnewpwd, "5678");
        change.findViewById(R.id.btndone).performClick();
        assertEquals("Confirm Password is required", error(change, R.id.edtcpwd));
        type(change, R.id.edtcpwd, "5679");
        change.findViewById(R.id.btndone).performClick();
        assertEquals("Password mis-match", error(change, R.id.edtcpwd));
        // After these refused attempts the old password is still stored and the screen stays open.
        assertEquals("1234", myCal().getString("mpass", null));
        assertFalse(change.isFinishing());
    }
}

/*
 * Builds the app's alert dialogs on one activity: a yes/no confirmation, an OK-only notice, and
 * thank-you dialogs for three supporter tiers. The tier dialogs write to PreferencesManager from
 * their positive-button handler. Each tier sets its own thanked flag and those of the lower tiers:
 * gold sets gold, platinium and bronze, and platinium sets platinium and bronze. Platinium and
 * gold also store a Twitter name, or mark it as sent when the field is left empty. Every dialog
 * here is non-cancelable, so it closes only through its buttons.
 */
package com.talbevel.teevee.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talbevel.teevee.R;

public class DialogManager {
    /**
     * Owner of every dialog's window; the builders and all getString calls go through it.
     */
    private final Activity mActivity;

    private final PreferencesManager mPreferencesManager;

    public DialogManager(Activity activity) {
        mActivity = activity;
        mPreferencesManager = new PreferencesManager(mActivity);

    }

    /**
     * A generic confirmation dialog
     *
     * @param title title for the dialog window
     * @param msg Details of the dialog
     * @param clickYes click action for Yes button
     * @param clickNo click action for No button
     */
    public void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener clickYes, DialogInterface.OnClickListener clickNo){
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setTitle(title);
        alert.setPositiveButton(mActivity.getString(R.string.button_yes), clickYes);

        alert.setMessage(msg);
        alert.setNegativeButton(mActivity.getString(R.string.button_no), clickNo);
        // Back key presses and outside taps are ignored, so one of the two listeners runs whenever
        // the dialog closes.
        alert.setCancelable(false);

        // show() throws BadTokenException when the activity's window can no longer hold a dialog,
        // for example after it has finished. The exception is swallowed here, so no dialog appears
        // and neither listener runs.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            //do nothing
        }
    }

    /**
     * A generic dialog for information display
     *
     * @param title title for the dialog window
     * @param msg Details of the dialog
     * @param clickOk click action for OK button
     */
    public void showInformationDialog(String title, String msg, DialogInterface.OnClickListener clickOk){
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setNeutralButton(mActivity.getString(android.R.string.ok), clickOk);
        alert.setCancelable(false);

        // Unlike showConfirmDialog, a BadTokenException from show() here reaches the caller.
        alert.show();
    }

    /**
     * Bronze Supporter thank you Dialog.
     */
    public void showBronzeThanks(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_thanks);
        builder.setMessage(R.string.dialog_message_thanks_bronze);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(R.string.button_your_welcome, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag is set only by this button, which is the only way to close the
                // non-cancelable dialog.
                mPreferencesManager.setThankedForBronzeSupport(true);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Platinium Supporter thank you dialog with input for Twitter username
     */
    public void showPlatiniumThanks(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(R.string.dialog_title_thanks);
        builder.setMessage(R.string.dialog_message_thanks_platinium);

        final EditText twitterUsername = new EditText(mActivity);
        twitterUsername.setHint(R.string.label_twitter_username);

        builder.setIcon(R.drawable.icon);
        builder.setView(twitterUsername);
        builder.setPositiveButton(R.string.button_your_welcome, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // length() counts every typed character, so a name of only spaces is stored as
                // given; only an empty field sets the sent flag instead of storing a name.
                if (twitterUsername.length() == 0) {
                    mPreferencesManager.setTwitterUsernameSent(true);
                } else {
                    mPreferencesManager.setTwitterUsername(twitterUsername.getText().toString());
                }
                // Platinium thanks also covers bronze, so both flags are set together.
                mPreferencesManager.setThankedForPlatiniumSupport(true);
                mPreferencesManager.setThankedForBronzeSupport(true);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Gold Supporter thank you dialog. Allows users to enter their twitter username and email
     */
    public void showGoldThanks(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(R.string.dialog_title_thanks);
        builder.setMessage(R.string.dialog_message_thanks_gold);

        // The two fields are stacked vertically in one container because setView takes a single
        // view.
        LinearLayout ll=new LinearLayout(mActivity);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText twitterUsername = new EditText(mActivity);
        final EditText email = new EditText(mActivity);
        twitterUsername.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        twitterUsername.setHint(R.string.label_twitter_username);
        email.setHint(R.string.label_email);
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        ll.addView(twitterUsername);
        ll.addView(email);

        builder.setIcon(R.drawable.icon);
        builder.setView(ll);

        builder.setPositiveButton(R.string.button_your_welcome, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no email, the toast appears and the dialog opens again: nothing is stored
                // and no thanked flag is set.
                if(email.length()==0){
                    //Ask for email again
                    Toast.makeText(mActivity,R.string.error_email_needed,Toast.LENGTH_LONG).show();                
                    // AlertDialog buttons dismiss their dialog after onClick, so this call opens a
                    // fresh dialog with empty fields; a Twitter name typed before is lost and must
                    // be entered again.
                    showGoldThanks();
                }else{
                    // The email is stored as typed; it is checked only for being non-empty.
                    mPreferencesManager.setUserEmail(email.getText().toString());

                    if (twitterUsername.length() == 0) {
                        mPreferencesManager.setTwitterUsernameSent(true);
                    } else {
                        mPreferencesManager.setTwitterUsername(twitterUsername.getText().toString());    
                    }

                    // Gold implies the lower tiers, so all three thanked flags are set at once.
                    mPreferencesManager.setThankedForGoldSupport(true);
                    mPreferencesManager.setThankedForPlatiniumSupport(true);
                    mPreferencesManager.setThankedForBronzeSupport(true);
                    dialog.dismiss();

                }
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

}

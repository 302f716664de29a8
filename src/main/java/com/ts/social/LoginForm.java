/*
 * Builds the account dialogs in code, with no XML layouts: a login form, a new-account form, a
 * password-recovery form and a profile editor. Each form is a view tree returned by a create
 * method. The show methods and button handlers wrap these views in Dialogs kept in static fields,
 * and the Close and Cancel handlers later dismiss them. Every server action uses one pattern: the
 * click handler reads the fields, shows a cancelable progress dialog, runs a blocking user-object
 * call on a new thread, and posts an empty message to a Handler that updates the form on the UI
 * thread from the object's status, error and result fields. Valid logins and new accounts write
 * credentials to usageDB, and a login also reports to the optional loginUpdate listener.
 */
package com.ts.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.social.LayoutUtils.Layout;
import com.ts.utility.usageDB;

/**
 * All members are static, so every form shares one set of dialog references and settings for the
 * whole process; opening a form again replaces the stored reference to the earlier dialog of that
 * kind.
 */
public class LoginForm {
    /**
     * Each field holds the dialog most recently created for its form; the Close, Cancel and
     * login-success handlers dismiss whatever these reference at click time, so a form's buttons
     * depend on its dialog having been stored here first.
     */
    public static Dialog dialogPost, dialogForgotPwd, dialogEdit, dialogCreateAccount;
    /**
     * Passed unchanged as the last argument of createAccount when the Create account worker runs,
     * so callers set it before the user presses that button; an unset value is 0.
     */
    public static int accoutType;
    /**
     * Optional listener told of a successful login with the validity flag and the pid; null is
     * allowed and just skips the notification.
     */
    public static ILoginUpdate loginUpdate;
    
    /**
     * Builds a fresh login view, shows it in a new dialog and stores that dialog in dialogPost,
     * which the view's Login and Close handlers dismiss; a second call leaves only the newer
     * dialog reachable through the field.
     */
    public static void showLoginForm(final Activity activity) {
        dialogPost = new Dialog(activity);
        dialogPost.setContentView(createLoginForm(activity));
        dialogPost.setTitle("Tidda Games Login");
        dialogPost.show();
    }
    /**
     * Same as showLoginForm but for the account form; that view's Cancel button dismisses
     * dialogCreateAccount, so the form expects to be shown through this method.
     */
    public static void showCreateForm(final Activity activity) {
        dialogCreateAccount = new Dialog(activity);
        dialogCreateAccount.setContentView(createNewAccountForm(activity));
        dialogCreateAccount.setTitle("New Account");
        dialogCreateAccount.show();
    }
    
    /**
     * Returns the login view: a top row with Signup and Forgot Password, a status line, user name
     * and password fields, and a bottom row with Login, Edit Profile and Close. Login and Edit
     * Profile both check the credentials with isValid on a worker thread and differ only in what
     * follows a valid result. The Login and Close handlers dismiss dialogPost, so this view must
     * be hosted by the dialog that showLoginForm stores there.
     */
    @SuppressWarnings("deprecation")
    public static View createLoginForm(final Activity activity) {
        usageDB.getValue("userid", "");
        usageDB.getValue("password", "");
        usageDB.getValue("pid", "");

        final LinearLayout subMain = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subMain);
        subMain.setOrientation(LinearLayout.VERTICAL);

        TableLayout table1 = new TableLayout(activity);
        Layout.WidthFill_HeightWrap.applyViewGroupParams(table1);
        // Letting both columns stretch spreads the two top buttons across the full width.
        table1.setColumnStretchable(0, true);
        table1.setColumnStretchable(1, true);
        
        final Button btnSignup = new Button(activity);
        btnSignup.setText("Signup");
        // Opens the account form as a second dialog on top of this one; the login dialog stays
        // open behind it.
        btnSignup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                    showCreateForm(activity);
            }
        });

        // The row is attached now and receives its two buttons near the end of the method; a
        // TableRow accepts children after it has been added.
        TableRow rowTable1 = new TableRow(activity);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(btnSignup);
        Layout.WidthWrap_HeightWrap.applyTableLayoutParams(rowTable1);
        table1.addView(rowTable1);
        // Starts with instructions and is reused as the error and result line by every handler
        // below; each click clears it before any check runs.
        final TextView lbStatus = new TextView(activity);
        lbStatus.setText("Enter your Tidda Games user name and password; if you do not have it, signup first");
        lbStatus.setTextColor(Color.RED);
        lbStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        lbStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbStatus);

        TextView lbUserid = new TextView(activity);
        lbUserid.setText("User name:");
        lbUserid.setTextColor(Color.BLACK);
        lbUserid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbUserid);
        // setWidth takes pixels, so the label is fixed at 320 pixels whatever the screen density.
        lbUserid.setWidth(320);

        final EditText edtUserid = new EditText(activity);
        edtUserid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView lbPassword = new TextView(activity);
        lbPassword.setText("Password:");
        lbPassword.setTextColor(Color.BLACK);
        lbPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbPassword);

        final EditText edtPassword = new EditText(activity);
        edtPassword.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only masks what is drawn; getText still returns the typed characters.
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        LinearLayout subUserInfo = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subUserInfo);
        subUserInfo.setOrientation(LinearLayout.HORIZONTAL);

        TableLayout table2 = new TableLayout(activity);
        Layout.WidthFill_HeightFill.applyViewGroupParams(table2);
        table2.setColumnStretchable(0, true);
        table2.setColumnStretchable(1, true);
        // Three stretchable columns share the width among the three bottom buttons.
        table2.setColumnStretchable(2, true);


        Button btnLogin = new Button(activity);
        btnLogin.setText("Login");
        btnLogin.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                lbStatus.setText("");
                // Both values are trimmed, so input of only spaces counts as empty, and leading or
                // trailing spaces never reach the request or the stored values.
                final String usr = edtUserid.getText().toString().trim();
                final String pwd = edtPassword.getText().toString().trim();
                // compareTo returning 0 against the empty string means the trimmed text is empty;
                // for example "  " becomes "" and stops here with no network call.
                if (usr.compareTo("") == 0 || pwd.compareTo("") == 0) {
                    lbStatus.setText("Specify username and password to proceed login!");
                } else {
                    // A new user object per click carries the result of this one request from the
                    // worker to the UI code, so concurrent clicks never overwrite each other's
                    // results.
                    final TiddaUser1 user = new TiddaUser1();
                    final ProgressDialog dialog = ProgressDialog.show(activity, "", "Login ...", true);
                    // Cancelling only closes the spinner; the worker thread keeps running and its
                    // result is still applied to the form when it arrives.
                    dialog.setCancelable(true);
                    // Created here inside the click handler, on the UI thread, so the no-argument
                    // Handler is bound to the main looper and handleMessage runs there after the
                    // worker posts; the worker itself never touches views.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            activity.runOnUiThread(new Runnable () {
                                public void run() {
                                    dialog.dismiss();
                                    // compareToIgnoreCase accepts "success" in any letter case;
                                    // any other status shows the text of user.error instead.
                                    if (user.status.compareToIgnoreCase("success") == 0) {
                                        // A successful request can still reject the credentials;
                                        // only when bValid is set are the trimmed values and the
                                        // returned pid stored for later sessions.
                                        if (user.bValid) {
                                            usageDB.updateValue("userid", usr);
                                            usageDB.updateValue("password", pwd);
                                            usageDB.updateValue("pid", user.pid);
                                            if (loginUpdate != null) {
                                                loginUpdate.updateUserPassword(user.bValid, user.pid);
                                            }
                                            // Closes the login dialog itself, which requires
                                            // dialogPost to still reference the dialog hosting
                                            // this view.
                                            dialogPost.dismiss();
                                        }
                                        else {
                                            lbStatus.setVisibility(View.VISIBLE);
                                            lbStatus.setText("Error - Userid or password is incorrect!");
                                        }
                                    }
                                    else { // error
                                        lbStatus.setVisibility(View.VISIBLE);
                                        lbStatus.setText("Error - " + user.error);
                                    }
                                }
                            });
                        }
                    };
                    // The blocking isValid call runs off the UI thread, and the empty message is
                    // sent only after it returns, so the handler reads the user fields after
                    // isValid has filled them.
                    Thread thread = new Thread() {
                        public void run() {
                            user.isValid(usr, pwd);
                            handler.sendEmptyMessage(0);
                        }
                    };
                    thread.start();
                }
            }
        });

        Button btnClose = new Button(activity);
        btnClose.setText("Close");
        btnClose.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // Dismisses whichever dialog dialogPost references when clicked.
                dialogPost.dismiss();
            }
        });

        Button btnForgotPassword = new Button(activity);
        btnForgotPassword.setText("Forgot Password");
        btnForgotPassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each press builds a new recovery dialog and replaces dialogForgotPwd, which that
                // dialog's Close button dismisses.
                dialogForgotPwd = new Dialog(activity);
                dialogForgotPwd.setContentView(createForgotPasswordForm(activity));
                dialogForgotPwd.setTitle("Password Recovery");
                dialogForgotPwd.show();
            }
        });
        Button btnEditProfile = new Button(activity);
        btnEditProfile.setText("Edit Profile");
        Layout.WidthWrap_HeightWrap.applyTableRowParams(btnEditProfile);
        btnEditProfile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same credential check as Login, with the same trimming and empty test, but a
                // valid result stores the credentials and goes on to fetch the profile instead of
                // notifying loginUpdate or closing the login dialog.
                lbStatus.setText("");
                final String usr = edtUserid.getText().toString().trim();
                final String pwd = edtPassword.getText().toString().trim();
                if (usr.compareTo("") == 0 || pwd.compareTo("") == 0) {
                    lbStatus.setText("Specify username and password to edit profile!");
                }
                else {
                    final TiddaUser1 user = new TiddaUser1();
                    final ProgressDialog dialog = ProgressDialog.show(activity, "", "Login ...", true);
                    dialog.setCancelable(true);
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            activity.runOnUiThread(new Runnable () {
                                public void run() {
                                    dialog.dismiss();
                                    if (user.status.compareToIgnoreCase("success") == 0) {
                                        if (user.bValid) {
                                            usageDB.updateValue("userid", usr);
                                            usageDB.updateValue("password", pwd);
                                            usageDB.updateValue("pid", user.pid);
                                            // Starts a second request for the profile using the
                                            // pid just returned; errors from that request are
                                            // shown on this form's status line.
                                            showEditProfile(user.pid, activity, lbStatus);
                                        }
                                        else {
                                            lbStatus.setVisibility(View.VISIBLE);
                                            lbStatus.setText("Error - Userid or password is incorrect!");
                                        }
                                    }
                                    else { // error
                                        lbStatus.setVisibility(View.VISIBLE);
                                        lbStatus.setText("Error - " + user.error);
                                    }
                                }
                            });
                        }
                    };
                    Thread thread = new Thread() {
                        public void run() {
                            user.isValid(usr, pwd);
                            handler.sendEmptyMessage(0);
                        }
                    };
                    thread.start();
                }
            }

        });
        // The bottom row holds Login, Edit Profile and Close, in that order.
        TableRow rowTable2 = new TableRow(activity);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(btnLogin);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(btnClose);
        rowTable2.addView(btnLogin);
        rowTable2.addView(btnEditProfile);
        rowTable2.addView(btnClose);
        Layout.WidthWrap_HeightWrap.applyTableLayoutParams(rowTable2);
        table2.addView(rowTable2);

        subUserInfo.addView(table2);
        
        rowTable1.addView(btnSignup);
        rowTable1.addView(btnForgotPassword);

        // Children stack top to bottom in the order added: the top button table, the status line,
        // user name, password, then the bottom button row.
        subMain.addView(table1);
        subMain.addView(lbStatus);
        subMain.addView(lbUserid);
        subMain.addView(edtUserid);
        subMain.addView(lbPassword);
        subMain.addView(edtPassword);
        subMain.addView(subUserInfo);

        // Same background colour as the other forms, set on the outer layout so it shows behind
        // every child.
        subMain.setBackgroundColor(Color.rgb(184, 160, 56));
        
        return subMain;
    }
    /**
     * Fetches the profile for pid on a worker thread. On success with a non-null profile it opens
     * the editor in a new dialog stored in dialogEdit; a missing profile or an error status is
     * reported on the caller's lbStatus instead. The progress text reads "Login ..." even though
     * this step only loads the profile.
     */
    public static void showEditProfile(final String pid, final Activity activity, final TextView lbStatus) {
        final TiddaUser1 user = new TiddaUser1();
        final ProgressDialog dialog = ProgressDialog.show(activity, "", "Login ...", true);
        dialog.setCancelable(true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                activity.runOnUiThread(new Runnable () {
                    public void run() {
                        dialog.dismiss();
                        if (user.status.compareToIgnoreCase("success") == 0) {
                            // A success status with a null profile is treated as a failure and
                            // reported as a profile that could not be retrieved, so an empty
                            // editor never opens.
                            if (user.playerProfile != null) {
                                dialogEdit = new Dialog(activity);
                                dialogEdit.setContentView(getEditScreen(user.playerProfile, pid, activity));
                                dialogEdit.setTitle("Modify Profile");
                                dialogEdit.show();
                            }
                            else {
                                lbStatus.setVisibility(View.VISIBLE);
                                lbStatus.setText("Error - Could not retrieve user profile!");
                            }
                        }
                        else { // error
                            lbStatus.setVisibility(View.VISIBLE);
                            lbStatus.setText("Error - " + user.error);
                        }
                    }
                });
            }
        };
        Thread thread = new Thread() {
            public void run() {
                // getProfile blocks, so it runs here; the handler then reads status, error and
                // playerProfile from the same user object.
                user.getProfile(pid);
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }
    
    /**
     * Builds the profile editor prefilled from _profile and wraps it in a ScrollView so all five
     * label and field rows stay reachable when the dialog is short. Modify sends every field,
     * changed or not, together with pid to editProfile; after success Modify is disabled and
     * Cancel is relabelled Close, and that button dismisses dialogEdit.
     */
    static View getEditScreen(final TiddaUser1.profile _profile,
                                final String pid, final Activity activity) {
        final LinearLayout mainLayout = new LinearLayout(activity);
        Layout.WidthFill_HeightFill.applyLinearLayoutParams(mainLayout);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        
        // This status line belongs to the editor and is separate from the login form's line that
        // showEditProfile writes to.
        final TextView lbStatus = new TextView(activity);
        lbStatus.setWidth(320);
        lbStatus.setText(" ");
        lbStatus.setTextColor(Color.RED);
        lbStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        lbStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        TextView lbUserName = new TextView(activity);
        lbUserName.setText("User name:");
        lbUserName.setTextColor(Color.BLACK);
        lbUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbUserName);
        lbUserName.setWidth(100);

        final EditText edtName = new EditText(activity);
        edtName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        edtName.setText(_profile.player);
        
        TextView lbCity = new TextView(activity);
        lbCity.setText("City:");
        lbCity.setTextColor(Color.BLACK);
        lbCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbCity);
        lbCity.setWidth(100);

        final EditText edtCity = new EditText(activity);
        edtCity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        edtCity.setText(_profile.city);
        
        TextView lbCountry = new TextView(activity);
        lbCountry.setText("Country:");
        lbCountry.setTextColor(Color.BLACK);
        lbCountry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbCountry);
        lbCountry.setWidth(100);

        final EditText edtCountry = new EditText(activity);
        edtCountry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        edtCountry.setText(_profile.country);
        
        TextView lbPwd = new TextView(activity);
        lbPwd.setText("Password:");
        lbPwd.setTextColor(Color.BLACK);
        lbPwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbPwd);
        lbPwd.setWidth(100);

        final EditText edtPassword = new EditText(activity);
        edtPassword.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        // The stored password is loaded into the masked field, so leaving it untouched sends the
        // same password back on Modify.
        edtPassword.setText(_profile.password);
        
        TextView lbEmail = new TextView(activity);
        lbEmail.setText("Email address:");
        lbEmail.setTextColor(Color.BLACK);
        lbEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbEmail);
        lbEmail.setWidth(100);

        final EditText edtEmail = new EditText(activity);
        edtEmail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        edtEmail.setText(_profile.email);
        edtEmail.setWidth(200);
        
        LinearLayout subLayout = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subLayout);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        TableLayout table2 = new TableLayout(activity);
        Layout.WidthFill_HeightFill.applyViewGroupParams(table2);
        table2.setColumnStretchable(0, true);
        table2.setColumnStretchable(1, true);
        
        // b2 is declared before b1 because b1's listener captures it to relabel it after a
        // successful edit, and an anonymous class can only capture a local that is already
        // declared and final.
        final Button b2 = new Button(activity);
        final Button b1 = new Button(activity);
        b1.setText("Modify");
        b1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lbStatus.setText("");
                // Values are taken exactly as typed, with no trimming or empty check, so a blank
                // field is sent as an empty string.
                final String name = edtName.getText().toString();
                final String email = edtEmail.getText().toString();
                final String city = edtCity.getText().toString();
                final String pass = edtPassword.getText().toString();
                final String country = edtCountry.getText().toString();
                
                final TiddaUser1 user = new TiddaUser1();
                final ProgressDialog dialog = ProgressDialog.show(activity, "", "Progress...", true);
                dialog.setCancelable(true);
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        activity.runOnUiThread(new Runnable () {
                            public void run() {
                                dialog.dismiss();
                                lbStatus.setVisibility(View.VISIBLE);
                                if (user.status.compareToIgnoreCase("success") == 0) {
                                    // Disabling Modify after success prevents a second submission
                                    // from the same dialog, and Cancel becomes Close since nothing
                                    // is left to cancel.
                                    b1.setEnabled(false);
                                    b2.setText("Close");
                                    lbStatus.setText("Successfully modified profile");
                                }
                                else { // error
                                    lbStatus.setText("Error - " + user.error);
                                }
                            }
                        });
                    }
                };
                Thread thread = new Thread() {
                    public void run() {
                        // Arguments go in the order pid, name, city, country, email, password,
                        // which differs from the screen, where password comes before email.
                        user.editProfile(pid, name, city, country, email, pass);
                        handler.sendEmptyMessage(0);
                    }
                };
                thread.start();
            }
        });

        b2.setText("Cancel");
        b2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialogEdit.dismiss();
            }
        });

        TableRow rowTable2 = new TableRow(activity);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(b1);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(b2);
        rowTable2.addView(b1);
        rowTable2.addView(b2);
        Layout.WidthFill_HeightWrap.applyTableLayoutParams(rowTable2);
        table2.addView(rowTable2);

        subLayout.addView(table2);
        mainLayout.addView(lbStatus);
        // Each label and field pair is placed side by side in its own horizontal row.
        mainLayout.addView(WrapLinearLayout(activity, lbUserName, edtName));
        mainLayout.addView(WrapLinearLayout(activity, lbCity, edtCity));
        mainLayout.addView(WrapLinearLayout(activity, lbCountry, edtCountry));
        mainLayout.addView(WrapLinearLayout(activity, lbPwd, edtPassword));
        mainLayout.addView(WrapLinearLayout(activity, lbEmail, edtEmail));
        mainLayout.addView(subLayout);
        
        mainLayout.setBackgroundColor(Color.rgb(184, 160, 56));
        
        final ScrollView scrlView = new ScrollView(activity);
        Layout.WidthFill_HeightFill.applyViewGroupParams(scrlView);
        scrlView.addView(mainLayout);
        scrlView.setVerticalScrollBarEnabled(true);
        return scrlView;
    }
    /**
     * Puts a label and its field into one full-width horizontal row and forces the field to 200
     * pixels with setWidth, replacing any width set before. Neither view may already have a
     * parent, since addView rejects a child that is attached elsewhere.
     */
    static View WrapLinearLayout(Activity activity, TextView label, EditText text) {
        text.setWidth(200);
        LinearLayout layout = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(label);
        layout.addView(text);
        return layout;
    }
    
    /**
     * Returns the account form inside a ScrollView: display name, user id, password and optional
     * email fields, plus Create account and Cancel. Input checks run before any request, and a
     * valid form calls createAccount with the static accoutType on a worker thread. Cancel
     * dismisses dialogCreateAccount, so the view must be hosted by the dialog that showCreateForm
     * stores.
     */
    public static View createNewAccountForm(final Activity activity) {
        final LinearLayout subMain = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subMain);
        subMain.setOrientation(LinearLayout.VERTICAL);

        final TextView lbStatus = new TextView(activity);
        lbStatus.setText("You can use this username and password in other Tidda Games apps");
        lbStatus.setTextColor(Color.RED);
        lbStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        lbStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbStatus);

        TextView lbName = new TextView(activity);
        lbName.setText("Display user name:");
        lbName.setTextColor(Color.BLACK);
        lbName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbName);
        lbName.setWidth(320);

        final EditText edtName = new EditText(activity);
        edtName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView lbUserid = new TextView(activity);
        lbUserid.setText("Userid:");
        lbUserid.setTextColor(Color.BLACK);
        lbUserid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbUserid);
        lbUserid.setWidth(320);

        final EditText edtUserid = new EditText(activity);
        edtUserid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView lbPassword = new TextView(activity);
        lbPassword.setText("Password:");
        lbPassword.setTextColor(Color.BLACK);
        lbPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbPassword);

        final EditText edtPassword = new EditText(activity);
        edtPassword.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        TextView lbEmail = new TextView(activity);
        lbEmail.setText("Email address (Optional) used to recover userid and password:");
        lbEmail.setTextColor(Color.BLACK);
        lbEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbEmail);

        final EditText edtEmail = new EditText(activity);
        edtEmail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout subUserInfo = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subUserInfo);
        subUserInfo.setOrientation(LinearLayout.HORIZONTAL);

        TableLayout table2 = new TableLayout(activity);
        Layout.WidthFill_HeightFill.applyViewGroupParams(table2);
        table2.setColumnStretchable(0, true);
        table2.setColumnStretchable(1, true);
        
        // Declared first so the Create account listener can capture it and relabel it Close after
        // success.
        final Button b2 = new Button(activity);
        final Button b1 = new Button(activity);
        b1.setText("Create account");
        b1.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                lbStatus.setText("");
                // Fields are read untrimmed, so a user id made of spaces passes the blank test and
                // the spaces count toward the length limit.
                final String name = edtName.getText().toString();
                final String email = edtEmail.getText().toString();
                final String usr = edtUserid.getText().toString();
                final String pass = edtPassword.getText().toString();
                if (usr.compareTo("") == 0 || pass.compareTo("") == 0) {
                    lbStatus.setVisibility(View.VISIBLE);
                    lbStatus.setText("Error - Userid and password should not be blank field");
                }
                else if (usr.length() > 10 || pass.length() > 10) {
                    lbStatus.setVisibility(View.VISIBLE);
                    lbStatus.setText("Error - Userid and password should not be more than 10 character");
                }
                else {
                    final TiddaUser1 user = new TiddaUser1();
                    final ProgressDialog dialog = ProgressDialog.show(activity, "", "Progress...", true);
                    dialog.setCancelable(true);
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            activity.runOnUiThread(new Runnable () {
                                public void run() {
                                    dialog.dismiss();
                                    if (user.status.compareToIgnoreCase("success") == 0) {
                                        // Only userid and password are saved; pid is not written
                                        // here, so any pid stored by an earlier login stays as it
                                        // was.
                                        usageDB.updateValue("userid", usr);
                                        usageDB.updateValue("password", pass);
                                        lbStatus.setText("Congratulations! Tidda player account created successfully");
                                        // Disabling the button stops the same form from creating
                                        // the account twice; the user leaves through the
                                        // relabelled Close button.
                                        b1.setEnabled(false);
                                        b2.setText("Close");
                                    }
                                    else { // error
                                        lbStatus.setVisibility(View.VISIBLE);
                                        lbStatus.setText("Error - " + user.error);
                                    }
                                }
                            });
                        }
                    };
                    Thread thread = new Thread() {
                        public void run() {
                            // Argument order is display name, user id, email, password, then the
                            // account type, which differs from the screen order, where email comes
                            // last.
                            user.createAccount(name, usr, email, pass, accoutType);
                            handler.sendEmptyMessage(0);
                        }
                    };
                    thread.start();
                }
            }
        });
        
        b2.setText("Cancel");
        b2.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialogCreateAccount.dismiss();
            }
        });
        
        TableRow rowTable2 = new TableRow(activity);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(b1);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(b2);
        rowTable2.addView(b1);
        rowTable2.addView(b2);
        Layout.WidthWrap_HeightWrap.applyTableLayoutParams(rowTable2);
        table2.addView(rowTable2);
        
        subUserInfo.addView(table2);

        subMain.addView(lbStatus);
        subMain.addView(lbName);
        subMain.addView(edtName);
        subMain.addView(lbUserid);
        subMain.addView(edtUserid);
        subMain.addView(lbPassword);
        subMain.addView(edtPassword);
        subMain.addView(lbEmail);
        subMain.addView(edtEmail);
        subMain.addView(subUserInfo);

        subMain.setBackgroundColor(Color.rgb(184, 160, 56));
        // The ScrollView lets the four fields and the buttons scroll when the dialog is shorter
        // than the form.
        ScrollView sc = new ScrollView(activity);
        Layout.WidthFill_HeightFill.applyTableRowParams(sc);
        sc.addView(subMain);
        sc.setVerticalScrollBarEnabled(true);
        return sc;
    }
    
    /**
     * Returns the recovery view: one email field with OK and Close. OK sends the email text to
     * forgotPassword on a worker thread, and on success the button is disabled so the request is
     * not repeated from this dialog. Close dismisses dialogForgotPwd, which the login form's
     * Forgot Password handler sets before showing this view.
     */
    public static View createForgotPasswordForm(final Activity activity) {
        final LinearLayout subMain = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subMain);
        subMain.setOrientation(LinearLayout.VERTICAL);

        final TextView lbStatus = new TextView(activity);
        lbStatus.setText("Passowrd will be send to your emailid");
        lbStatus.setTextColor(Color.RED);
        lbStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        lbStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbStatus);

        TextView lbEmail = new TextView(activity);
        lbEmail.setText("Enter emailid to recover password:");
        lbEmail.setTextColor(Color.BLACK);
        lbEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbEmail);

        final EditText edtEmail = new EditText(activity);
        edtEmail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout subUserInfo = new LinearLayout(activity);
        Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subUserInfo);
        subUserInfo.setOrientation(LinearLayout.HORIZONTAL);

        TableLayout table2 = new TableLayout(activity);
        Layout.WidthFill_HeightFill.applyViewGroupParams(table2);
        table2.setColumnStretchable(0, true);
        table2.setColumnStretchable(1, true);
        
        final Button b1 = new Button(activity);
        b1.setText("OK");
        b1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lbStatus.setText("");
                final String email = edtEmail.getText().toString();
                lbStatus.setVisibility(View.VISIBLE);
                lbStatus.setText("");
                // The email is sent exactly as typed, with no local check, and any rejection is
                // reported through user.error.
                final TiddaUser1 user = new TiddaUser1();
                final ProgressDialog dialog = ProgressDialog.show(activity, "", "Progress...", true);
                dialog.setCancelable(true);
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        activity.runOnUiThread(new Runnable () {
                            public void run() {
                                dialog.dismiss();
                                if (user.status.compareToIgnoreCase("success") == 0) {
                                    lbStatus.setText("Userid and password has been send to your registered emailid!");
                                    b1.setEnabled(false);
                                }
                                else { // error
                                    lbStatus.setText("Error - " + user.error);
                                }
                            }
                        });
                    }
                };
                Thread thread = new Thread() {
                    public void run() {
                        // forgotPassword blocks, so the handler runs only after it has returned
                        // and filled status and error.
                        user.forgotPassword(email);
                        handler.sendEmptyMessage(0);
                    }
                };
                thread.start();
            }
        });
        Button b2 = new Button(activity);
        b2.setText("Close");
        b2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialogForgotPwd.dismiss();
            }
        });
        TableRow rowTable2 = new TableRow(activity);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(b1);
        Layout.WidthWrap_HeightWrap.applyTableRowParams(b2);
        rowTable2.addView(b1);
        rowTable2.addView(b2);
        Layout.WidthWrap_HeightWrap.applyTableLayoutParams(rowTable2);
        table2.addView(rowTable2);
        
        subUserInfo.addView(table2);

        subMain.addView(lbStatus);
        subMain.addView(lbEmail);
        subMain.addView(edtEmail);
        subMain.addView(subUserInfo);

        // Same background as the other forms; unlike the account and profile views, this short
        // form is returned without a ScrollView.
        subMain.setBackgroundColor(Color.rgb(184, 160, 56));
        return subMain;
    }
}

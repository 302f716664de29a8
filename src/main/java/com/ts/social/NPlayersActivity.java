/*
 * Shows a chat screen that lists the online players of the game named in gameName. It lets the
 * user log in or out, and sends and receives chat messages through TiddaNG calls run on background
 * threads. onCreate reads the stored userid, password and pid from usageDB, installs a
 * MessageListner as the receive callback and joins the game. A successful join sets playerJoined
 * and starts a polling loop in StartListen that repeats waitForData until it is replaced or the
 * player leaves. Most state is static and shared by the activity, worker threads and UI callbacks,
 * so values such as pid, gameName and gameWait are read by threads started earlier.
 */
package com.ts.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.utility.usageDB;

import java.util.List;

import org.json.JSONObject;
import org.xml.sax.Attributes;

public class NPlayersActivity extends Activity implements ILoginUpdate {

	private static int RowPadding = 5;

	static TextView tvTitle;
	static RadioGroup grp;
	static Dialog dialogPost;
	static Button btLogin;
	static ImageView appIcon;

	static Button btNext;
	static Button btPrevious;
	/**
	 * Page step that the paging buttons add to or subtract from index; onCreate resets it to 5.
	 */
	public static int count = 5;
	public static int index = 0;
	public static int indexCurrent = 0;

	/**
	 * Copied into usageDB.dbPath before stored settings are read, both on the UI thread and inside
	 * the worker threads.
	 */
	public static String dbPath = "a";
	public static NPlayersActivity thisActivity;
	/**
	 * Becomes true only after a join reports success; JoinGame starts only while it is false,
	 * UnJoinGame only while it is true, and the listen loop runs only while it is true.
	 */
	public static boolean playerJoined = false;
	public static String gameName = "";
	public static String pidTo = "";
	public static String pid = "";
	public static String playerName = "";
	public static String userid = "";
	public static String password = "";
	/**
	 * The TiddaNG owned by the current listen loop; replacing this field or clearing its bWait
	 * makes that loop stop at its next check.
	 */
	public static TiddaNG gameWait = null;
	/**
	 * Set to 1 when a pid is stored and to 0 otherwise.
	 */
	int nVal = 0;
	private static LinearLayout layout;
	int fontSize = 20;
	public static String gameid = "";
	int min = 2;
	int max = 4;
	public static int sleepTime = 400;
	/**
	 * Both flags start true, are cleared in onResume and set again by onDestroy and onStop; the
	 * listen loop reads them to decide whether to touch the UI or to end on a disconnect.
	 */
	public static boolean bActivityClosed = true;
	public static boolean bActivityStopped = true;
	boolean bFirst = true;

	static public void setDBPath(String sValue) {
		dbPath = sValue;
	}

	@Override
	public void onDestroy() {
		// Ends the current listen loop so it does not keep polling for a screen that is gone.
		breakWaitLoop();
		bActivityClosed = true;
		super.onDestroy();
	}

	@Override
	public void onStop() {
		bActivityStopped = true;
		super.onStop();
	}

	@Override
	public void onResume() {
		bActivityClosed = false;
		bActivityStopped = false;

		super.onResume();
	}

	public static void setGameName(String sValue) {
		gameName = sValue;
	}

	/**
	 * Stores the poll interval used by every later listen loop and binds a fresh MessageListner to
	 * currentActivity. It then calls JoinGame, which does nothing when playerJoined is already
	 * true.
	 */
	public static void listenMessages(int sleepTime, Activity currentActivity, boolean bShowPlayers) {
		NPlayersActivity.sleepTime = sleepTime;
		MessageListner listner = new MessageListner();
		listner.currentActivity = currentActivity;

		// Both fields refer to the same listener object.
		gameInterface = listner;
		TiddaNG.interfaceNPGame = gameInterface;

		JoinGame(bShowPlayers);

	}

	/**
	 * When this is null, a successful wait in the listen loop clears playerJoined and ends the
	 * loop instead of delivering a message.
	 */
	public static INGames gameInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// Resets the shared static state on each creation because static values otherwise survive
		// from an earlier instance; the game name is fixed to "TChat".
		gameName = "TChat";
		playerJoined = false;
		index = 0;
		indexCurrent = 0;
		count = 5;
		gameWait = null;

		// The static JoinGame and StartListen post UI work through thisActivity, and
		// LoginForm.loginUpdate routes the login result to updateUserPassword.
		thisActivity = this;
		LoginForm.loginUpdate = this;
		// usageDB needs its path set before the three reads below.
		usageDB.dbPath = dbPath;
		userid = usageDB.getValue("userid", "");
		password = usageDB.getValue("password", "");
		pid = usageDB.getValue("pid", "");

		// The join runs on a worker thread and posts ShowPlayers to the UI thread; that post
		// cannot run until onCreate returns, so grp built by showFirstScreen exists by then.
		listenMessages(500, this, true);
		if (pid.compareTo("") != 0) {
			nVal = 1;
		} else {
			nVal = 0;
		}

		showFirstScreen(this);
		showAppIcon();

	}

	/**
	 * Builds the header row: the << button and the "Online Players" label on the left, the >>
	 * button on the right. Each button shifts the static index by count and reloads through
	 * ShowPlayers. For example, from index 0, >> gives 5 and enables <<; << then returns to 0 and
	 * disables itself.
	 */
	View GetOnlinePlayers(final Activity activity) {

		LinearLayout linearLayoutV = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayoutV);
		linearLayoutV.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) linearLayoutV.getLayoutParams()).setMargins(0, 0, 5, 100);

		LinearLayout linearLayoutL = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayoutL);
		linearLayoutL.setOrientation(LinearLayout.HORIZONTAL);
		((LinearLayout.LayoutParams) linearLayoutL.getLayoutParams()).setMargins(5, 0, 5, 0);
		btPrevious = new Button(activity);
		btPrevious.setText("<<");
		btPrevious.setTextSize(24);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btPrevious);
		// Starts disabled because index begins at 0.
		btPrevious.setEnabled(false);
		btPrevious.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				index = index - count;
				if (index == 0)
					btPrevious.setEnabled(false);
				btNext.setEnabled(true);
				ShowPlayers(activity);
			}
		});

		TextView tvTitle = new TextView(activity);
		tvTitle.setText("Online Players");
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(Color.BLACK);

		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(tvTitle);

		linearLayoutL.addView(btPrevious);
		linearLayoutL.addView(tvTitle);

		LinearLayout linearLayoutR = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayoutR);
		linearLayoutR.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutR.setGravity(Gravity.RIGHT);

		btNext = new Button(activity);
		btNext.setText(">>");
		btNext.setTextSize(24);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btNext);
		btNext.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				index = index + count;
				btPrevious.setEnabled(true);
				ShowPlayers(activity);
			}
		});

		linearLayoutR.addView(btNext);

		linearLayoutL.addView(linearLayoutR);

		return linearLayoutL;

	}

	/**
	 * Builds the screen top to bottom: a title row with icon, login status and a Login/Logout
	 * button, the paging header, a scroll view holding the player radio group, and the bottom
	 * button bar. tvTitle, btLogin, appIcon and grp go into static fields that updateUserPassword
	 * and ShowPlayers change later.
	 */
	@SuppressLint("NewApi")
	void showFirstScreen(final Activity activity) {
		LinearLayout linearLayoutV = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(linearLayoutV);
		linearLayoutV.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) linearLayoutV.getLayoutParams()).setMargins(0, 0, 5, 100);

		LinearLayout linearLayoutL = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayoutL);
		linearLayoutL.setOrientation(LinearLayout.HORIZONTAL);
		((LinearLayout.LayoutParams) linearLayoutL.getLayoutParams()).setMargins(5, 0, 5, 0);

		tvTitle = new TextView(activity);
		tvTitle.setText("Not logged in");
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(Color.BLACK);

		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(tvTitle);

		appIcon = new ImageView(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(appIcon);

		linearLayoutL.addView(appIcon);

		linearLayoutL.addView(tvTitle);

		LinearLayout linearLayoutR = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayoutR);
		linearLayoutR.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutR.setGravity(Gravity.RIGHT);

		btLogin = new Button(activity);
		btLogin.setText("Login");

		// A stored non-empty pid means the user is already logged in, so the row starts in its
		// logged-in form.
		if (pid.compareTo("") != 0) {
			tvTitle.setText("Welcome " + userid);
			btLogin.setText("Logout");
		}

		btLogin.setTextSize(16);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btLogin);
		btLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Logged in, so this click logs out. The unjoin runs on a worker thread with the
				// pid captured in oldpid, because pid is cleared on the UI thread right after the
				// thread starts. The list reloads only if the unjoin reports success.
				if (pid.compareTo("") != 0) {
					final TiddaNG ng = new TiddaNG();
					final String oldpid = pid;
					new Thread() {
						public void run() {
							ng.unjoin(gameName, oldpid);
							if (ng.status.compareToIgnoreCase("success") == 0) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ShowPlayers(activity);

									}
								});
							}
						}
					}.start();

					// Clearing playerJoined at once lets a later Refresh or login join again.
					// Blanking the stored values makes a new onCreate also start logged out.
					playerJoined = false;

					userid = "";
					password = "";
					pid = "";
					usageDB.updateValue("userid", "");
					usageDB.updateValue("password", "");
					usageDB.updateValue("pid", "");

					tvTitle.setText("Not logged in");
					btLogin.setText("Login");

				} else {
					// The login outcome arrives later through updateUserPassword.
					LoginForm.showLoginForm(activity);
				}

			}
		});

		linearLayoutR.addView(btLogin);

		linearLayoutL.addView(linearLayoutR);

		ScrollView sv = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(sv);
		sv.setPadding(0, 0, 0, 0);
		sv.setScrollContainer(true);
		sv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		View widgetPanel = createWidgetPanel(activity);
		sv.addView(widgetPanel);
		linearLayoutV.addView(sv);

		LinearLayout linearLayout2 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayout2);
		;
		linearLayout2.setOrientation(LinearLayout.VERTICAL);

		((LinearLayout.LayoutParams) linearLayout2.getLayoutParams()).setMargins(0, -100, 0, 0);
		linearLayout2.addView(createButton(activity));

		LinearLayout linearLayout3 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(linearLayout3);
		linearLayout3.setOrientation(LinearLayout.VERTICAL);

		linearLayout3.addView(linearLayoutL);
		linearLayout3.addView(GetOnlinePlayers(activity));
		linearLayout3.addView(linearLayoutV);
		linearLayout3.addView(linearLayout2);

		linearLayout3.setBackgroundColor(Color.rgb(184, 160, 56));

		activity.setContentView(linearLayout3);

	}

	/**
	 * Builds the bottom bar with Refresh, Send Message and Close in one table row whose three
	 * columns stretch to share the width.
	 */
	private static View createButton(final Activity activity) {

		LinearLayout linearLayout2 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayout2);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		TableLayout tab = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tab);
		tab.setColumnStretchable(1, true);
		tab.setColumnStretchable(2, true);
		tab.setColumnStretchable(0, true);

		Button btRefresh = new Button(activity);
		btRefresh.setText("Refresh");
		btRefresh.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// When not joined, Refresh tries a join, which shows the players only on success;
				// when already joined, it just reloads the list.
				if (!playerJoined)
					JoinGame(true);
				else
					ShowPlayers(activity);
			}
		});

		Button btPost = new Button(activity);
		btPost.setText("Send Message");

		btPost.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// With nothing checked the id is -1, findViewById gives null and the click does
				// nothing, so sending needs a selected player. The tag holds that player's pid as
				// set in ShowPlayers.
				int i = grp.getCheckedRadioButtonId();
				RadioButton rb = activity.findViewById(i);
				if (rb == null)
					return;

				pidTo = rb.getTag().toString();
				showPostMessageDialog(activity);
			}
		});

		Button btClose = new Button(activity);
		btClose.setText("Close");
		btClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				activity.finish();

			}
		});

		TableRow trGameList = new TableRow(activity);

		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btRefresh);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btPost);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btClose);

		trGameList.addView(btRefresh);
		trGameList.addView(btPost);
		trGameList.addView(btClose);

		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(trGameList);

		tab.addView(trGameList);

		linearLayout2.addView(tab);
		linearLayout2.setBackgroundColor(Color.rgb(184, 160, 56));

		return linearLayout2;

	}

	/**
	 * Recreates the static grp and layout on each call, so ShowPlayers fills whichever group was
	 * built last.
	 */
	public static View createWidgetPanel(final Activity activity) {

		grp = new RadioGroup(activity);

		layout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(grp);

		return layout;
	}

	/**
	 * Each call makes a new dialog and replaces the static dialogPost, which the Send and Cancel
	 * handlers dismiss.
	 */
	private static void showPostMessageDialog(final Activity activity) {

		dialogPost = new Dialog(activity);

		View widgetPanel = createMessageEditForm(activity);

		// Set Dialog Contents
		dialogPost.setContentView(widgetPanel);
		dialogPost.setTitle("Send Message");

		dialogPost.show();

	}

	/**
	 * Builds the compose form: a label, a text box 120 pixels high, and a Send/Cancel row.
	 */
	private static View createMessageEditForm(final Activity activity) {

		LinearLayout linearLayoutGl = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayoutGl);

		linearLayoutGl.setOrientation(LinearLayout.VERTICAL);

		TextView tvEnterMessage = new TextView(activity);
		tvEnterMessage.setText("Enter Message:");
		tvEnterMessage.setTextColor(Color.BLACK);
		tvEnterMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(tvEnterMessage);

		tvEnterMessage.setWidth((int) 320);

		final EditText edtMessage = new EditText(activity);
		edtMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		edtMessage.setHeight(120);

		LinearLayout linearLayout2 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(linearLayout2);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		TableLayout tab = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tab);
		tab.setColumnStretchable(0, true);
		tab.setColumnStretchable(1, true);

		Button btSave = new Button(activity);
		btSave.setText("Send");

		btSave.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// The progress dialog is cancelable, so the user can close it while the request is
				// still pending.
				final ProgressDialog dialog = ProgressDialog.show(activity, "", "Sending message...", true);
				dialog.setCancelable(true);

				final TiddaNG msg = new TiddaNG();

				// The text is read on the UI thread before the worker starts, and the worker only
				// uses this copy.
				final String messageText = edtMessage.getText().toString();

				// The Handler is created on the UI thread inside the click, so handleMessage
				// already runs there, where runOnUiThread runs its body at once.
				final Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msgValue) {

						super.handleMessage(msgValue);
						activity.runOnUiThread(new Runnable() {
							public void run() {

								dialog.dismiss();
								// Both the progress and compose dialogs close whatever the
								// outcome; only an "error" status shows an alert with msg.error.
								dialogPost.dismiss();

								if (msg.status.compareToIgnoreCase("error") == 0) {
									new AlertDialog.Builder(activity).setTitle("Message").setMessage(msg.error)
											.setNegativeButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
											}).show();
									return;
								}

							}
						});

					}
				};

				new Thread() {
					public void run() {
						// Sends under gameName from pid to pidTo, with the text wrapped by
						// encodeMessage; pidTo is the static value at the moment the thread runs.
						msg.sendData(gameName, pid, pidTo, encodeMessage(messageText, pid));
						handler.sendEmptyMessage(0);
					}
				}.start();

				return;

			}
		});

		Button btClose = new Button(activity);
		btClose.setText("Cancel");
		btClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialogPost.dismiss();

			}
		});

		TableRow trGameList = new TableRow(activity);

		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btSave);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btClose);

		trGameList.addView(btSave);
		trGameList.addView(btClose);

		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(trGameList);

		tab.addView(trGameList);

		linearLayout2.addView(tab);

		linearLayoutGl.addView(tvEnterMessage);
		linearLayoutGl.addView(edtMessage);
		linearLayoutGl.addView(linearLayout2);

		linearLayoutGl.setBackgroundColor(Color.rgb(184, 160, 56));

		return linearLayoutGl;

	}

	/**
	 * Fetches the player list for gameName on a worker thread and rebuilds grp on the UI thread.
	 * On an "error" status it shows an alert and leaves the old list in place. Otherwise each
	 * player becomes one radio button labelled with the name and tagged with the pid. Old buttons
	 * are removed first, so repeated refreshes do not duplicate entries.
	 */
	static void ShowPlayers(final Activity activity) {

		final ProgressDialog dialog = ProgressDialog.show(activity, "", "Loading players...", true);
		dialog.setCancelable(true);

		final TiddaNG msg = new TiddaNG();

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msgValue) {

				super.handleMessage(msgValue);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (msg.status.compareToIgnoreCase("error") == 0) {
							new AlertDialog.Builder(activity).setTitle("Players").setMessage(msg.error)
									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									}).show();
							return;
						}

						// Sets the layout animation before the buttons are re-added, so the
						// rebuilt list plays it.
						AnimUtils.setLayoutAnim_slideupfrombottom(layout, activity);

						List<TiddaNG.player> listPlayers = msg.listPlayers;

						grp.removeAllViews();
						grp.setOrientation(LinearLayout.VERTICAL);

						LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);

						for (int i = 0; i < listPlayers.size(); i++) {
							TiddaNG.player user = listPlayers.get(i);

							RadioButton rb_user = new RadioButton(activity);
							rb_user.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Clicking a player sets the recipient at once, the same value
									// Send Message reads from the tag.
									pidTo = v.getTag().toString();
								}
							});

							rb_user.setText(user.name);
							rb_user.setTag(user.pid);

							grp.addView(rb_user);

						}
					}
				});

			}
		};

		new Thread() {
			public void run() {
				msg.getPlayerList(gameName);
				handler.sendEmptyMessage(0);
			}
		}.start();

		return;

	}

	/**
	 * Replaces the whole content with one centred Login button that opens the login form; the main
	 * screen is not rebuilt here.
	 */
	void showLoginUI(final Activity activity) {

		LinearLayout linearLayout2 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(linearLayout2);

		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		linearLayout2.setGravity(Gravity.CENTER);

		Button btLogin = new Button(activity);
		btLogin.setText("Login");
		btLogin.setWidth(120);
		btLogin.setHeight(50);
		btLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginForm.showLoginForm(activity);
			}
		});

		linearLayout2.addView(btLogin);
		setContentView(linearLayout2);
	}

	/**
	 * Receives the LoginForm result; a failure changes nothing. On success it reloads the
	 * credentials from usageDB, so the stored pid overwrites the sValue just assigned. It updates
	 * the title and button, then on a worker thread leaves the game under the previous pid if
	 * joined. Finally it joins with the new pid and userid, and on success starts listening and
	 * reloads the players.
	 */
	@Override
	public void updateUserPassword(boolean bSuccess, String sValue) {
		if (bSuccess) {
			// Captured before pid changes, because the unjoin must use the pid the player joined
			// under.
			final String oldPid = pid;
			pid = sValue;
			userid = usageDB.getValue("userid", "");
			password = usageDB.getValue("password", "");
			pid = usageDB.getValue("pid", "");

			btLogin.setText("Logout");
			tvTitle.setText("Welcome " + userid);

			// If logged in, join the game...
			final TiddaNG ng = new TiddaNG();

			new Thread() {
				@Override
				public void run() {
					usageDB.dbPath = dbPath; // Set database path.
					userid = usageDB.getValue("userid", "");
					if (playerJoined) {
						playerJoined = false;
						ng.unjoin(gameName, oldPid);
					}

					ng.join(gameName, pid, userid);
					if (ng.status.compareToIgnoreCase("success") == 0) {
						// playerJoined must be true before StartListen, since the loop checks it
						// first.
						playerJoined = true;
						StartListen(gameName);
						NPlayersActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								ShowPlayers(NPlayersActivity.this);
							}
						});

					} else {
						playerJoined = false;
					}

				}

			}.start();

		}
	}

	/**
	 * Starts the join thread only while playerJoined is false, so repeated calls while joined do
	 * nothing. The thread reloads the credentials; with no stored pid it sends nothing and
	 * playerJoined stays false. An empty userid joins as "Anonymous".
	 */
	public static void JoinGame(final boolean bShowPlayers) {
		final TiddaNG ng = new TiddaNG();

		Thread t = new Thread() {

			@Override
			public void run() {

				usageDB.dbPath = dbPath; // Set database path.
				userid = usageDB.getValue("userid", "");
				password = usageDB.getValue("password", "");
				pid = usageDB.getValue("pid", "");

				if (pid.compareTo("") != 0) {
					if (userid.compareTo("") == 0) {
						userid = "Anonymous";
					}

					ng.join(gameName, pid, userid);

					if (ng.status.compareToIgnoreCase("success") == 0) {
						// Set before StartListen because the listen loop requires it and would
						// otherwise exit at once.
						playerJoined = true;
						StartListen(gameName);

						if (bShowPlayers) {
							// thisActivity is the most recently created NPlayersActivity, not
							// necessarily the caller of listenMessages.
							thisActivity.runOnUiThread(new Runnable() {
								public void run() {
									ShowPlayers(thisActivity);
								}
							});
						}
					} else {
						playerJoined = false;
					}
				}

			}
		};

		if (!playerJoined) {
			t.start();
		}

	}

	/**
	 * Runs only while joined. On success it clears playerJoined and the current listener's bWait
	 * so the listen loop stops; on failure both stay as they were.
	 */
	public static void UnJoinGame() {
		final TiddaNG ng = new TiddaNG();

		Thread t = new Thread() {

			@Override
			public void run() {

				ng.unjoin(gameName, pid);

				if (ng.status.compareToIgnoreCase("success") == 0) {
					playerJoined = false;
					if (gameWait != null)
						gameWait.bWait = false;
				}
			}
		};

		if (playerJoined) {
			t.start();
		}

	}

	/**
	 * Builds the chat payload as a single cmsg element with escaped msg, pid and uid children. uid
	 * comes from the static userid, not from a parameter. Example: message "hi>" with pid "7" and
	 * userid "bob" gives "<cmsg><msg>hi&gt;</msg><pid>7</pid><uid>bob</uid></cmsg>".
	 */
	public static String encodeMessage(String sMsg, String sPid) {
		// Encode msg
		// <cmsg>
		// <msg>message</msg>
		// <pid>pid</pid>
		// <uid>uid</uid>
		// </cmsg>

		String sRet = "";

		sRet = "<cmsg>";
		sRet = sRet + "<msg>";
		sRet = sRet + escapeXml(sMsg);
		sRet = sRet + "</msg>";
		sRet = sRet + "<pid>";
		sRet = sRet + escapeXml(sPid);
		sRet = sRet + "</pid>";
		sRet = sRet + "<uid>";
		sRet = sRet + escapeXml(userid);
		sRet = sRet + "</uid>";
		sRet = sRet + "</cmsg>";

		return sRet;
	}

	/**
	 * Replaces the five XML special characters with their entities and returns "" for null, so
	 * encodeMessage never emits a bare "<" or "&" that would break the element structure. Example:
	 * "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Clearing bWait does not interrupt a waitForData already running; the loop sees it at its
	 * next condition check.
	 */
	public static void breakWaitLoop() {

		if (gameWait != null)
			gameWait.bWait = false;
	}

	/**
	 * Stops any earlier listener by clearing its bWait, installs a new TiddaNG as gameWait and
	 * polls with it on a new thread. Each pass copies the current sleepTime and waits for data on
	 * gameId and pid. "success" hands off to gameInterface.messageReceived. "plerror" marks the
	 * player out, clears the list unless the screen is stopped, and ends the loop. "oldwait" ends
	 * the loop, and "disconnect" ends it only once the activity is closed.
	 */
	public static void StartListen(final String gameId) {

		if (gameWait != null)
			gameWait.bWait = false;

		gameWait = new TiddaNG();
		final TiddaNG listener = gameWait;

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Comparing gameWait with listener lets a newer StartListen retire this thread;
				// bWait lets breakWaitLoop and UnJoinGame do the same.
				while (playerJoined && gameWait == listener && listener.bWait) {
					listener.sleepTime = sleepTime;
					listener.waitForData(gameId, pid);
					// a listener that a later StartListen (or a new screen) replaced stops here
					if (gameWait != listener)
						break;

					// Check for error condition playerJoined=false

					if (gameWait.status.compareTo("success") == 0) {

						if (gameInterface != null) {
							gameInterface.messageReceived();
						} else {
							playerJoined = false;
							break;
						}

					} else if (gameWait.error.compareTo("plerror") == 0) {

						if (playerJoined) {
							playerJoined = false;
							// A null grp means the screen was never built, so there is no list to
							// clear.
							if (grp == null) {
								return;
							}
							// A stopped screen is left alone, and the loop still ends.
							if (bActivityStopped)
                                return;
							thisActivity.runOnUiThread(new Runnable() {
								public void run() {
									grp.removeAllViews();
								}
							});

						}

						return;

					} else if (playerJoined && gameWait.error.compareTo("oldwait") == 0) {
						// Any other error, including a disconnect while the activity is open,
						// falls through, and the loop waits again.
						break;
					} else if (playerJoined && gameWait.error.compareTo("disconnect") == 0 && bActivityClosed) {
						playerJoined = false;
						break;
					}
				}

			}
		}).start();
	}

	/**
	 * Close only dismisses. Reply sets pidTo to the sender's pid and opens the compose dialog, so
	 * a reply reaches the sender without a selection in the list.
	 */
	public static void showMessageBox(final Activity activity, String msg, final String title, final String pid) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).setPositiveButton("Reply", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						pidTo = pid;
						showPostMessageDialog(activity);
					}
				}).show();

	}

	void showAppIcon() {

	}

	/**
	 * Holds the three fields of one parsed cmsg element; each starts as "" so the comparisons in
	 * messageReceived never meet null.
	 */
	public static class ChatMsg {
		public String msg = "";
		public String pid = "";
		public String uid = "";
	};

	/**
	 * Receives parse callbacks and poll notifications: xmlStartElement and xmlEndElement fill msg,
	 * and messageReceived displays it.
	 */
	public static class MessageListner implements INGames {

		public Activity currentActivity;
		public ChatMsg msg = new ChatMsg();
		/**
		 * Text of the last message shown, used to avoid showing the same text again.
		 */
		public String oldMessage = "";

		/**
		 * JSON data is never handled here; the result is always false.
		 */
		public boolean gameDataReceived(JSONObject jRecvData) {
			return false;
		}

		/**
		 * Shows a dialog only when the text is non-empty and differs, ignoring case, from the last
		 * one shown. For example, "Hi" followed by "hi" shows only the first. Returns true only
		 * when a dialog is posted.
		 */
		public boolean messageReceived() {

			if (msg != null && msg.msg.compareTo("") != 0 && msg.msg.compareToIgnoreCase(oldMessage) != 0) {
				oldMessage = msg.msg;
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						showMessageBox(currentActivity, msg.msg, "Message from: " + msg.uid, msg.pid);
					}
				});

				return true;
			}

			return false;
		}

		public void xmlStartElement(TiddaService.ParseDataSet parseDataSet, String uri, String localName,
				String qName, Attributes attributes) {
			// Calls resetsllExtractedString at the start of each msg, pid or uid element. A cmsg
			// start makes a fresh ChatMsg so fields of an earlier message do not carry over.
			if (localName.equals("msg") || localName.equals("pid") || localName.equals("uid")) {
				parseDataSet.resetsllExtractedString();
			} else if (localName.equals("cmsg")) {
				msg = new ChatMsg();
			}

		}

		/**
		 * At the end of each child element its extracted string is copied into the matching field;
		 * other element names are ignored.
		 */
		public void xmlEndElement(TiddaService.ParseDataSet parseDataSet, String uri, String localName, String qName) {
			if (localName.equals("msg")) {
				msg.msg = parseDataSet.getsllExtractedString();
			} else if (localName.equals("pid")) {
				msg.pid = parseDataSet.getsllExtractedString();
			} else if (localName.equals("uid")) {
				msg.uid = parseDataSet.getsllExtractedString();
			}
		}

	};
}

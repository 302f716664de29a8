/*
 * Builds a paged message-board screen inside an Activity and keeps all of its state in static
 * fields. showMessageScreen assembles a header with Previous/Next buttons and a title, a scroll
 * area, and a bottom bar with Refresh, Post Message and Close. createWidgetPanel creates the
 * scroll area's inner layout and starts the first load. showMessages picks an offset from threadid
 * (0 means the thread list, otherwise the open thread), fetches one page through TiddaMessages on
 * a worker thread, and rebuilds the rows on the UI thread. Tapping a row icon on the list opens
 * that thread, and tapping one inside a thread opens a reply dialog. The buttons and layout must
 * exist before any load, because its callbacks touch them.
 */
package com.ts.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.social.TiddaMessages.message;

import java.util.ArrayList;
import java.util.List;

public class MessageForm {

	/**
	 * gameName, userName and password are copied into every TiddaMessages request, and titleText
	 * fills the header, so all four must be set before showMessageScreen runs.
	 */
	public static String gameName = "";
	public static String userName = "";
	public static String password = "";
	public static String titleText = "";

	/**
	 * Container that showMessages clears and refills; it is null until createWidgetPanel has run.
	 */
	private static LinearLayout layout;
	static Button btNext;
	static Button btPrevious;
	static Button btClose;
	public static Dialog dialogPost;
	/**
	 * Mode passed to showMessageScreen: 1, 0, 2 and 3 map to request types 1, 2, 3 and 4, and the
	 * Post Message button appears only for 0 or 1.
	 */
	static int Tips = 1;
	/**
	 * Offset into the thread list; indexDetails is the offset inside an open thread, and
	 * indexCurrent is whichever of the two the current request uses.
	 */
	public static int index = 0;
	public static int indexDetails = 0;
	public static int indexCurrent = 0;
	/**
	 * Page size sent with every fetch and used as the paging step.
	 */
	public static int count = 5;
	/**
	 * Zero while the thread list is shown; otherwise the parsed threadid of the open thread.
	 */
	public static int threadid = 0;
	private static int RowPadding = 5;

	/**
	 * Resets only index; threadid and indexDetails keep whatever values they had before.
	 */
	public static void showMessageScreen(final Activity activity, int tips) {
		Tips = tips;
		// Built first because it creates btClose, which the row listeners relabel.
		final View vButton = createButton(activity);
		index = 0;

		LinearLayout vlayout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(vlayout);
		vlayout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) vlayout.getLayoutParams()).setMargins(0,
				0, 5, 100);

		LinearLayout vlpanel = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(vlpanel);
		vlpanel.setOrientation(LinearLayout.HORIZONTAL);
		((LinearLayout.LayoutParams) vlpanel.getLayoutParams()).setMargins(5,
				0, 5, 0);
		btPrevious = new Button(activity);
		btPrevious.setText("<<");
		btPrevious.setTextSize(24f);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(btPrevious);
		// Starts disabled because index has just been reset to 0.
		btPrevious.setEnabled(false);
		btPrevious.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back by one page on whichever offset is active. Example with count 5:
				// index 10 becomes 5 and Previous stays enabled; index 5 becomes 0 and Previous is
				// disabled.
				if (threadid == 0)
					index = index - count;
				else {
					indexDetails = indexDetails - count;
				}
				if (threadid == 0) {
					if (index == 0)
						btPrevious.setEnabled(false);
				} else {
					if (indexDetails == 0)
						btPrevious.setEnabled(false);
				}
				// A later page exists after stepping back, but showMessages resets Next again from
				// the size of the page it fetches.
				btNext.setEnabled(true);
				showMessages(activity);
			}
		});

		TextView vTitle = new TextView(activity);
		vTitle.setText(titleText);
		vTitle.setTextSize(16f);
		vTitle.setTextColor(Color.BLACK);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(vTitle);

		vlpanel.addView(btPrevious);
		vlpanel.addView(vTitle);

		LinearLayout vlpanel1 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(vlpanel1);
		vlpanel1.setOrientation(LinearLayout.HORIZONTAL);
		vlpanel1.setGravity(Gravity.RIGHT);

		btNext = new Button(activity);
		btNext.setText(">>");
		btNext.setTextSize(24f);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btNext);
		btNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances the active offset by count; the offset is now above 0, so Previous is
				// enabled.
				if (threadid == 0)
					index += count;
				else {
					indexDetails += count;
				}
				btPrevious.setEnabled(true);
				showMessages(activity);

			}
		});

		vlpanel1.addView(btNext);

		vlpanel.addView(vlpanel1);

		ScrollView vScroll = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(vScroll);

		vScroll.setPadding(0, 0, 0, 0);
		vScroll.setScrollContainer(true);
		vScroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_INSET);

		// Starts the first load, so btNext and btPrevious have to be assigned before this line.
		vScroll.addView(createWidgetPanel(activity));

		vlayout.addView(vScroll);

		LinearLayout vlbottompanel = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(vlbottompanel);
		vlbottompanel.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) vlbottompanel.getLayoutParams())
				.setMargins(0, -130, 0, 0);

		vlbottompanel.addView(vButton);

		LinearLayout lmain = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(lmain);
		lmain.setOrientation(LinearLayout.VERTICAL);
		lmain.addView(vlpanel);
		lmain.addView(vlayout);
		WebView vadd;
		// The web view is added only when scoreMain.bShowAds is set; with no network it is
		// INVISIBLE, which still keeps its space in the bar.
		if (scoreMain.bShowAds) {
			vadd = new WebView(activity);
			vadd.getSettings().setSupportZoom(true);
			vadd.loadUrl("http://ads.example/ads.aspx?type=2&id=" + scoreMain.gameName);
			if (!TiddaUtility.isNetworkConnected(activity))
				vadd.setVisibility(View.INVISIBLE);
			else
				vadd.setVisibility(View.VISIBLE);

			vlbottompanel.addView(vadd, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		lmain.addView(vlbottompanel);

		lmain.setBackgroundColor(Color.rgb(184, 160, 56));
		// Replaces the activity's whole content view with this screen.
		activity.setContentView(lmain);
	}

	/**
	 * m1 is null for a new post, or the tapped message when replying; the dialog is kept in
	 * dialogPost so Post and Cancel can dismiss it.
	 */
	private static void showPostMessageDialog(final Activity activity,
			final message m1) {
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createMessageEditForm(activity, m1));
		dialogPost.setTitle("Post Message");
		dialogPost.show();
	}

	private static View createButton(final Activity activity) {

		LinearLayout lmain = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(lmain);
		lmain.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout vtable = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyViewGroupParams(vtable);
		// All three columns stretch, so the buttons share the row width.
		vtable.setColumnStretchable(1, true);
		vtable.setColumnStretchable(2, true);
		vtable.setColumnStretchable(0, true);

		Button Refresh = new Button(activity);
		Refresh.setText("Refresh");
		Refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current page using the offsets already stored.
				showMessages(activity);
			}
		});

		Button PostMessage = new Button(activity);
		PostMessage.setText("Post Message");
		PostMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPostMessageDialog(activity, null);
			}
		});

		btClose = new Button(activity);
		btClose.setText("Close");
		btClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// On a thread this returns to the list at the saved index: Previous is restored to
				// match that page and the label goes back to Close. On the list it casts the
				// activity to MessageActivity, so any other Activity would throw here.
				if (threadid != 0) {// on the details page
					indexDetails = 0;
					threadid = 0;
					if (index == 0)
						btPrevious.setEnabled(false);
					else
						btPrevious.setEnabled(true);
					btNext.setEnabled(true);
					btClose.setText("Close");
					showMessages(activity);
				} else {
					MessageActivity mactivity = (MessageActivity) activity;
					mactivity.showFirstScreen();
				}
			}
		});

		TableRow vRow = new TableRow(activity);

		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(Refresh);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(PostMessage);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(btClose);

		vRow.addView(Refresh);
		// Modes 2 and 3 get only Refresh and Close.
		if (Tips == 0 || Tips == 1)
			vRow.addView(PostMessage);
		vRow.addView(btClose);
		vtable.addView(vRow);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableLayoutParams(vRow);

		lmain.addView(vtable);

		lmain.setBackgroundColor(Color.rgb(184, 160, 56));

		return lmain;
	}

	private static View createSpacer(Context context) {
		View v = new View(context);
		// Light grey background at alpha 200 out of 255.
		v.setBackgroundColor(Color.argb(200, 226, 226, 226));
		return v;
	}

	/**
	 * A count of 0 builds a header row with an edit icon and the sender's name; any other count
	 * builds a row with the message body and a 50-pixel right margin.
	 */
	public static TableRow createRow(final message msg,
			final MessageActivity activity, int count) {

		TableRow vrow = new TableRow(activity);
		if (count == 0) {
			TableLayout vtable = new TableLayout(activity);
			LayoutUtils.Layout.WidthWrap_HeightWrap
					.applyViewGroupParams(vtable);

			TableRow vr = new TableRow(activity);
			LayoutUtils.Layout.WidthWrap_HeightWrap
					.applyTableLayoutParams(vr);

			ImageView iVwItem = new ImageView(activity);
			iVwItem.setAdjustViewBounds(true);
			iVwItem.setScaleType(ScaleType.FIT_CENTER);
			iVwItem.setMaxHeight(45);
			iVwItem.setMaxWidth(45);
			iVwItem.setImageResource(android.R.drawable.ic_menu_edit);
			iVwItem.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
			LayoutUtils.Layout.WidthWrap_HeightWrap
					.applyTableRowParams(iVwItem);

			// The tag carries the message so the listener can read it back from the clicked view.
			iVwItem.setTag(msg);

			iVwItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					message m = (message) v.getTag();
					// On the list this opens the thread: its paging restarts at 0 and Close
					// becomes Back. Integer.parseInt throws if m.threadid is not a whole number.
					// Inside a thread, the tap opens a reply to that message instead.
					if (threadid == 0) {// is not details page
						indexDetails = 0;
						btPrevious.setEnabled(false);
						btNext.setEnabled(true);
						threadid = Integer.parseInt(m.threadid);
						btClose.setText("Back");
						showMessages(activity);
					} else {
						showPostMessageDialog(activity, m);
					}
				}
			});

			vrow.addView(iVwItem);

			TextView vw = new TextView(activity);
			vw.setText(msg.name);
			vw.setTextColor(Color.BLACK);
			vw.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
			LayoutUtils.Layout.WidthWrap_HeightWrap
					.applyTableRowParams(vw);
			vrow.addView(vw);
		} else {
			TextView vw = new TextView(activity);
			vw.setText(msg.msg);
			vw.setTextColor(Color.BLACK);
			vw.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
			LayoutUtils.Layout.WidthWrap_HeightWrap
					.applyTableRowParams(vw);
			vw.requestLayout();
			TableRow.LayoutParams tl = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			tl.setMargins(0, 0, 50, 0);
			vrow.addView(vw, tl);
		}

		return vrow;
	}

	private static View createMessageEditForm(final Activity activity,
			final message m1) {

		LinearLayout linearlayoutmain = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearlayoutmain);
		linearlayoutmain.setOrientation(LinearLayout.VERTICAL);

		TextView textview = new TextView(activity);
		textview.setText("Enter Message:");
		textview.setTextColor(Color.BLACK);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyViewGroupParams(textview);
		// Fixes the label at 320 pixels wide.
		textview.setWidth(320);
		linearlayoutmain.addView(textview);

		final EditText edtMessage = new EditText(activity);
		edtMessage.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The input box is 120 pixels high.
		edtMessage.setHeight(120);
		linearlayoutmain.addView(edtMessage);

		LinearLayout linearlayoutbutton = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearlayoutbutton);
		linearlayoutbutton.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout vtable = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyViewGroupParams(vtable);
		vtable.setColumnStretchable(0, true);
		vtable.setColumnStretchable(1, true);

		Button Post = new Button(activity);
		Post.setText("Post");
		Post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only closes the spinner; the worker thread keeps running and the
				// handler still fires.
				final ProgressDialog dialog = ProgressDialog.show(activity,
						"", "Posting messages...", true);
				dialog.setCancelable(true);

				final TiddaMessages msg = new TiddaMessages();
				msg.username = userName;
				msg.password = password;

				// The text is read on the UI thread before the worker starts, so the worker never
				// touches the view.
				final String messageText = edtMessage.getText().toString();

				// The Handler is created inside a click, so it is bound to the UI looper, and
				// runOnUiThread then runs its body at once.
				final Handler handler = new Handler() {
					public void handleMessage(Message handlerMessage) {
						super.handleMessage(handlerMessage);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								// On an error, msg.error is shown and the post dialog stays open
								// with the text intact; on success the dialog closes and the
								// current page reloads.
								if (msg.status.compareToIgnoreCase("error") == 0) {
									new AlertDialog.Builder(activity)
											.setTitle("Message")
											.setMessage(msg.error)
											.setNegativeButton(
													"OK",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
									return;
								} else {
									dialogPost.dismiss();
									showMessages(activity);

								}
							}
						});
					}
				};
				new Thread() {
					public void run() {

						// A reply from modes 0 or 1 uses the tapped message's threadid as parent;
						// otherwise the open thread's id is used, which is "0" on the list.
						String parentid = null;
						if (m1 != null && (Tips == 1 || Tips == 0)) {
							parentid = m1.threadid;
						} else {
							parentid = threadid + "";
						}

						// Uses the same mode-to-type mapping as getMessages; any Tips outside 0–3
						// sends no request.
						if (Tips == 1) {
							msg.createMessage(gameName, 1, parentid, messageText);
						} else if (Tips == 0) {
							msg.createMessage(gameName, 2, parentid, messageText);
						} else if (Tips == 2) {
							msg.createMessage(gameName, 3, parentid, messageText);
						} else if (Tips == 3) {
							msg.createMessage(gameName, 4, parentid, messageText);
						}
						// Sent in every case, so the spinner is always dismissed.
						handler.sendEmptyMessage(0);
					}

				}.start();

			}
		});

		Button Cancel = new Button(activity);
		Cancel.setText("Cancel");
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPost.dismiss();
			}
		});

		TableRow vRow = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(Post);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(Cancel);

		vRow.addView(Post);
		vRow.addView(Cancel);

		vtable.addView(vRow);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableLayoutParams(vRow);

		linearlayoutbutton.addView(vtable);

		linearlayoutmain.addView(linearlayoutbutton);

		linearlayoutmain.setBackgroundColor(Color.rgb(184, 160, 56));

		return linearlayoutmain;
	}

	/**
	 * Copies the active offset into indexCurrent, which the worker thread passes to getMessages.
	 */
	static void showMessages(final Activity activity) {
		if (threadid == 0)
			indexCurrent = index;
		else
			indexCurrent = indexDetails;
		final ProgressDialog dialog = ProgressDialog.show(activity, "",
				"Loading messages...", true);
		dialog.setCancelable(true);

		final TiddaMessages msg = new TiddaMessages();
		msg.username = userName;
		msg.password = password;

		// Old rows are cleared before the fetch, so the spinner sits over an empty list; layout
		// must already exist.
		layout.removeAllViewsInLayout();

		final Handler handler = new Handler() {
			public void handleMessage(Message handlerMessage) {
				super.handleMessage(handlerMessage);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// On an error the list stays empty until the next load.
						if (msg.status.compareToIgnoreCase("error") == 0) {
							new AlertDialog.Builder(activity)
									.setTitle("Message")
									.setMessage(msg.error)
									.setNegativeButton(
											"OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							return;
						} else {
							// The animation is attached before the rows are added, so it plays as
							// they appear.
							AnimUtils.setLayoutAnim_slideupfrombottom(layout,
									activity);

							List<View> listView = new ArrayList<View>();
							int icount = msg.listMessage.size();

							// A page shorter than count is taken as the last one. With count 5 and
							// 3 rows returned, Next is disabled; a full page of exactly 5 enables
							// it, even when nothing follows.
							btNext.setEnabled(icount >= count);

							// Each message adds two children to layout: a row with the icon and
							// the name at 18sp, then the body text. Five messages give ten
							// children.
							for (int i = 0; i < icount; i++) {

								LinearLayout linearlayoutmain = new LinearLayout(
										activity);
								LayoutUtils.Layout.WidthFill_HeightWrap
										.applyLinearLayoutParams(linearlayoutmain);
								linearlayoutmain
										.setOrientation(LinearLayout.HORIZONTAL);

								ImageView iVwItem = new ImageView(activity);
								iVwItem.setAdjustViewBounds(true);
								iVwItem.setScaleType(ScaleType.FIT_CENTER);
								iVwItem.setMaxHeight(45);
								iVwItem.setMaxWidth(45);
								iVwItem.setImageResource(android.R.drawable.ic_menu_edit);
								iVwItem.setPadding(RowPadding, RowPadding,
										RowPadding, RowPadding);
								LayoutUtils.Layout.WidthWrap_HeightWrap
										.applyLinearLayoutParams(iVwItem);
								iVwItem.setTag(msg.listMessage.get(i));

								// Same open-or-reply behaviour as the listener in createRow.
								iVwItem.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										message m = (message) v.getTag();
										if (threadid == 0) {// is not details
															// page
											indexDetails = 0;
											btPrevious.setEnabled(false);
											btNext.setEnabled(true);
											threadid = Integer
													.parseInt(m.threadid);
											btClose.setText("Back");
											showMessages(activity);
										} else {
											showPostMessageDialog(activity, m);
										}

									}
								});

								linearlayoutmain.addView(iVwItem);

								TextView vw = new TextView(activity);
								vw.setText(msg.listMessage.get(i).name);
								vw.setTextColor(Color.BLACK);
								vw.setTextSize(18f);
								linearlayoutmain.addView(vw);

								layout.addView(linearlayoutmain);

								vw = new TextView(activity);
								vw.setText(msg.listMessage.get(i).msg);
								vw.setTextColor(Color.BLACK);
								LayoutUtils.Layout.WidthWrap_HeightWrap
										.applyLinearLayoutParams(vw);
								layout.addView(vw);

							}
						}
					}
				});
			}
		};
		// the request runs off the main thread
		new Thread() {
			public void run() {
				// threadid is 0 on the list, so the same call fetches either threads or the
				// messages of the open thread.
				if (Tips == 1) {
					msg.getMessages(gameName, 1, threadid, indexCurrent, count);
				} else if (Tips == 0) {
					msg.getMessages(gameName, 2, threadid, indexCurrent, count);
				} else if (Tips == 2) {
					msg.getMessages(gameName, 3, threadid, indexCurrent, count);
				} else if (Tips == 3) {
					msg.getMessages(gameName, 4, threadid, indexCurrent, count);
				}

				handler.sendEmptyMessage(0);
			}

		}.start();

	}

	/**
	 * Each call replaces layout and starts a load at once; the returned view is empty until that
	 * load's handler fills it.
	 */
	public static View createWidgetPanel(final Activity activity) {
		layout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		showMessages(activity);
		return layout;

	}

}

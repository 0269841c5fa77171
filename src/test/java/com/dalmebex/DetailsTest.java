/*
 * Follows notices and projects from the All page's lists into their details screens. It checks
 * what they show and what follows: view records sent to the server, favourites and their types,
 * notes, browsing history, sharing and calling. main is set by each test's sign-in, and the
 * helpers use it to switch pages and start lists. Popups and dialogs are always the latest ones,
 * so helpers act on them right after the tap that opens them. Results from a details or editor
 * screen are handed back with receiveResult, because separately built activities don't pass them.
 */
package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmebex.activities.DetailsNoticeFragmentActivity;
import com.dalmebex.activities.DetailsProjectFragmentActivity;
import com.dalmebex.activities.FavTypeEditActivity;
import com.dalmebex.activities.HistoryViewFragmentActivity;
import com.dalmebex.activities.InfListNoteFragmentActivity;
import com.dalmebex.activities.InfListNoticeFragmentActivity;
import com.dalmebex.activities.InfListProjectActivity;
import com.dalmebex.activities.MainActivity;
import com.dalmebex.fragments.AllFragment;
import com.dalmebex.fragments.DetailsContactProjectFragment;
import com.dalmebex.fragments.DetailsContentFragment;
import com.dalmebex.fragments.FavoriteFragment;
import com.dalmebex.fragments.HistoryViewNoticeFragment;
import com.dalmebex.fragments.InfListNoteNoticeFragment;
import com.dalmebex.fragments.InfListNoteProjectFragment;
import com.dalmebex.fragments.InfListNoticeFragment;
import com.dalmebex.fragments.NoteFragment;
import com.dalmebex.fragments.ProfileFragment;
import com.dalmebex.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class DetailsTest extends AppTest {
	// All tab: 0 招标公告 (row 1 is withheld), 1 中标结果, 15 拟建项目, 31 浏览记录
	private MainActivity main;

	/** The root of the first fragment of this class that the activity holds. */
	private View page(FragmentActivity a, Class<?> c) {
		// Unlike a null return, it skips fragments whose view is not yet created and fails the
		// test when none fits.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f) && f.getView() != null) return f.getView();
		throw new AssertionError("no " + c.getSimpleName());
	}

	/** Waits for the list's row i, past the loading header that it shows until its rows come. */
	private View row(final ListView list, final int i) {
		// getCount includes the loading header, hence the subtraction. The row must also be laid
		// out, because getChildAt sees only attached views.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() > i && list.getChildCount() > i);
		return list.getChildAt(i);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private PopupWindow popup() {
		// The latest popup of the application, new or reused.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void answer() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private <T extends Activity> T all(int tag, Class<T> next) {
		// The All page is page 1. The tags listed at the top of the class pick the list.
		main.switchToPage(1);
		idle();
		page(main, AllFragment.class).findViewWithTag(tag).performClick();
		return follow(main, next);
	}

	private ListView notices(InfListNoticeFragmentActivity list) {
		return page(list, InfListNoticeFragment.class).findViewById(R.id.inf_list);
	}

	/** Opens row i of a list and waits for the details to load; returns the content page. */
	private <T extends Activity> T open(Activity from, final ListView list, final int i, Class<T> details) {
		// getView builds the row outside the list, offset past the headers, so the row's own click
		// listener must start the details.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() > i);
		list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).performClick();
		T d = follow(from, details);
		// A non-empty title is the sign that the details have loaded.
		waitFor(() -> text(content(d), R.id.inf_title).length() > 0);
		return d;
	}

	private View content(Activity d) {
		return page((FragmentActivity) d, DetailsContentFragment.class);
	}

	private DetailsNoticeFragmentActivity notice(int tag, int i) {
		InfListNoticeFragmentActivity list = all(tag, InfListNoticeFragmentActivity.class);
		return open(list, notices(list), i, DetailsNoticeFragmentActivity.class);
	}

	private void action(Activity d, int id) {
		// The action button opens the menu popup, and the item is then found in that popup's
		// content.
		d.findViewById(R.id.actionButton).performClick();
		idle();
		popup().getContentView().findViewById(id).performClick();
		idle();
	}

	/** Types into the open note editor and saves. */
	private void saveNote(String text) {
		// The note editor is the latest popup, opened by add_note, the add button or a tap on a
		// note.
		type(popup().getContentView(), R.id.note_content_text, text);
		popup().getContentView().findViewById(R.id.button_save).performClick();
		idle();
	}

	private ListView notes(Activity d) {
		return page((FragmentActivity) d, NoteFragment.class).findViewById(R.id.inf_list);
	}

	private List<Map<String, String>> views() {
		// One entry per view record the server got, in order.
		return server.calls("/app/history/view");
	}

	@Test
	public void aNoticeShowsItsDetailsAndTheViewIsRecorded() {
		main = signIn("demo", "demo123");
		InfListNoticeFragmentActivity list = all(0, InfListNoticeFragmentActivity.class);
		EditText search = list.findViewById(R.id.edittext_kws_inc);
		search.setText("医院");
		// The keyboard's search action starts the keyword search.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An adapter count under 7 is taken as the sign that the filtered result has replaced the
		// full list.
		waitFor(() -> notices(list).getCount() > 0 && notices(list).getAdapter().getCount() < 7);
		View c = content(open(list, notices(list), 0, DetailsNoticeFragmentActivity.class));
		assertEquals("北京市第一人民医院医疗设备采购招标公告", text(c, R.id.inf_title));
		for (int id : new int[] {R.id.inf_title, R.id.content})
			assertTrue(((Spanned) ((TextView) c.findViewById(id)).getText()).getSpans(0, 99, BackgroundColorSpan.class).length > 0);
		assertTrue(text(c, R.id.content).startsWith("项目名称："));
		assertEquals("北京市第一人民医院", text(c, R.id.agent));
		assertEquals("设备", text(c, R.id.inf_cate));
		// The year part varies, so only the pattern is checked.
		assertTrue(text(c, R.id.bid_number).matches("ZB-\\d{4}-100001"));
		assertTrue(text(c, R.id.deadline).matches("\\d{4}\\.\\d\\d\\.\\d\\d"));
		TextView fuj = (TextView) ((android.view.ViewGroup) c.findViewById(R.id.fjlist)).getChildAt(0);
		assertEquals("附件1.pdf", fuj.getText().toString());
		// The attachment's text carries a link span to the file on the server.
		assertEquals("http://app.tenderinfo.example/php/savefuj.php?fj=ZB100001.pdf",
				((Spanned) fuj.getText()).getSpans(0, 7, URLSpan.class)[0].getURL());
		// the page goes in as it is, where a URL's data would be cut at a '#' and garbled at a '%'
		assertTrue(shadowOf((WebView) c.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("100%"));
		// The toggle switches from the text view to the web view.
		c.findViewById(R.id.toggleFormat).performClick();
		assertTrue(c.findViewById(R.id.webView).isShown());
		assertFalse(c.findViewById(R.id.contentView).isShown());
		// Opening the details sends one view record, with its type, link and region.
		waitFor(() -> views().size() == 1);
		assertEquals("notice", views().get(0).get("inf_type"));
		assertEquals("/detail/notice/100001.json", views().get(0).get("link"));
		assertEquals("北京市", views().get(0).get("region"));
		// started with neither a link nor a record, the details screen closes
		assertTrue(Robolectric.buildActivity(DetailsNoticeFragmentActivity.class).create().get().isFinishing());
	}

	@Test
	public void aFailedLoadShowsItsMessageAndALongPressReloads_WithheldDetailsShowTheStockText() {
		main = signIn("demo", "demo123");
		InfListNoticeFragmentActivity list = all(0, InfListNoticeFragmentActivity.class);
		// Waits until the list has loaded before stopping the server, so that only the details
		// load fails.
		row(notices(list), 0);
		StubServer.stop();
		row(notices(list), 0).performClick();
		DetailsNoticeFragmentActivity d = follow(list, DetailsNoticeFragmentActivity.class);
		final TextView error = content(d).findViewById(R.id.inf_error);
		waitFor(error::isShown);
		assertEquals("无法连接到服务器，请检查网络连接\r\n长按空白处重新加载", error.getText().toString());
		action(d, R.id.share); // nothing to share yet
		assertNull(shadowOf(d).getNextStartedActivity());
		// StubServer.start gives a new server, so the field is set again for later checks.
		server = StubServer.start();
		// A long press on the error text reloads, and it succeeds now that the server is back.
		error.performLongClick();
		waitFor(() -> text(content(d), R.id.inf_title).length() > 0);
		assertFalse(error.isShown());

		// Row 1 is withheld: the agent shows "--", the content ends with the stock text, and there
		// is no format toggle.
		View withheld = content(open(list, notices(list), 1, DetailsNoticeFragmentActivity.class));
		assertEquals("--", text(withheld, R.id.agent));
		assertTrue(text(withheld, R.id.content).endsWith("招标详细内容仅提供给导航网。"));
		assertFalse(withheld.findViewById(R.id.toggleFormat).isShown());
	}

	@Test
	public void aProjectShowsItsContentAndContactsWithPhoneLinks() {
		main = signIn("demo", "demo123");
		InfListProjectActivity list = all(15, InfListProjectActivity.class);
		DetailsProjectFragmentActivity d = open(list, (ListView) list.findViewById(R.id.inf_list), 0,
				DetailsProjectFragmentActivity.class);
		View c = content(d);
		assertEquals("沈阳市产业园标准厂房建设项目", text(c, R.id.inf_title));
		assertEquals("建筑工程", text(c, R.id.inf_cate));
		assertEquals("沈阳市产业园投资有限公司", text(c, R.id.inf_owner));
		assertEquals("沈阳市建设路1号", text(c, R.id.address));
		// The contact tab shows the project's contacts.
		d.findViewById(R.id.radioContact).performClick();
		idle();
		TextView contact = page(d, DetailsContactProjectFragment.class).findViewById(R.id.contact);
		assertTrue(contact.getText().toString().startsWith("联系人：王工\r\n电话：138"));
		// Each phone number in the contact text is a tel: link, two in all here.
		URLSpan[] links = ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class);
		assertEquals(2, links.length);
		assertTrue(links[0].getURL().matches("tel:138\\d{8}"));
		// Projects send their view record with inf_type "project".
		waitFor(() -> views().size() == 1);
		assertEquals("project", views().get(0).get("inf_type"));
	}

	private ListView favourites() {
		return page(main, FavoriteFragment.class).findViewById(R.id.inf_list);
	}

	/** The titles the Favourites tab lists, once its load has run. */
	private String favTitles() {
		idle();
		// The list is shown only once its load has run.
		waitFor(() -> favourites().isShown());
		StringBuilder b = new StringBuilder();
		// Visible rows only, each title followed by '|': two rows give "A|B|", and none give "".
		for (int i = 0; i < favourites().getChildCount(); i++)
			b.append(text(favourites().getChildAt(i), R.id.inf_title)).append('|');
		return b.toString();
	}

	private void back(Activity a) {
		// Idles so that the finish and any result it sets take effect before the checks.
		a.onBackPressed();
		idle();
	}

	/**
	 * FIRST is row 0 and THIRD is row 2 of the 招标公告 list.
	 */
	private static final String FIRST = "北京市第一人民医院医疗设备采购招标公告", THIRD = "成都市轨道交通车站装修工程招标公告";

	/** Adds favourite types with the Favourites tab's setting button and comes back. */
	private void addTypes(String... names) {
		main.findViewById(R.id.titleBarSetting).performClick();
		// Peeked before follow takes it, so the result can be handed back below.
		Intent request = shadowOf(main).peekNextStartedActivity();
		FavTypeEditActivity types = follow(main, FavTypeEditActivity.class);
		for (String name : names) {
			types.findViewById(R.id.buttonAdd).performClick();
			type(popup().getContentView(), R.id.favTypeName, name);
			popup().getContentView().findViewById(R.id.button_save_fav_type).performClick();
		}
		back(types);
		// Handing the result back lets the Favourites tab take up the new types.
		shadowOf(main).receiveResult(request, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		idle();
	}

	@Test
	public void favouritesAreAddedFiledUnderATypeFilteredAndCancelled() {
		main = signIn("demo", "demo123");
		InfListNoticeFragmentActivity list = all(0, InfListNoticeFragmentActivity.class);
		DetailsNoticeFragmentActivity d = open(list, notices(list), 0, DetailsNoticeFragmentActivity.class);
		// Favouring shows a toast and sends a second view record with favor 1.
		action(d, R.id.add_fav);
		assertEquals("已成功添加到我的收藏", latestToast());
		waitFor(() -> views().size() == 2);
		assertEquals("1", views().get(1).get("favor"));
		d.findViewById(R.id.actionButton).performClick();
		idle();
		// Once favoured, the menu hides add_fav and offers cancel_fav.
		assertFalse(popup().getContentView().findViewById(R.id.add_fav).isShown());
		popup().getContentView().findViewById(R.id.cancel_fav).performClick();
		assertEquals("已成功取消收藏", latestToast());
		waitFor(() -> views().size() == 3);
		// Cancelling sends a third record, with favor 0.
		assertEquals("0", views().get(2).get("favor"));
		action(d, R.id.add_fav);
		back(d);
		// Leaving after a favourite change sets result code 3.
		assertEquals(3, shadowOf(d).getResultCode());
		action(d = open(list, notices(list), 2, DetailsNoticeFragmentActivity.class), R.id.add_fav);
		back(d);

		main.switchToPage(3);
		// Both favoured notices are listed, row 0's first.
		assertEquals(FIRST + "|" + THIRD + "|", favTitles());
		// a type made in the editor, then the first favourite filed under it
		addTypes("医疗");
		// A long press on a favourite offers the types to file it under. The only type here is 医疗,
		// at row 0.
		favourites().getChildAt(0).performLongClick();
		idle();
		ListView choices = popup().getContentView().findViewById(R.id.favTypeList);
		choices.performItemClick(row(choices, 0), 0, 0);
		idle();
		assertEquals("医疗", text(favourites().getChildAt(0), R.id.inf_fav_type));
		// the type filter (全部, 医疗) keeps the one filed under 医疗
		main.findViewById(R.id.titleBarMenu).performClick();
		idle();
		ListView filter = popup().getContentView().findViewById(R.id.favTypeSelector);
		filter.performItemClick(row(filter, 1), 1, 0);
		assertEquals(FIRST + "|", favTitles());
		// The title bar then shows the chosen type.
		assertEquals("医疗", ((TextView) main.findViewById(R.id.titleBarMenu)).getText().toString());
		// cancelled from the list
		favourites().getChildAt(0).performLongClick();
		idle();
		popup().getContentView().findViewById(R.id.cancel_fav).performClick();
		idle();
		// Confirms the cancel, after which nothing is listed.
		answer();
		assertEquals("", favTitles());
	}

	@Test
	public void typesAddedAfterAFavouritesPopupWasShownAreOfferedInIt() {
		main = signIn("demo", "demo123");
		action(notice(0, 0), R.id.add_fav);
		main.switchToPage(3);
		assertEquals(FIRST + "|", favTitles());
		favourites().getChildAt(0).performLongClick();
		idle();
		// The popup was built while no types existed. It is dismissed so that the next long press
		// shows it again.
		popup().dismiss();
		addTypes("医疗", "设备");
		favourites().getChildAt(0).performLongClick();
		idle();
		ListView choices = popup().getContentView().findViewById(R.id.favTypeList);
		// Both types added after the first popup are now offered.
		assertEquals(2, choices.getChildCount());
		choices.performItemClick(row(choices, 1), 1, 0);
		idle();
		assertEquals("设备", text(favourites().getChildAt(0), R.id.inf_fav_type));
	}

	@Test
	public void theFavouriteSubTabsSplitNoticesResultsAndProjects() {
		main = signIn("demo", "demo123");
		action(notice(0, 0), R.id.add_fav);
		// Tag 1 is the 中标结果 list; its first row is favoured as a result.
		DetailsNoticeFragmentActivity result = notice(1, 0);
		action(result, R.id.add_fav);
		InfListProjectActivity projects = all(15, InfListProjectActivity.class);
		action(open(projects, (ListView) projects.findViewById(R.id.inf_list), 0, DetailsProjectFragmentActivity.class), R.id.add_fav);
		main.switchToPage(3);
		assertEquals(FIRST + "|", favTitles());
		// Each sub tab lists only its own kind: the results tab shows only the result notice, and
		// the projects tab only the project.
		page(main, FavoriteFragment.class).findViewById(R.id.radioZhongbxx).performClick();
		assertEquals(text(content(result), R.id.inf_title) + "|", favTitles());
		page(main, FavoriteFragment.class).findViewById(R.id.radioXmxx).performClick();
		assertEquals("沈阳市产业园标准厂房建设项目|", favTitles());
	}

	@Test
	public void favouriteTypesAreAddedRenamedAndDeleted_AnEmptyNameIsRefused() {
		main = signIn("demo", "demo123");
		main.switchToPage(3);
		idle();
		main.findViewById(R.id.titleBarSetting).performClick();
		FavTypeEditActivity types = follow(main, FavTypeEditActivity.class);
		ListView list = types.findViewById(R.id.favTypeEditList);
		types.findViewById(R.id.buttonAdd).performClick();
		View editor = popup().getContentView();
		// A name of only spaces is refused: the editor stays open and no type is added.
		type(editor, R.id.favTypeName, "  ");
		editor.findViewById(R.id.button_save_fav_type).performClick();
		assertTrue(popup().isShowing());
		assertEquals(0, list.getCount());
		type(editor, R.id.favTypeName, "医疗");
		editor.findViewById(R.id.button_save_fav_type).performClick();
		assertFalse(popup().isShowing());
		assertEquals("医疗", text(row(list, 0), R.id.editListText));
		// Tapping a type reopens the editor with its name, and saving renames it in place.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("医疗", text(editor, R.id.favTypeName));
		type(editor, R.id.favTypeName, "设备");
		editor.findViewById(R.id.button_save_fav_type).performClick();
		idle();
		assertEquals("设备", text(row(list, 0), R.id.editListText));
		// The delete button asks first, and the type goes only after the confirm.
		row(list, 0).findViewById(R.id.editListDelButton).performClick();
		idle();
		answer();
		assertEquals(0, list.getCount());
		back(types);
		// Leaving after changes reports dataChanged so that the caller reloads its types.
		assertTrue(shadowOf(types).getResultIntent().getBooleanExtra("dataChanged", false));
	}

	private String noteTexts(ListView notes) {
		idle();
		StringBuilder b = new StringBuilder();
		// getCount has no header here, and row waits for each row to be laid out before reading
		// it.
		for (int i = 0; i < notes.getCount(); i++)
			b.append(text(row(notes, i), R.id.note_content)).append('|');
		return b.toString();
	}

	@Test
	public void notesAreAddedEditedAndTheOnePressedIsDeleted() {
		main = signIn("demo", "demo123");
		DetailsNoticeFragmentActivity d = notice(0, 0);
		// add_note opens the editor and moves the details to the Note tab.
		action(d, R.id.add_note);
		saveNote("call the owner");
		ListView notes = notes(d);
		assertTrue(d.findViewById(R.id.buttonAdd).isShown()); // on the Note tab
		assertEquals("call the owner|", noteTexts(notes));
		d.findViewById(R.id.buttonAdd).performClick();
		idle();
		// A blank note is not saved, so only two notes follow.
		saveNote("  ");
		d.findViewById(R.id.buttonAdd).performClick();
		idle();
		saveNote("ask for the drawings");
		assertEquals(2, notes.getCount());
		// Tapping a note opens the editor with its text, and saving replaces that note.
		notes.performItemClick(row(notes, 0), 0, 0);
		idle();
		String first = text(popup().getContentView(), R.id.note_content_text);
		saveNote(first + " today");
		assertTrue(noteTexts(notes).contains(first + " today|"));
		// a long press deletes the note pressed, not the first one
		String second = text(row(notes, 1), R.id.note_content);
		row(notes, 1).performLongClick();
		idle();
		answer();
		idle();
		assertEquals(1, notes.getCount());
		assertFalse(noteTexts(notes).contains(second));
		back(d);
		// Leaving after note changes sets result code 9.
		assertEquals(9, shadowOf(d).getResultCode());
	}

	@Test
	public void trackedNotesOpenTheNoteTab_TheLastNoteGoingUntracksIt() {
		main = signIn("demo", "demo123");
		Activity d = notice(0, 0);
		action(d, R.id.add_note);
		saveNote("call the owner");
		// One note on a notice and one on a project, so both tabs of the tracked list have a row.
		InfListProjectActivity projects = all(15, InfListProjectActivity.class);
		action(d = open(projects, (ListView) projects.findViewById(R.id.inf_list), 0, DetailsProjectFragmentActivity.class), R.id.add_note);
		saveNote("ask for the drawings");
		main.switchToPage(4);
		idle();
		page(main, ProfileFragment.class).findViewById(R.id.traceNote).performClick();
		InfListNoteFragmentActivity tracked = follow(main, InfListNoteFragmentActivity.class);
		Class<?>[] tabs = {InfListNoteNoticeFragment.class, InfListNoteProjectFragment.class};
		Class<?>[] details = {DetailsNoticeFragmentActivity.class, DetailsProjectFragmentActivity.class};
		for (int i = 0; i < 2; i++) {
			// The second pass moves to the projects tab.
			if (i == 1) tracked.findViewById(R.id.radioProject).performClick();
			idle();
			ListView list = page(tracked, tabs[i]).findViewById(R.id.inf_list);
			row(list, 0).performClick();
			// Peeked before follow takes it off the queue, keeping its request code.
			ShadowActivity.IntentForResult request = shadowOf(tracked).peekNextStartedActivityForResult();
			d = follow(tracked, details[i].asSubclass(Activity.class));
			assertTrue(d.findViewById(R.id.buttonAdd).isShown()); // on the Note tab
			// Deleting the only note untracks the row, which drops from the list after the result
			// comes back.
			row(notes(d), 0).performLongClick();
			idle();
			answer();
			back(d);
			if (request.requestCode >= 0) // as Android, which answers only a request for a result
				shadowOf(tracked).receiveResult(request.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
			idle();
			assertEquals(0, list.getCount());
		}
	}

	private ListView history() {
		// Tag 31 opens the browsing history on its notice tab.
		HistoryViewFragmentActivity h = all(31, HistoryViewFragmentActivity.class);
		ListView list = page(h, HistoryViewNoticeFragment.class).findViewById(R.id.history_list);
		idle();
		return list;
	}

	@Test
	public void historyRowsOpenTheDetailsAndAreDeletedOrCleared() throws InterruptedException {
		main = signIn("demo", "demo123");
		InfListNoticeFragmentActivity list = all(0, InfListNoticeFragmentActivity.class);
		back(open(list, notices(list), 0, DetailsNoticeFragmentActivity.class));
		Thread.sleep(1000); // the history is ordered by a time to the second
		back(open(list, notices(list), 2, DetailsNoticeFragmentActivity.class));
		ListView history = history();
		// The list's context is the history activity, needed to follow the details started from
		// it.
		HistoryViewFragmentActivity h = (HistoryViewFragmentActivity) history.getContext();
		assertEquals(2, history.getCount());
		// The newest view comes first, so row 0 is THIRD.
		assertEquals(THIRD, text(content(open(h, history, 0, DetailsNoticeFragmentActivity.class)), R.id.inf_title));
		// a press held until it asks, then let go: no click follows
		View pressed = row(history, 0);
		long down = SystemClock.uptimeMillis();
		// Holding the press for a second passes the long-press timeout, which asks to delete. The
		// release that follows must not also click.
		pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertNull(shadowOf(h).getNextStartedActivity());
		// Confirming deletes the pressed row, leaving FIRST.
		answer();
		assertEquals(1, history.getCount());
		assertEquals(FIRST, text(row(history, 0), R.id.inf_title));
		// The trash button clears the rest after its confirm.
		h.findViewById(R.id.buttonTrash).performClick();
		idle();
		answer();
		assertEquals(0, history.getCount());
	}

	@Test
	public void aFavouredOrNotedRowLeavesHistoryButStays_ClearingDeletesTheRest() {
		main = signIn("demo", "demo123");
		InfListNoticeFragmentActivity list = all(0, InfListNoticeFragmentActivity.class);
		DetailsNoticeFragmentActivity d = open(list, notices(list), 0, DetailsNoticeFragmentActivity.class);
		action(d, R.id.add_fav);
		back(d);
		action(d = open(list, notices(list), 2, DetailsNoticeFragmentActivity.class), R.id.add_note);
		saveNote("call the owner");
		back(d);
		back(open(list, notices(list), 3, DetailsNoticeFragmentActivity.class));
		ListView history = history();
		// Newest first: the plain row 3, then the noted row 2, then the favoured row 0.
		assertEquals(3, history.getCount());
		for (int i = 0; i < 2; i++) { // the noted row, then the favoured one
			View favouredOrNoted = row(history, 1);
			favouredOrNoted.performLongClick();
			idle();
			answer();
		}
		// Only the plain row is left after both deletes.
		assertEquals(1, history.getCount());
		((Activity) history.getContext()).findViewById(R.id.buttonTrash).performClick();
		idle();
		answer();
		assertEquals(0, history.getCount());
		main.switchToPage(3);
		// The favourite outlived its history row.
		assertEquals(FIRST + "|", favTitles());
		main.switchToPage(4);
		idle();
		page(main, ProfileFragment.class).findViewById(R.id.traceNote).performClick();
		InfListNoteFragmentActivity tracked = follow(main, InfListNoteFragmentActivity.class);
		// The note and its tracking outlived their history row too.
		assertEquals(THIRD, text(row((ListView) page(tracked, InfListNoteNoticeFragment.class).findViewById(R.id.inf_list), 0), R.id.inf_title));
		// the plain row was deleted: seeing it again records a new view
		waitFor(() -> views().size() == 4);
		back(open(list, notices(list), 3, DetailsNoticeFragmentActivity.class));
		// Reopening the plain notice sends a fresh record, with the same link as its first view.
		waitFor(() -> views().size() == 5);
		assertEquals(views().get(3).get("link"), views().get(4).get("link"));
	}

	@Test
	public void theDetailsShareThroughTheChooserAndCallTheHotline() {
		main = signIn("demo", "demo123");
		DetailsNoticeFragmentActivity d = notice(0, 0);
		action(d, R.id.share);
		// Sharing goes through the system chooser, wrapping an ACTION_SEND.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(FIRST, send.getStringExtra(Intent.EXTRA_SUBJECT));
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text begins with the notice's web address, and its lines end in "\r\n".
		assertTrue(shared.startsWith("网址: http://app.tenderinfo.example/detail/notice/100001.html\r\n"));
		assertTrue(shared.contains("业主/代理: 北京市第一人民医院\r\n"));
		// The phone button starts a call to the hotline with ACTION_CALL and a tel: address.
		content(d).findViewById(R.id.phoneButton).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}
}

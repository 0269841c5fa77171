/*
 * Drives the customization screens through the UI. Each test signs in from the launcher as "demo",
 * then checks both what the screens show and what the server recorded. Screens are reached by tag
 * on the All page (page 1 of the main screen) or by an icon on the home tab. Each child screen is
 * followed through Robolectric's queue of started intents, and its result is handed back with
 * receiveResult as Android would. Server effects are read from the server's recorded calls and
 * stored customizations, and the local copy through CustomizeNotice. Checks poll with waitFor,
 * because requests finish on the app's own threads.
 */
package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmebex.activities.*;
import com.dalmebex.db.user.CustomizeNotice;
import com.dalmebex.fragments.CustomizeViewNoticeFragment;
import com.dalmebex.fragments.HomeFragment;
import com.dalmebex.fragments.InfListNoticeFragment;
import com.dalmebex.fragments.InfListProjectFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class CustomizeTest extends AppTest {
	/** The first view under root that shows this text. */
	static View text(View root, String text) {
		// Depth-first in child order, so the first match in layout order wins. It returns null
		// when nothing matches, so a caller that chains performClick fails the test there.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = text(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	static View root(Activity a) {
		// The decor view is the window's root, so searches from it also cover the title bar and
		// any dialog-free overlay in the window.
		return a.getWindow().getDecorView();
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the text in a child screen the activity starts for a result, then hands the result back. */
	private <T extends Activity> T pick(Activity from, int button, Class<T> cls, String... texts) {
		// The request must be peeked before follow, because follow takes it off the queue with
		// getNextStartedActivity and receiveResult needs that same intent to match.
		from.findViewById(button).performClick();
		Intent request = shadowOf(from).peekNextStartedActivity();
		T child = follow(from, cls);
		for (String t : texts)
			text(root(child), t).performClick();
		// Some selectors finish on their own after a tap, while others return their choice only on
		// back. Calling back on one that is already finishing is skipped.
		if (!child.isFinishing())
			child.onBackPressed();
		// Activities built one by one with Robolectric don't pass results to each other, so the
		// child's code and intent are delivered to from's onActivityResult here.
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
		return child;
	}

	/** The root view of the activity's page of this fragment class. */
	static View page(FragmentActivity a, Class<?> cls) {
		// Returns the first fragment of that class. The result is null when there is no such
		// fragment, or when its view has not been created.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		return null;
	}

	/** The home tab's icon shortcut i (its inner view takes the taps). */
	static View icon(MainActivity main, int i) {
		// Each dock child is a container; its first child is the view with the click listener.
		return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.homeIconButtonDock)).getChildAt(i)).getChildAt(0);
	}

	private View popup() {
		// This is the latest popup of the whole application, so it must be read right after the
		// tap that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private String dialogTitle() {
		// Reads the latest dialog's title, so it must run after the step that shows the dialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	private MainActivity restart() {
		// Goes through the launcher again without filling the sign-in form. The test expects the
		// welcome screen to move on to the main screen by itself, using the sign-in kept since the
		// test began.
		final WelcomActivity welcome = welcome();
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return follow(welcome, MainActivity.class);
	}

	private Map<String, String> last(String path) {
		// Calls are kept in the order the server got them. The result is null when the path was
		// never called.
		List<Map<String, String>> l = server.calls(path);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The data rows the list under root shows, headers and footers left out. */
	static int rows(View root) {
		ListView l = root.findViewById(R.id.inf_list);
		// For example, an adapter count of 7 with one header and one footer gives 5 data rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private CustomizeNotice local() {
		// A new object on each call, reading the app's local customization store as it stands.
		return new CustomizeNotice(RuntimeEnvironment.getApplication());
	}

	// ---- job 1: customize, save, upload, delete; the start sync -------------------------------

	@Test
	public void aProjectCustomizationIsEditedShownUploadedAndDeleted() {
		MainActivity main = signIn("demo", "demo123");
		// Page 1 is the All page, where tag 13 opens the project customization.
		main.switchToPage(1);
		idle();
		root(main).findViewWithTag(13).performClick();
		CustomizeViewProjectActivity view = follow(main, CustomizeViewProjectActivity.class);
		// There is no project customization yet, so the hint shows instead of the details.
		assertTrue(view.findViewById(R.id.hint_customize).isShown());
		view.findViewById(R.id.buttonAdd).performClick();
		Intent request = shadowOf(view).peekNextStartedActivity();
		CustomizeEditProjectActivity edit = follow(view, CustomizeEditProjectActivity.class);
		// Two space-separated keywords, which the view screen later shows as two entries in
		// kws_inc_panel.
		type(root(edit), R.id.edittext_kws_inc, "医院 门诊");
		pick(edit, R.id.button_search_stage, SelectorCheckBoxButtonsActivity.class, "设计", "施工");
		// The summary shows the first choice and the count: two picks give "设计等2个".
		assertEquals("设计等2个", shown(edit, R.id.search_stage));
		pick(edit, R.id.button_search_position, SelectorRadioButtonsActivity.class, "标题和内容");
		pick(edit, R.id.button_search_project_cate, SelectorProjectCategoryActivity.class, "住宅");
		pick(edit, R.id.button_search_area, SelectorRegionActivity.class, "江苏省");
		assertEquals("住宅", shown(edit, R.id.search_cate));
		// Turning mail push off hides its panel, and the view screen then shows 不接受.
		edit.findViewById(R.id.switchMailPush).performClick();
		assertFalse(edit.findViewById(R.id.mail_push_panel).isShown());
		edit.findViewById(R.id.button_save).performClick();
		// Hands the edit screen's result to the view screen so that it shows the saved
		// customization.
		shadowOf(view).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();
		assertTrue(view.findViewById(R.id.customize_main).isShown());
		assertEquals(2, ((ViewGroup) view.findViewById(R.id.kws_inc_panel)).getChildCount());
		assertEquals("住宅", shown(view, R.id.search_cate));
		assertEquals("不接受", shown(view, R.id.mailbox_push));
		// The upload runs in the background, so the check polls until the server holds it.
		waitFor(() -> server.customization("demo", "project") != null);
		Map<String, String> up = server.customization("demo", "project");
		assertEquals("医院 门诊", up.get("kws_inc"));
		// The category and region go up as codes, not names, and the region list ends with a
		// comma.
		assertEquals("11", up.get("project_categories"));
		assertEquals("320000,", up.get("region"));

		// modify, then save with nothing changed: nothing is written or sent back
		view.findViewById(R.id.actionButton).performClick();
		popup().findViewById(R.id.modify).performClick();
		edit = follow(view, CustomizeEditProjectActivity.class);
		assertEquals("医院 门诊", shown(edit, R.id.edittext_kws_inc));
		edit.findViewById(R.id.button_save).performClick();
		// Saving with nothing changed finishes without a result intent, so the view screen gets
		// nothing to store or upload.
		assertTrue(edit.isFinishing());
		assertNull(shadowOf(edit).getResultIntent());

		view.findViewById(R.id.actionButton).performClick();
		popup().findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(view.findViewById(R.id.hint_customize).isShown());
		// The delete also removes the server's copy.
		waitFor(() -> server.customization("demo", "project") == null);
	}

	@Test
	public void theStartRestoresTheNoticeCustomizationOfTheAccount() {
		MainActivity main = signIn("demo", "demo123");
		// After sign-in, the start sync fills the local table in the background.
		waitFor(() -> !local().fetchAll().isEmpty());
		// With no local record, the request carries the earliest time, so any server copy counts
		// as newer.
		assertEquals("1900.01.01 00:00:00", last("/app/customize/get/notice").get("modified"));
		main.switchToPage(1);
		idle();
		// Tag 12 opens the notice customization, restored from the server.
		root(main).findViewWithTag(12).performClick();
		CustomizeViewNoticeActivity view = follow(main, CustomizeViewNoticeActivity.class);
		assertNotNull(text(view.findViewById(R.id.kws_inc_panel), "医院"));
		assertNotNull(text(view.findViewById(R.id.kws_exc_panel), "维修"));
		assertNotNull(text(view.findViewById(R.id.regions_panel), "江苏省"));
		// The push line is the position label, three spaces, then the mailbox.
		assertEquals("仅标题   demo@mail.example", shown(view, R.id.mailbox_push));
	}

	@Test
	public void theStartSyncTakesTheServerCopyOnlyWhenItIsNewer() {
		signIn("demo", "demo123");
		waitFor(() -> !local().fetchAll().isEmpty());
		// The restored notice customization is the first local record.
		Bundle r = local().fetchAll().get(0);
		r.putString("kws_inc", "本地");
		// Dating the local edit before the server's copy makes the next start replace it with the
		// server's "医院".
		r.putString("modified", "2000.01.01 00:00:00");
		local().updateAll(r);
		restart();
		waitFor(() -> "医院".equals(local().fetchAll().get(0).getString("kws_inc")));

		r = local().fetchAll().get(0);
		r.putString("kws_inc", "本地");
		// A local copy dated after the server's copy must survive the next start.
		r.putString("modified", "2999.01.01 00:00:00");
		local().updateAll(r);
		restart();
		// One get request is made per start: the sign-in and two restarts make 3.
		waitFor(() -> server.calls("/app/customize/get/notice").size() == 3);
		// Waits half a second more, so that a late overwrite from the third sync would show before
		// the asserts.
		final long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		// The sync request sends the local record's modified time.
		assertEquals("2999.01.01 00:00:00", last("/app/customize/get/notice").get("modified"));
		assertEquals("本地", local().fetchAll().get(0).getString("kws_inc"));
	}

	// ---- job 2: my customization and its results ----------------------------------------------

	@Test
	public void myCustomizationShowsBothTabsAndItsResultsByType() {
		MainActivity main = signIn("demo", "demo123");
		waitFor(() -> !local().fetchAll().isEmpty());
		main.switchToPage(1);
		idle();
		// Tag 19 opens the screen with both customization tabs.
		root(main).findViewWithTag(19).performClick();
		CustomizeViewFragmentActivity mine = follow(main, CustomizeViewFragmentActivity.class);
		// The notice tab has a customization and offers its action menu. The project tab has none
		// and offers the add button.
		assertTrue(mine.findViewById(R.id.actionButton).isShown());
		mine.switchToPage(1);
		idle();
		assertTrue(mine.findViewById(R.id.buttonAdd).isShown());
		mine.switchToPage(0);
		idle();
		page(mine, CustomizeViewNoticeFragment.class).findViewById(R.id.search_button).performClick();
		final CustomizeSearchResultNoticeActivity results = follow(mine, CustomizeSearchResultNoticeActivity.class);
		// Waits for the request and for text in the list's error line, the sign that the load has
		// ended.
		waitFor(() -> last("/php/homenew/listMoreOne.php") != null && shown(results, R.id.inf_list_error).length() > 0);
		Map<String, String> p = last("/php/homenew/listMoreOne.php");
		// The search sends the restored notice customization's keywords, excluded words and
		// region.
		assertEquals("医院", p.get("keystr"));
		assertEquals("维修", p.get("notKeyword"));
		assertEquals("320000,", p.get("citystr"));
		results.findViewById(R.id.title_bar_drop_down).performClick();
		// Choosing 中标结果 from the title drop-down searches again with search_column "rn".
		text(popup(), "中标结果").performClick();
		waitFor(() -> "rn".equals(last("/php/homenew/listMoreOne.php").get("search_column")));

		main.switchToPage(0);
		idle();
		// With no project customization, the results screen shows its prompt instead of rows.
		main.findViewById(R.id.projectsFromMyCustomize).performClick();
		CustomizeSearchResultProjectActivity none = follow(main, CustomizeSearchResultProjectActivity.class);
		assertEquals("您还没有定制项目信息。请先定制项目信息", shown(none, R.id.inf_list_error));
	}

	// ---- job 3: VIP projects --------------------------------------------------------------------

	@Test
	public void aVerifiedAccountOpensTheVipProjects() {
		final MainActivity main = signIn("demo", "demo123");
		final View home = page(main, HomeFragment.class);
		// the phone buttons get ids from View.generateViewId(), wherever the views before left it
		while (View.generateViewId() % 2 == 0);
		// Icon 3 opens the VIP projects. An account not yet verified gets the mask with the code
		// form instead.
		icon(main, 3).performClick();
		waitFor(() -> home.findViewById(R.id.maskView).isShown());
		home.findViewById(R.id.buttonRequestCode).performClick();
		// Asking for a code before choosing a phone brings up a dialog to choose one.
		assertEquals("请选择接收验证码短信的手机号码", dialogTitle());
		text(home, "138****1111").performClick();
		home.findViewById(R.id.buttonRequestCode).performClick();
		// The server records the code it sent to the chosen number.
		waitFor(() -> server.vipCode("13800001111") != null);
		// An empty code and a two-digit code are refused by the screen, each with its own dialog
		// title.
		String[][] wrong = {{"", "请输入验证码"}, {"12", "请输入正确的校验码"}};
		for (String[] w : wrong) {
			type(home, R.id.verfyCodeInput, w[0]);
			home.findViewById(R.id.buttonGoVIP).performClick();
			assertEquals(w[1], dialogTitle());
		}
		String code = server.vipCode("13800001111");
		// A four-digit code sure to differ from the real one: 1111 when the real one is 0000,
		// otherwise 0000.
		type(home, R.id.verfyCodeInput, code.equals("0000") ? "1111" : "0000");
		home.findViewById(R.id.buttonGoVIP).performClick();
		// The server rejects the wrong code, and the screen shows its message.
		waitFor(() -> "验证码校验失败,请重新输入或重新获取".equals(dialogTitle()));
		type(home, R.id.verfyCodeInput, code);
		home.findViewById(R.id.buttonGoVIP).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		final InfListProjectActivity vip = follow(main, InfListProjectActivity.class);
		// Once verified, the VIP list loads rows.
		waitFor(() -> rows(root(vip)) > 0);

		main.switchToPage(1);
		idle();
		// Tag 16 on the All page now goes straight to the VIP list, since the account is verified.
		root(main).findViewWithTag(16).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		follow(main, InfListProjectActivity.class);
	}

	// ---- job 4: web customization -------------------------------------------------------------

	@Test
	public void webCustomizationListsAGroupThroughItsFilters() {
		MainActivity main = signIn("demo", "demo123");
		// Icon 4 opens the web customization list.
		icon(main, 4).performClick();
		final InfListWebCustomizeActivity web = follow(main, InfListWebCustomizeActivity.class);
		waitFor(() -> rows(root(web)) > 0);
		// The first group loads with dzid 11.
		assertEquals("11", last("/app/web_customize/list").get("dzid"));
		web.findViewById(R.id.titleBarMenu).performClick();
		ListView groups = popup().findViewById(R.id.groupSelector);
		// getView builds row 1 directly, without waiting for the popup list to be laid out.
		assertEquals("市政工程", ((TextView) groups.getAdapter().getView(1, null, groups)).getText().toString());
		// Picking the second group reloads the list with dzid 12.
		groups.performItemClick(null, 1, 1);
		waitFor(() -> "12".equals(last("/app/web_customize/list").get("dzid")) && rows(root(web)) > 0);
		web.findViewById(R.id.buttonFilter).performClick();
		assertTrue(web.findViewById(R.id.filter_bar).isShown());
		pick(web, R.id.region, SelectorRegionActivity.class, "江苏省");
		// The region filter sends its code list, ending with a comma.
		waitFor(() -> "320000,".equals(last("/app/web_customize/list").get("area")));
		web.findViewById(R.id.items).performClick();
		text(popup(), "中标结果").performClick();
		// Choosing 中标结果 sends pro "3".
		waitFor(() -> "3".equals(last("/app/web_customize/list").get("pro")));
		web.findViewById(R.id.keywords).performClick();
		View keywords = popup();
		// st3 picks a keyword set, and tapping 道路 reloads with that keyword and searchType 2.
		keywords.findViewById(R.id.st3).performClick();
		text(keywords, "道路").performClick();
		waitFor(() -> "道路".equals(last("/app/web_customize/list").get("wwkeywords")));
		assertEquals("2", last("/app/web_customize/list").get("searchType"));
	}

	// ---- job 5: recommendations -----------------------------------------------------------------

	@Test
	public void recommendationsListTheNoticesAndProjectsPushedToTheAccount() {
		MainActivity main = signIn("demo", "demo123");
		main.findViewById(R.id.serviceRecommends).performClick();
		final InfListRecommendFragmentActivity rec = follow(main, InfListRecommendFragmentActivity.class);
		// The notice tab lists 5 rows. The project tab loads on its own after the switch and lists
		// 3.
		waitFor(() -> rows(page(rec, InfListNoticeFragment.class)) == 5);
		rec.switchToPage(1);
		idle();
		waitFor(() -> rows(page(rec, InfListProjectFragment.class)) == 3);
	}
}

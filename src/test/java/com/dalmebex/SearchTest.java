/*
 * Drives the app's search screens under Robolectric: each test signs in, fills the notice or
 * project search form, opens the selector screens for columns, periods, regions, categories and
 * stages, then checks what the result lists show and which parameters the server recorded for the
 * last call to each list path. Private helpers wrap the gestures: open taps a button and follows
 * the screen it starts, back and returned pass a selector's result to its form, tap climbs from a
 * label to the nearest clickable view, and titles and reloaded read a list's rows or its message.
 * A selector's choice reaches the form only once its result has been returned, so that call must
 * come before the form is read or searched.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmebex.activities.HistorySearchFragmentActivity;
import com.dalmebex.activities.HistorySearchNoticeActivity;
import com.dalmebex.activities.InfListNoticeFragmentActivity;
import com.dalmebex.activities.InfListProjectActivity;
import com.dalmebex.activities.MainActivity;
import com.dalmebex.activities.SearchNoticeActivity;
import com.dalmebex.activities.SearchProjectActivity;
import com.dalmebex.activities.SearchResultNoticeActivity;
import com.dalmebex.activities.SelectorCheckBoxButtonsActivity;
import com.dalmebex.activities.SelectorPeriodActivity;
import com.dalmebex.activities.SelectorProjectCategoryActivity;
import com.dalmebex.activities.SelectorRegionActivity;
import com.dalmebex.fragments.AllFragment;
import com.dalmebex.widgets.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchTest extends AppTest {
	/**
	 * List paths whose recorded parameters lastCall reads: NOTICES after notice searches and
	 * column lists, PROJECTS after project searches and project lists.
	 */
	private static final String NOTICES = "/php/homenew/listMoreOne.php", PROJECTS = "/php/homenew/listOne.php";

	/** Taps the view, follows the screen it opens, and returns that screen. */
	private <T extends Activity> T open(Activity from, int button, Class<T> expected) {
		from.findViewById(button).performClick();
		idle();
		return follow(from, expected);
	}

	/** Leaves the screen by its back button and hands its result to the screen that opened it. */
	private void back(Activity from, Activity child) {
		child.findViewById(R.id.buttonBack).performClick();
		idle();
		// Robolectric does not deliver a finished screen's result on its own, so back ends with
		// returned.
		returned(from, child);
	}

	/**
	 * Used alone where a pick closes the child by itself, as after the category selector and the
	 * full history list below.
	 */
	private void returned(Activity from, Activity child) {
		// receiveResult matches the child's starting intent to the opener's request and calls the
		// opener's onActivityResult with the child's result code and data.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The view under root that says exactly this. */
	private View text(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any text that contains the label, ignoring case, so the loop
		// keeps only the view whose whole text equals it; looking for "广东省" could also find a
		// longer label holding those characters.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (((TextView) v).getText().toString().equals(text))
				return v;
		// A missing label fails the test with its text in the message.
		throw new AssertionError("no view says " + text);
	}

	/** Taps the label as a person does: the nearest view under the finger that takes clicks gets it. */
	private void tap(View root, String label) {
		View v = text(root, label);
		// Labels inside rows and buttons often carry no listener; walking up the parents reaches
		// the row or button that does, as a finger's tap would.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	private View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The open popup's content. */
	private View popup() {
		// Filter menus open in popup windows outside the activity's view tree, so their content is
		// taken from the latest popup Robolectric recorded for the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void answerYes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ListAdapter rows(ListView list) {
		// The result lists carry a footer, the load-more row, so ListView wraps their adapter in a
		// HeaderViewListAdapter; counting through the wrapped adapter leaves the footer out, so 40
		// means forty rows of data.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The titles the list shows, or its message when it shows none. */
	private String titles(ListView list) {
		// With no adapter yet or no rows, the text of the sibling view inf_list_error is returned
		// instead, e.g. "没找到匹配的数据\r\n长按空白处刷新" when a search matches nothing, which lets search and
		// reloaded wait for either outcome.
		if (list.getAdapter() == null || rows(list).getCount() == 0)
			return ((TextView) ((View) list.getParent()).findViewById(R.id.inf_list_error)).getText().toString();
		List<CharSequence> l = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++)
			l.add(((TextView) rows(list).getView(i, null, list).findViewById(R.id.inf_title)).getText());
		// List.toString gives the "[first, second]" form the tests compare with.
		return l.toString();
	}

	/** What the list shows once an answer has replaced what it showed before. */
	private String reloaded(final ListView list, final String before) {
		// Waits until the text differs from before and is not empty: with "" it waits for the
		// first answer of any kind, and with the previous titles it waits for a filter's answer to
		// replace them. An answer that lists the very same titles as before does not count as a
		// change.
		waitFor(() -> !titles(list).equals(before) && !titles(list).isEmpty());
		return titles(list);
	}

	private ListView list(Activity a) {
		return a.findViewById(R.id.inf_list);
	}

	private Map<String, String> lastCall(String path) {
		List<Map<String, String>> calls = server.calls(path);
		// The newest call to the path; if the path was never called, get(-1) throws
		// IndexOutOfBoundsException.
		return calls.get(calls.size() - 1);
	}

	private View allTab(MainActivity main) {
		// Switches to page 1 first, then returns the view of the AllFragment the fragment manager
		// holds; the tests tap that tab's labels to open the lists and the search records.
		main.switchToPage(1);
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof AllFragment)
				return f.getView();
		throw new AssertionError("no All tab");
	}

	private View page(FragmentActivity a, int index) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// so the page is found by that tag; a page not yet created gives null and getView then
		// fails.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index).getView();
	}

	private SearchNoticeActivity noticeForm(MainActivity main) {
		// The dock's buttons are found by their labels, under homeIconButtonDock.
		tap(main.findViewById(R.id.homeIconButtonDock), "搜索招标");
		return follow(main, SearchNoticeActivity.class);
	}

	/** Runs the form's search and returns what its result screen lists. */
	private String search(SearchNoticeActivity form) {
		// Waits from "" and so returns the first answer, which may be the no-match message rather
		// than a title list.
		return reloaded(list(open(form, R.id.button_start_search, SearchResultNoticeActivity.class)), "");
	}

	@Test
	public void searchingNoticesListsTheMatchesWithTheKeywordsMarked() {
		SearchNoticeActivity form = noticeForm(signIn("demo", "demo123"));
		// Worked case: 医院 included, 信息化 excluded, two columns, six months and the regions 北京市 and
		// 广州市 leave the two hospital equipment notices; the hospital IT upgrade notices that the
		// home box lists in a later test are dropped by the excluded word.
		type(root(form), R.id.edittext_kws_inc, "医院");
		type(root(form), R.id.edittext_kws_exc, "信息化");
		SelectorCheckBoxButtonsActivity columns = open(form, R.id.button_search_item, SelectorCheckBoxButtonsActivity.class);
		tap(root(columns), "招标公告");
		tap(root(columns), "招标变更");
		back(form, columns);
		// The summary names the first pick and the count: two columns give "招标公告等2个".
		assertEquals("招标公告等2个", shown(form, R.id.search_item));
		SelectorPeriodActivity period = open(form, R.id.button_search_period, SelectorPeriodActivity.class);
		tap(root(period), "近6个月");
		back(form, period);
		SelectorRegionActivity regions = open(form, R.id.button_search_area, SelectorRegionActivity.class);
		tap(root(regions), "北京市");
		// 广州市 can be tapped only after the row for 广东省 has opened its cities.
		cities(regions, "广东省");
		tap(root(regions), "广州市");
		back(form, regions);
		assertEquals("北京市等2个", shown(form, R.id.search_area));

		SearchResultNoticeActivity result = open(form, R.id.button_start_search, SearchResultNoticeActivity.class);
		assertEquals("[北京市第一人民医院医疗设备采购招标公告, 广州市第一人民医院医疗设备采购招标公告]", reloaded(list(result), ""));
		Spanned first = (Spanned) ((TextView) rows(list(result)).getView(0, null, list(result)).findViewById(R.id.inf_title)).getText();
		BackgroundColorSpan[] marks = first.getSpans(0, first.length(), BackgroundColorSpan.class);
		// Exactly one highlighted span, covering the included word in the first title.
		assertEquals(1, marks.length);
		assertEquals("医院", first.subSequence(first.getSpanStart(marks[0]), first.getSpanEnd(marks[0])).toString());
		// The two picked columns go out as their codes, joined by commas.
		assertEquals("bn,bn_bg", lastCall(NOTICES).get("search_column"));
		// One search stores one record, sent once to the notice history path.
		assertEquals(1, server.calls("/app/history/search_notice").size());

		// The form stays open beneath its result screen, so it is edited and searched again; 机场
		// matches nothing and the list's message is returned.
		type(root(form), R.id.edittext_kws_inc, "机场");
		type(root(form), R.id.edittext_kws_exc, "");
		assertEquals("没找到匹配的数据\r\n长按空白处刷新", search(form));
	}

	@Test
	public void eachSearchSendsTheWordsTheFormShows() {
		MainActivity main = signIn("demo", "demo123");
		SearchNoticeActivity form = noticeForm(main);
		type(root(form), R.id.edittext_kws_exc, "医院");
		search(form);
		// The excluded box goes out as notKeyword, even with the include box empty.
		assertEquals("医院", lastCall(NOTICES).get("notKeyword"));
		// "+" joins words that must all be found; other marks part words
		type(root(form), R.id.edittext_kws_inc, "机电 + 设备,安装");
		search(form);
		// Trace: spaces around "+" are dropped and the comma becomes the space that parts words,
		// so "机电 + 设备,安装" goes out as "机电+设备 安装".
		assertEquals("机电+设备 安装", lastCall(NOTICES).get("keystr"));
		type(root(form), R.id.edittext_kws_inc, "");
		search(form);
		// A cleared box sends an empty keystr rather than the words of the search before.
		assertEquals("", lastCall(NOTICES).get("keystr"));
		tap(main.findViewById(R.id.homeIconButtonDock), "搜索项目");
		SearchProjectActivity projects = follow(main, SearchProjectActivity.class);
		type(root(projects), R.id.edittext_kws_inc, "建设");
		// A project search with words runs first so that the empty keystr checked below comes from
		// clearing the box, not from a form that never held words.
		reloaded(list(open(projects, R.id.button_start_search, InfListProjectActivity.class)), "");
		type(root(projects), R.id.edittext_kws_inc, "");
		reloaded(list(open(projects, R.id.button_start_search, InfListProjectActivity.class)), "");
		assertEquals("", lastCall(PROJECTS).get("keystr"));
	}

	@Test
	public void searchingProjectsByCategoryAndStageListsThem() {
		MainActivity main = signIn("demo", "demo123");
		tap(main.findViewById(R.id.homeIconButtonDock), "搜索项目");
		SearchProjectActivity form = follow(main, SearchProjectActivity.class);
		type(root(form), R.id.edittext_kws_inc, "建设");
		SelectorProjectCategoryActivity cate = open(form, R.id.button_search_project_cate, SelectorProjectCategoryActivity.class);
		tap(root(cate), "建筑工程");
		// The category selector closes on the pick, so its result is passed without back.
		returned(form, cate);
		SelectorCheckBoxButtonsActivity stages = open(form, R.id.button_search_stage, SelectorCheckBoxButtonsActivity.class);
		tap(root(stages), "立项");
		tap(root(stages), "施工");
		back(form, stages);
		assertEquals("建筑工程", shown(form, R.id.search_cate));
		assertEquals("立项等2个", shown(form, R.id.search_stage));
		InfListProjectActivity result = open(form, R.id.button_start_search, InfListProjectActivity.class);
		assertEquals("[沈阳市产业园标准厂房建设项目, 苏州市保障性住房建设项目, 上海市产业园标准厂房建设项目, 宁波市保障性住房建设项目]",
				reloaded(list(result), ""));
		// 立项 and 施工 go out as the stage codes "lx,sg".
		assertEquals("lx,sg", lastCall(PROJECTS).get("advance"));
		assertEquals(1, server.calls("/app/history/search_project").size());
	}

	@Test
	public void theHomeKeywordBoxSearchesNoticesAtOnce() {
		MainActivity main = signIn("demo", "demo123");
		EditText box = main.findViewById(R.id.edittext_kws_inc);
		box.setText("医院");
		// Fires the box's editor action as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The box is emptied once its words are handed on.
		assertEquals("", box.getText().toString());
		SearchNoticeActivity form = follow(main, SearchNoticeActivity.class);
		// The home box opens the form, which opens its result screen by itself, so two follows are
		// needed.
		SearchResultNoticeActivity result = follow(form, SearchResultNoticeActivity.class);
		// With nothing excluded, the hospital IT upgrade notices are listed along with the
		// equipment ones.
		assertEquals("[北京市第一人民医院医疗设备采购招标公告, 石家庄市医院信息化系统升级询价公告, 大连市第一人民医院医疗设备采购变更公告, "
				+ "上海市医院信息化系统升级招标公告]", reloaded(list(result), ""));
		assertEquals("医院", shown(form, R.id.edittext_kws_inc));
		// a saved search refills the form without searching again
		type(root(form), R.id.edittext_kws_inc, "道路");
		pick((ListView) form.findViewById(R.id.search_history), 0);
		assertEquals("医院", shown(form, R.id.edittext_kws_inc));
		// No screen was started: picking a record only refills the words.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** The row at this position of a list on screen. */
	private View row(ListView list, int position) {
		idle();
		// getChildAt counts only the rows on screen, so the position is offset by the first
		// visible one; a position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void pick(ListView list, int position) {
		// performItemClick calls the list's item click listener as a tap on that row would.
		list.performItemClick(row(list, position), position, 0);
		idle();
	}

	private void longPress(ListView list, int position) {
		// The long-press listener is called directly with the row, then the confirmation it opens
		// is answered yes.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		answerYes();
		idle();
	}

	@Test
	public void searchesAreKeptInTheFormAndRefillIt() throws InterruptedException {
		SearchNoticeActivity form = noticeForm(signIn("demo", "demo123"));
		type(root(form), R.id.edittext_kws_inc, "医院");
		SelectorPeriodActivity period = open(form, R.id.button_search_period, SelectorPeriodActivity.class);
		tap(root(period), "近6个月");
		back(form, period);
		search(form);
		Thread.sleep(1000); // the history is ordered by a time to the second
		type(root(form), R.id.edittext_kws_inc, "道路");
		search(form);
		ListView history = form.findViewById(R.id.search_history);
		// Two searches, two records in the form's history.
		assertEquals(2, history.getAdapter().getCount());
		// The history lists the newest first, so row 1 is the earlier 医院 search; picking it
		// restores its period as well as its words.
		pick(history, 1);
		assertEquals("医院", shown(form, R.id.edittext_kws_inc));
		assertEquals("近6个月", shown(form, R.id.search_period));
		// Deleting row 0, the newer 道路 search, is waited for until one record is left.
		longPress(history, 0);
		waitFor(() -> history.getAdapter().getCount() == 1);

		// The box is cleared so the refill from the full history list is visible.
		type(root(form), R.id.edittext_kws_inc, "");
		HistorySearchNoticeActivity more = open(form, R.id.more_search_history, HistorySearchNoticeActivity.class);
		ListView all = more.findViewById(R.id.history_list);
		assertEquals(1, all.getAdapter().getCount());
		pick(all, 0);
		// Picking in the full history list closes it, so its result is passed with returned.
		returned(form, more);
		assertEquals("医院", shown(form, R.id.edittext_kws_inc));
	}

	@Test
	public void theSearchRecordsScreenReopensAFormAndEmpties() {
		MainActivity main = signIn("demo", "demo123");
		SearchNoticeActivity form = noticeForm(main);
		type(root(form), R.id.edittext_kws_inc, "医院");
		search(form);
		// The All tab's 搜索 entry opens the search records screen; its page 0 lists notice
		// searches.
		tap(allTab(main), "搜索");
		HistorySearchFragmentActivity records = follow(main, HistorySearchFragmentActivity.class);
		ListView notices = page(records, 0).findViewById(R.id.history_list);
		assertEquals(1, notices.getAdapter().getCount());
		pick(notices, 0);
		// Picking a record opens a new form with its words filled in.
		SearchNoticeActivity again = follow(records, SearchNoticeActivity.class);
		assertEquals("医院", shown(again, R.id.edittext_kws_inc));
		records.findViewById(R.id.buttonTrash).performClick();
		answerYes();
		// The trash button, once confirmed, empties the list that is still on screen.
		assertEquals(0, notices.getAdapter().getCount());
	}

	@Test
	public void noticeListsByColumnFilterByRegionAndKeyword() {
		MainActivity main = signIn("demo", "demo123");
		tap(allTab(main), "招标公告");
		InfListNoticeFragmentActivity notices = follow(main, InfListNoticeFragmentActivity.class);
		ListView list = page(notices, 0).findViewById(R.id.inf_list);
		String all = reloaded(list, "");
		// The unfiltered notice column shows seven rows.
		assertEquals(7, rows(list).getCount());
		// The filter button opens a popup of regions; picking 广东省 reloads the list with the two
		// notices in that province.
		notices.findViewById(R.id.buttonFilter).performClick();
		idle();
		tap(popup(), "广东省");
		// The titles before each change are passed so that reloaded waits for the next answer.
		assertEquals("[深圳市污水处理厂提标改造招标公告, 广州市第一人民医院医疗设备采购招标公告]", reloaded(list, all));
		EditText box = notices.findViewById(R.id.edittext_kws_inc);
		box.setText("医院");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyword box narrows the region's two notices to the one with 医院.
		assertEquals("[广州市第一人民医院医疗设备采购招标公告]", reloaded(list, "[深圳市污水处理厂提标改造招标公告, 广州市第一人民医院医疗设备采购招标公告]"));

		tap(allTab(main), "免费招标");
		InfListNoticeFragmentActivity free = follow(main, InfListNoticeFragmentActivity.class);
		ListView freeList = page(free, 0).findViewById(R.id.inf_list);
		reloaded(freeList, "");
		assertEquals(7, rows(freeList).getCount());
		// Rows of the free column carry the label 免费招标 in inf_item.
		assertEquals("免费招标", ((TextView) rows(freeList).getView(0, null, freeList).findViewById(R.id.inf_item)).getText().toString());
	}

	@Test
	public void projectListsNarrowByTheFilterBar() {
		MainActivity main = signIn("demo", "demo123");
		tap(allTab(main), "拟建项目");
		InfListProjectActivity planned = follow(main, InfListProjectActivity.class);
		String shown = reloaded(list(planned), "");
		assertEquals(12, rows(list(planned)).getCount());
		// buttonFilter shows the bar whose category, region and stage buttons each open a popup;
		// each pick narrows the list further: 12 rows, then 5 for 能源电力, 2 in 湖北省, 1 at 施工.
		planned.findViewById(R.id.buttonFilter).performClick();
		planned.findViewById(R.id.category).performClick();
		tap(popup(), "能源电力");
		// Each reload waits from the titles shown before it.
		shown = reloaded(list(planned), shown);
		assertEquals(5, rows(list(planned)).getCount());
		planned.findViewById(R.id.region).performClick();
		tap(popup(), "湖北省");
		shown = reloaded(list(planned), shown);
		assertEquals("[武汉市分布式光伏发电项目, 武汉市垃圾焚烧发电项目]", shown);
		planned.findViewById(R.id.stage).performClick();
		tap(popup(), "施工");
		assertEquals("[武汉市垃圾焚烧发电项目]", reloaded(list(planned), shown));

		tap(allTab(main), "预告项目");
		InfListProjectActivity forecast = follow(main, InfListProjectActivity.class);
		reloaded(list(forecast), "");
		assertEquals(8, rows(list(forecast)).getCount());
		// The forecast list has no filter button shown.
		assertFalse(forecast.findViewById(R.id.buttonFilter).isShown());
	}

	private void cities(Activity regions, String province) {
		((View) text(regions.findViewById(R.id.selector_panel), province).getParent()).findViewById(R.id.child_name).performClick();
		idle();
	}

	private FlowLayout layOut(FlowLayout layout, int width) {
		// Measuring at an exact width with an unspecified height lets the chips take as many rows
		// as they need; layout then places them in that width, so the test chooses the row width
		// itself.
		layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, width, layout.getMeasuredHeight());
		return layout;
	}

	@Test
	public void theRegionSelectorTakesAreasProvincesAndCitiesWithoutOverlap() {
		SearchNoticeActivity form = noticeForm(signIn("demo", "demo123"));
		SelectorRegionActivity regions = open(form, R.id.button_search_area, SelectorRegionActivity.class);
		View panel = regions.findViewById(R.id.selector_panel);
		// Worked case: 华东, then 南京市 inside 江苏省 which 华东 already covers, then 深圳市 and its own
		// province 广东省. The city picks add no codes, so four remain, 310000, 320000, 330000 and
		// 440000, shown as "上海市等4个".
		tap(panel, "华东");
		cities(regions, "江苏省");
		tap(panel, "南京市");
		cities(regions, "广东省");
		tap(panel, "深圳市");
		tap(panel, "广东省");
		idle();
		// the picked regions' chips share a row while it has room, and wrap when it has none
		FlowLayout chips = regions.findViewById(R.id.regsionsSelected);
		// At width 5000 the first and fourth chips share a top, so all four fit on one row.
		assertEquals(layOut(chips, 5000).getChildAt(0).getTop(), chips.getChildAt(3).getTop());
		// The widest chip's width leaves room for one chip per row, so each must start at or below
		// the bottom of the one before.
		int widest = 0;
		for (int i = 0; i < chips.getChildCount(); i++)
			widest = Math.max(widest, chips.getChildAt(i).getMeasuredWidth());
		layOut(chips, widest);
		for (int i = 1; i < chips.getChildCount(); i++)
			assertTrue(chips.getChildAt(i).getTop() >= chips.getChildAt(i - 1).getBottom());
		back(form, regions);
		assertEquals("上海市等4个", shown(form, R.id.search_area));
		search(form);
		// The codes are sent with a trailing comma.
		assertEquals("310000,320000,330000,440000,", lastCall(NOTICES).get("citystr"));

		regions = open(form, R.id.button_search_area, SelectorRegionActivity.class);
		regions.findViewById(R.id.emptySelection).performClick();
		// Emptying the selection, once confirmed, sends the form back to 全国.
		answerYes();
		back(form, regions);
		assertEquals("全国", shown(form, R.id.search_area));
	}

	private String date(DatePicker p) {
		// DatePicker months count from 0, hence +1; the result has the yyyy-MM-dd form of
		// LocalDate.toString so the two compare as strings.
		return String.format("%d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth());
	}

	@Test
	public void eachPeriodSetsItsRangeAndACustomOneIsSent() {
		SearchNoticeActivity form = noticeForm(signIn("demo", "demo123"));
		SelectorPeriodActivity period = open(form, R.id.button_search_period, SelectorPeriodActivity.class);
		DatePicker start = period.findViewById(R.id.dateStart), end = period.findViewById(R.id.dateEnd);
		LocalDate today = LocalDate.now();
		// A new period selector starts three months back.
		assertEquals(today.minusMonths(3).toString(), date(start));
		String[][] presets = {{"近7天", today.minusDays(7).toString()}, {"近1个月", today.minusMonths(1).toString()},
				{"近6个月", today.minusMonths(6).toString()}};
		for (String[] p : presets) {
			tap(root(period), p[0]);
			assertEquals(p[0], p[1], date(start));
			assertEquals(today.toString(), date(end));
			// Each preset sets the range from its start back to today and shows the mask; 自定义
			// hides it.
			assertTrue(period.findViewById(R.id.mask).isShown());
		}
		tap(root(period), "自定义");
		assertFalse(period.findViewById(R.id.mask).isShown());
		LocalDate from = today.minusDays(20), to = today.minusDays(10);
		// LocalDate months count from 1 and DatePicker's from 0.
		start.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		end.updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
		back(form, period);
		assertEquals("自定义", shown(form, R.id.search_period));
		assertEquals("[上海市污水处理厂提标改造变更公告, 广州市办公家具及电器采购中标结果公示, 沈阳市物业管理服务招标文件]", search(form));
		Map<String, String> sent = lastCall(NOTICES);
		// A custom range goes out as timezb 6 with both dates.
		assertEquals("6 " + from + " " + to, sent.get("timezb") + " " + sent.get("sjstart") + " " + sent.get("sjenddate"));

		// opened without a current period or range, it still takes a custom one
		SelectorPeriodActivity bare = Robolectric.buildActivity(SelectorPeriodActivity.class).setup().get();
		tap(root(bare), "自定义");
		bare.findViewById(R.id.buttonBack).performClick();
		assertTrue(bare.isFinishing());
		// Leaving by back still finishes it with today as search_period_to.
		assertEquals(today.toString(), shadowOf(bare).getResultIntent().getStringExtra("search_period_to"));
	}

	@Test
	public void allColumnsAndStagesAreSentAsEveryCodeOrNone() {
		MainActivity main = signIn("demo", "demo123");
		SearchNoticeActivity form = noticeForm(main);
		SelectorCheckBoxButtonsActivity columns = open(form, R.id.button_search_item, SelectorCheckBoxButtonsActivity.class);
		tap(root(columns), "中标结果");
		// After 中标结果, picking 所有 makes the form show 所有 and send all nine column codes.
		tap(root(columns), "所有");
		back(form, columns);
		assertEquals("所有", shown(form, R.id.search_item));
		search(form);
		assertEquals("bn,bn_mf,bn_yg,bn_bg,rn,bn_bs,bn_wtzb,bn_yzxj,bn_jjcg", lastCall(NOTICES).get("search_column"));

		tap(main.findViewById(R.id.homeIconButtonDock), "搜索项目");
		SearchProjectActivity projects = follow(main, SearchProjectActivity.class);
		SelectorCheckBoxButtonsActivity stages = open(projects, R.id.button_search_stage, SelectorCheckBoxButtonsActivity.class);
		tap(root(stages), "施工");
		// Tapping 施工 twice leaves no stage picked, which the form also shows as 所有.
		tap(root(stages), "施工");
		back(projects, stages);
		assertEquals("所有", shown(projects, R.id.search_stage));
		InfListProjectActivity result = open(projects, R.id.button_start_search, InfListProjectActivity.class);
		reloaded(list(result), "");
		Map<String, String> sent = lastCall(PROJECTS);
		// The project search sends its four type codes as infotype, and with no stage picked
		// advance is the literal string "null".
		assertEquals("pj_nj,pj_hs,pj_qc,yqzb", sent.get("infotype"));
		assertEquals("null", sent.get("advance"));
		assertEquals(20, rows(list(result)).getCount());
	}

	@Test
	public void aLongListLoadsItsSecondPageOfForty() {
		SearchNoticeActivity form = noticeForm(signIn("demo", "demo123"));
		SelectorPeriodActivity period = open(form, R.id.button_search_period, SelectorPeriodActivity.class);
		tap(root(period), "近6个月");
		back(form, period);
		SearchResultNoticeActivity result = open(form, R.id.button_start_search, SearchResultNoticeActivity.class);
		ListView list = list(result);
		String first = reloaded(list, "");
		// Six months of notices fill a first page of 40 rows.
		assertEquals(40, rows(list).getCount());
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The adapter's last position is the footer with the load-more text, visible while more
		// rows remain.
		View more = all.getView(all.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.findViewById(R.id.loadMoreTextFoot).performClick();
		reloaded(list, first);
		// After loading, the wrapped adapter holds the 6 rows of the second page and the request
		// carried page 2; at 40 rows a page that is 46 matches in all, and the footer is gone.
		assertEquals(6, rows(list).getCount());
		assertEquals("2", lastCall(NOTICES).get("page"));
		assertEquals(View.GONE, more.getVisibility());
	}
}

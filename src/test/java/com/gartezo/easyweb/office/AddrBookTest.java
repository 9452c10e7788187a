/*
 * Robolectric tests for the address book screen, run against the server set up by ServerTestBase.
 * Each test registers a contacts provider that returns one phone contact, opens AddrBookActivity,
 * and checks its two-group expandable list. The first group holds phone contacts; the second is
 * the online group, filled from the local cache when the cache has entries and from the server
 * otherwise. Helpers read the adapter data and the rows drawn on screen, read and seed the cache
 * through AddrBookService and BaseDao, wait for the service's background cache write, simulate a
 * pull-down drag, and follow a tap into UserInfoActivity to check its four text fields.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartezo.easyweb.office.adapter.AddrBookListAdapter;
import com.gartezo.easyweb.office.dao.bo.SysAddrBook;
import com.gartezo.easyweb.office.dao.impl.BaseDao;
import com.gartezo.easyweb.office.service.AddrBookService;
import com.gartezo.easyweb.office.ui.activitiy.AddrBookActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.UserInfoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AddrBookTest extends ServerTestBase {
	/**
	 * The names the server's book returns, in the order the online group and the cache are
	 * expected to keep.
	 */
	private static final List<String> SERVER_NAMES = List.of("王小明", "李丽", "赵强", "陈静");

	/** The phone's contacts, as the contacts provider answers the app's query. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Holds the last cursor handed out, so a test can check that the activity closed it.
		 */
		static MatrixCursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any other URI gets null.
			if (!uri.equals(Phone.CONTENT_URI)) {
				return null;
			}
			// A single contact, keyed by column name; a column missing from the map comes out as
			// null.
			Map<String, Object> row = Map.of("display_name", "孙悟空", "data1", "139 0000 0009", "photo_id", 0, "contact_id", 9);
			cursor = new MatrixCursor(projection);
			// Builds the row in the caller's projection order, so it fits whatever columns the
			// activity asks for. For example, {"display_name","data1"} gives {"孙悟空","139 0000
			// 0009"}.
			cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static AddrBookActivity openBook() {
		// The provider is registered under the contacts authority before the activity is built, so
		// the query made during setup reaches PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, Phone.CONTENT_URI.getAuthority());
		return Robolectric.buildActivity(AddrBookActivity.class).setup().get();
	}

	private static ExpandableListView list(AddrBookActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.listAddrBook);
	}

	private static AddrBookListAdapter adapter(AddrBookActivity activity) {
		return (AddrBookListAdapter) list(activity).getExpandableListAdapter();
	}

	private static List<String> names(List<SysAddrBook> books) {
		List<String> names = new ArrayList<>();
		books.forEach(b -> names.add(b.getUsername()));
		return names;
	}

	/** Rows the list shows on screen. */
	private static List<String> shownNames(ExpandableListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Group header rows have no childName view, so only contact rows are collected, and
			// only those currently laid out.
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.childName);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static List<SysAddrBook> cached() {
		return new AddrBookService(RuntimeEnvironment.getApplication()).getAllAddrBooks();
	}

	/** AddrBookService.updateAddrBooks rewrites the cache on a thread of its own. */
	private static void waitForCacheWrite() {
		// Waits until no live thread's class is nested in AddrBookService. Only threads whose
		// class is an inner or anonymous class of AddrBookService are recognised.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == AddrBookService.class));
	}

	private static void cache(String name, String phone, String email, String job) {
		// Only these four fields are set; every other field keeps its default.
		SysAddrBook book = new SysAddrBook();
		book.setUsername(name);
		book.setPhoneNumber(phone);
		book.setEmail(email);
		book.setJob(job);
		BaseDao dao = BaseDao.getInstance(RuntimeEnvironment.getApplication());
		dao.saveBO(book);
		dao.closeDatabase();
	}

	private static UserInfoActivity openedUserInfo(AddrBookActivity activity) {
		// Takes the intent started by the tap, checks that it targets UserInfoActivity, and builds
		// that activity with it, so the info screen shows the contact the intent carries.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
	}

	private static void assertShows(UserInfoActivity info, String... texts) {
		// texts must give name, phone, email and job in that order, matching ids.
		int[] ids = {R.id.userName, R.id.userPhone, R.id.userEmail, R.id.userJob};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) info.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void openingBookShowsPhoneContactsAndServerBookThenCachesIt() {
		// With a login and an empty cache, the online group is loaded from the server.
		loginAsZhangsan();
		AddrBookActivity activity = openBook();
		AddrBookListAdapter adapter = adapter(activity);
		// Waits for both groups, because the online group arrives asynchronously.
		waitFor(() -> adapter.getGroupCount() == 2);

		assertEquals("通讯录", adapter.getGroupData().get(0).get("group"));
		assertEquals("在线通讯录", adapter.getGroupData().get(1).get("group"));
		assertEquals(List.of("孙悟空"), names(adapter.getChildData().get(0)));
		assertEquals(SERVER_NAMES, names(adapter.getChildData().get(1)));
		// containsAll is used because only rows laid out on screen are checked, and further rows
		// may not be drawn.
		assertTrue(shownNames(list(activity)).containsAll(List.of("孙悟空", "王小明", "陈静")));
		// The activity must have closed the contacts cursor it queried.
		assertTrue(PhoneContacts.cursor.isClosed());

		// The cache is written on a separate thread, so it is read only after that thread has
		// ended.
		waitForCacheWrite();
		List<SysAddrBook> cached = cached();
		assertEquals(SERVER_NAMES, names(cached));
		// Index 1 is the second server entry; its fields show that phone, email, job and sex are
		// cached along with the name.
		SysAddrBook lili = cached.get(1);
		assertEquals("13800000002", lili.getPhoneNumber());
		assertEquals("lili@example.com", lili.getEmail());
		assertEquals("会计", lili.getJob());
		assertEquals("1", lili.getSex());
	}

	@Test
	public void cachedBookIsShownInsteadOfServerOneAndTapShowsContactDetails() {
		// There is no login here, so the online group comes from the cache alone.
		cache("缓存甲", "13900000001", "jia@example.com", "经理");
		AddrBookActivity activity = openBook();
		ExpandableListView list = list(activity);

		assertEquals(2, adapter(activity).getGroupCount());
		assertEquals(List.of("缓存甲"), names(adapter(activity).getChildData().get(1)));

		// Converts group 1, child 0 into its flat position, counting group headers and expanded
		// children above it. getChildAt needs that position relative to the first visible row.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		assertShows(openedUserInfo(activity), "缓存甲", "13900000001", "jia@example.com", "经理");
	}

	@Test
	public void pullToRefreshReplacesOnlineGroupAndCacheWithServerBook() {
		loginAsZhangsan();
		// The cache starts with one old entry, so a refresh must replace the group rather than add
		// to it.
		cache("旧联系人", "13900000002", null, null);
		AddrBookActivity activity = openBook();
		ExpandableListView list = list(activity);
		assertEquals(List.of("旧联系人"), names(adapter(activity).getChildData().get(1)));

		TextView tip = pullDown(list);
		// The tip switches to the loading text as soon as the drag is released, before the server
		// answers.
		assertEquals("正在加载…", tip.getText().toString());
		waitFor(() -> tip.getText().toString().equals("刷新成功"));

		assertEquals(2, adapter(activity).getGroupCount());
		assertEquals(SERVER_NAMES, names(adapter(activity).getChildData().get(1)));
		// The header's update time must start with today's date in yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		TextView time = (TextView) list.findViewById(R.id.textLastUpdateTime);
		assertTrue(time.getText().toString().startsWith("最后更新：" + today));
		waitForCacheWrite();
		assertEquals(SERVER_NAMES, names(cached()));
		// After a successful refresh, the tip returns to its idle pull text.
		waitFor(() -> tip.getText().toString().equals("下拉刷新"));
	}

	/** Drags a finger down the list far enough to release a refresh; returns the header's tip. */
	private static TextView pullDown(ExpandableListView list) {
		TextView tip = (TextView) list.findViewById(R.id.textTipRefresh);
		// The pull is three times the header height plus 30 px; for example, a 60 px header gives
		// 3*60 + 30 = 210 px.
		int pull = 3 * -((View) tip.getParent()).getPaddingTop() + 30; // the hidden header's top padding is minus its height
		long t = SystemClock.uptimeMillis();
		// Each row is {action, y}: a down at 0, a 20 px move, two moves to the full pull, and an
		// up there.
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20},
				{MotionEvent.ACTION_MOVE, pull}, {MotionEvent.ACTION_MOVE, pull}, {MotionEvent.ACTION_UP, pull}}) {
			// Every event uses x = 10, the same timestamp, and meta state 0.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
		}
		return tip;
	}

	@Test
	public void draggingDownInTheMiddleOfTheBookScrollsWithoutRefreshing() {
		// Thirty cached contacts make the list long enough to scroll; their numbers run from
		// 1390000100 to 13900001029.
		for (int i = 0; i < 30; i++) {
			cache("联系人" + i, "139000010" + i, null, null);
		}
		ExpandableListView list = list(openBook());
		list.setSelection(20);
		// Runs the pending layout, so setSelection takes effect before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A first visible position above 1 puts the list below its top, where a downward drag must
		// scroll instead of refreshing.
		assertTrue(list.getFirstVisiblePosition() > 1);
		// The tip keeping its idle text shows that no refresh started.
		assertEquals("下拉刷新", pullDown(list).getText().toString());
	}

	@Test
	public void searchSuggestsByPinyinInitialsAndOpensChosenContact() {
		loginAsZhangsan();
		AddrBookActivity activity = openBook();
		waitFor(() -> adapter(activity).getGroupCount() == 2);
		AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.searchTextView);
		ListAdapter suggestions = search.getAdapter();

		// The initials of the phone contact's name find that contact.
		search.setText("swk");
		waitFor(() -> suggestions.getCount() == 1);
		assertEquals("孙悟空", ((Map<?, ?>) suggestions.getItem(0)).get("text"));

		search.setText("zq");
		// Waits for the expected name as well as the count, because the suggestions update
		// asynchronously and the count alone could match the previous result.
		waitFor(() -> suggestions.getCount() == 1 && "赵强".equals(((Map<?, ?>) suggestions.getItem(0)).get("text")));
		// Builds the suggestion row directly, both to read its phone field and to hand it to the
		// click listener.
		View row = suggestions.getView(0, null, null);
		assertEquals("13800000003", ((TextView) row.findViewById(R.id.phoneNumber)).getText().toString());
		// Calls the listener with a null parent and position 0, as a tap on the first suggestion
		// would.
		search.getOnItemClickListener().onItemClick(null, row, 0, 0);
		assertShows(openedUserInfo(activity), "赵强", "13800000003", "zq@example.com", "项目经理");
	}
}

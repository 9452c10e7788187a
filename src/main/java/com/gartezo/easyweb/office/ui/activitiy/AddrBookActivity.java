/*
 * Shows the address book as a pull-to-refresh expandable list with a pinned group header. Initial
 * data comes from AddrBookService; a pull refresh fetches books from the server, and
 * refreshHandler swaps them into the adapter and hands them to the service to store. onScroll
 * drives the pinned header: indicatorGroup is an overlay holding one list_group view, rebound to
 * whichever group is at the top and pushed upward as the next group header arrives.
 * indicatorGroupHeight and indicatorGroupId are the state successive scroll calls share.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SimpleAdapter;

import com.gartezo.easyweb.office.adapter.AddrBookListAdapter;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.ListViewDataSet;
import com.gartezo.easyweb.office.dao.bo.SysAddrBook;
import com.gartezo.easyweb.office.service.AddrBookService;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.ui.widget.RefreshExpandableListView;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.List;
import java.util.Map;

public class AddrBookActivity extends Activity implements AbsListView.OnScrollListener {

	/** 分组标题布局 */
	private FrameLayout indicatorGroup;
	/** 分组标题布局的高度 */
	private int indicatorGroupHeight = 0;
	/** 当前所在分组index */
	private int indicatorGroupId = -1;
	/** 布局加载器 */
	private LayoutInflater inflater;

	private NavigatorBar navigatorBar;

	private ListViewDataSet dataSet;
	private ExpandableListView addressBookListView;
	private AddrBookListAdapter adapter;
	private SimpleAdapter listAdapter;
	private List<Map<String, Object>> userNameMapList;

	/** 搜索框 */
	private AutoCompleteTextView searchTextView;

	private AddrBookService addrBookService;

	/** 进度对话框 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addrbook);
		addrBookService = new AddrBookService(this);

		indicatorGroup = (FrameLayout) findViewById(R.id.indicaterGroup);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The group layout is inflated into the overlay once here; onScroll later rebinds this
		// same child view rather than creating new ones.
		inflater.inflate(R.layout.list_group, indicatorGroup, true);

		// 导航栏
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_address_book);
		navigatorBar.setTitle(getString(R.string.address_book));

		// 通讯录无操作按钮

		// 通讯录列表
		addressBookListView = (RefreshExpandableListView) findViewById(R.id.listAddrBook);
		dataSet = addrBookService.getAddrBookDataSet(this, addressBookListView);
		adapter = new AddrBookListAdapter(this, addressBookListView,
				dataSet.getGroups(), dataSet.getChilds());
		addressBookListView.setAdapter(adapter);
		addressBookListView.setSelection(1);
		addressBookListView.setGroupIndicator(null);
		addressBookListView.setOnScrollListener(this);
		addressBookListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Opens UserInfoActivity with the tapped entry passed as a Serializable
						// extra under addrBook; returning false leaves the click unconsumed.
						SysAddrBook book = (SysAddrBook) adapter.getChildObject(
								groupPosition, childPosition);
						Intent userInfoIntent = new Intent(AddrBookActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("addrBook", book);
						userInfoIntent.putExtras(bundle);
						startActivity(userInfoIntent);
						return false;
					}
				});
		// 设置刷新监听器
		((RefreshExpandableListView) addressBookListView)
				.setOnRefreshListener(new RefreshExpandableListView.OnRefreshListener() {
					@Override
					public void refreshing() {
						NetUtil.accessWithGet(AddrBookActivity.this,
								"http://oa.example/oa/Index_addrBook.do",
								refreshHandler);
					}
				});

		searchTextView = (AutoCompleteTextView) findViewById(R.id.searchTextView);
		addrBookService.loadWebAddrBooks(adapter, searchTextView, listAdapter,
				userNameMapList);
	}

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Response response = NetUtil.getResponse(msg);
			Object temp = response.getExtraData().get("books");
			List<SysAddrBook> list = addrBookService.parseWebAddrBooks(temp);
			if (list.size() > 0) {
				// Only with exactly two groups is the list swapped: the second child list is
				// removed and the new one appended, so with two child lists it lands back at index
				// 1; otherwise the adapter is just notified. The new list is then handed to the
				// service, and refreshComplete runs whether or not any books came back.
				if (adapter.getGroupData().size() == 2) {
					adapter.getChildData().remove(1);
					adapter.getChildData().add(list);
				}
				adapter.notifyDataSetChanged();
				addrBookService.updateAddrBooks(list);
			}
			((RefreshExpandableListView) addressBookListView).refreshComplete();
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		final ExpandableListView listView = (ExpandableListView) view;
		// 屏幕最顶端点在列表中的位置
		int nPos = listView.pointToPosition(0, 0);
		// pointToPosition(0, 0) finds the flat list item under the top-left corner; when no item
		// is there the scroll is ignored.
		if (nPos == AdapterView.INVALID_POSITION) {
			return;
		}
		// 获得顶端位置元素的packedPosition
		long posPacked = listView.getExpandableListPosition(nPos);
		// 分别得到group与child的分组及位置
		int childPos = ExpandableListView.getPackedPositionChild(posPacked);
		// The packed position holds a group and a child index: child -1 means the top item is a
		// group header itself, and group -1 means the item belongs to no group, which is skipped.
		int groupPos = ExpandableListView.getPackedPositionGroup(posPacked);
		// 不合法的groupPos，不处理
		if (groupPos == -1)
			return;
		// 顶端为分组本身，隐藏标题分组
		if (childPos == -1) {
			// 得到原列表中该分组的视图，由此得到分组标题布局的高度
			View groupView = listView.getChildAt(nPos
					- listView.getFirstVisiblePosition());
			// While a real group header sits at the top the overlay would duplicate it, so it is
			// hidden; the header's height is measured here and later sizes the overlay once a
			// child row reaches the top.
			indicatorGroupHeight = groupView.getHeight();
			// 隐藏不需要的指示分组
			indicatorGroup.setVisibility(View.GONE);
		}
		// 顶端为子项，重新显示标题分组
		else {
			indicatorGroup.getLayoutParams().height = indicatorGroupHeight;
			indicatorGroup.setVisibility(View.VISIBLE);
		}

		// Until a group header has been measured at the top the height stays 0, and the overlay is
		// left unbound.
		if (indicatorGroupHeight == 0) {
			return;
		}
		// 有变化
		if (groupPos != indicatorGroupId) {
			// 更新指示分组
			adapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
					indicatorGroup.getChildAt(0), null);
			// getGroupView above rebinds the overlay's existing child as its convert view, so the
			// overlay now shows group groupPos; storing the id avoids rebinding on every scroll.
			// Clicking the overlay collapses that group and hides the overlay.
			indicatorGroupId = groupPos;
			indicatorGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.collapseGroup(indicatorGroupId);
					indicatorGroup.setVisibility(View.GONE);
				}
			});
		}
		if (indicatorGroupId == -1)
			return;

		// 得到下一个分组头部的位置
		int showHeight = indicatorGroupHeight;
		// Checks the item just below the overlay's bottom edge. If it belongs to another group,
		// that header's top becomes showHeight: with a 40 px header and the next header at top 25,
		// topMargin is -(40 - 25) = -15, sliding the overlay 15 px up so it looks pushed out. If
		// the same group is there, showHeight stays 40 and the margin is 0.
		int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long endPosPacked = listView.getExpandableListPosition(nEndPos);
			int groupPosEnd = ExpandableListView
					.getPackedPositionGroup(endPosPacked);
			// 下一个新组已经进入视野
			if (groupPosEnd != indicatorGroupId) {
				View nextGroupView = listView.getChildAt(nEndPos
						- listView.getFirstVisiblePosition());
				showHeight = nextGroupView.getTop();
			}
			// 移动指示标题布局，使得看起来有推出效果
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) indicatorGroup
					.getLayoutParams();
			mlp.topMargin = -(indicatorGroupHeight - showHeight);
			indicatorGroup.setLayoutParams(mlp);
		}

	}

}

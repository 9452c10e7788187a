/*
 * Gathers contact entries for an expandable address-book list from three sources: the phone's
 * contacts through the ContentResolver, the SYS_ADDRBOOK table through BaseDao, and a JSON array
 * fetched over the network. loadWebAddrBooks checks the database first. When the table is empty it
 * fetches, parses and shows the entries, then saves them on a background thread through
 * updateAddrBooks, so later loads come from the database. Entries from the table or the network
 * get a default icon chosen by sex: "1" gives the girl icon, and anything else gives the boy icon.
 * Search suggestions are built from every group the list adapter holds.
 */
package com.gartezo.easyweb.office.service;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartezo.easyweb.office.adapter.AddrBookListAdapter;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.ListViewDataSet;
import com.gartezo.easyweb.office.dao.bo.SysAddrBook;
import com.gartezo.easyweb.office.dao.impl.BaseDao;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.UserInfoActivity;
import com.gartezo.easyweb.office.util.NetUtil;
import com.gartezo.easyweb.office.util.WordUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 通讯录服务类
 */
public class AddrBookService {
	
	public static final int DEFAULT_ICON_BOY = R.drawable.icon_boy;
	
	public static final int DEFAULT_ICON_GIRL = R.drawable.icon_girl;
	
	private Context context;
	
	/**
	 * Kept as a field so the anonymous network handler can dismiss the dialog that
	 * loadWebAddrBooks shows before the request.
	 */
	private ProgressDialog progressDialog;
	
	private BaseDao dao;
	
	public AddrBookService(Context context)
	{
		this.context = context;
		this.dao = BaseDao.getInstance(context);
	}
	
	/**
	 * The four index constants are positions in PHONE_PROJECTION, so reordering that array means
	 * changing them together.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;	//联系人名称
	
	private static final int PHONES_NUMBER_INDEX = 1;	//联系人电话
	
	private static final int PHONES_PHOTO_ID_INDEX = 2;		//联系人头像
	
	private static final int PHONES_CONTACT_ID_INDEX = 3;		//联系人ID
	
	/**
	 * "data1" is the number column of a Phone data row, and contact_id is used to build the
	 * contact URI for the photo lookup.
	 */
	public static final String[] PHONE_PROJECTION = new String[] {
        "display_name",
        "data1",
        "photo_id",
        "contact_id"
    }; 
	
	/**
	 * 功能: 初始化本地通讯录列表
	 * 
	 * @param context 上下文对象
	 */
	public List<SysAddrBook> getLocalAddrBooks(Context context)
	{
		List<SysAddrBook> users = new ArrayList<SysAddrBook>();
		ContentResolver resolver = context.getContentResolver();
		// With no selection and no sort order, every phone row is returned in the provider's
		// order, so a contact with two numbers yields two entries.
		Cursor phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
		if(phonesCursor != null)
		{
			while(phonesCursor.moveToNext())
			{
				String phoneNumber = phonesCursor.getString(PHONES_NUMBER_INDEX);
				// Rows without a number are skipped, so the list can be shorter than the cursor.
				if(TextUtils.isEmpty(phoneNumber)) continue;
				String userName = phonesCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				long contactid = phonesCursor.getLong(PHONES_CONTACT_ID_INDEX);
				long photoid = phonesCursor.getLong(PHONES_PHOTO_ID_INDEX);
				SysAddrBook user = new SysAddrBook();
				user.setUsername(userName);
				user.setPhoneNumber(phoneNumber);
				user.setPhotoId(photoid);
				
				// A photo_id above zero means the contact has a photo, which is read through its
				// contact URI; otherwise the boy icon is used.
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					Bitmap userPhoto = BitmapFactory.decodeStream(input);
					try {
						// Close errors are ignored because the bitmap has already been decoded.
						if (input != null) input.close();
					} catch (IOException e) {
					}
					user.setPhoto(userPhoto);
				} else {
					Bitmap userPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_boy);
					user.setPhoto(userPhoto);
				}
				users.add(user);
			}
			phonesCursor.close();
		}
		
	   return users;
	}
	
	/**
	 * 功能: 获取本地通讯录数据集
	 * 
	 * @param context 上下文对象
	 * @param addrBookView 通讯录列表
	 */
	public ListViewDataSet getAddrBookDataSet(Context context,ExpandableListView addrBookView)
	{
		// There is one group named by the address_book string and one child list at the same
		// index, so groups and childs stay aligned position for position.
		List<Map<String, String>> groups = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String,String>();
		map.put("group", context.getString(R.string.address_book));
		groups.add(map);
		List<List<SysAddrBook>> childs = new ArrayList<List<SysAddrBook>>();
		List<SysAddrBook> books = getLocalAddrBooks(context);
		childs.add(books);
		
		ListViewDataSet dataSet = new ListViewDataSet();
		dataSet.setGroups(groups);
		dataSet.setChilds(childs);
		return dataSet;
	}
	
	/**
	 * 功能: 删除所有联系人
	 * 
	 */
	public void removeAllAddrBooks()
	{
		String sql = "DELETE FROM SYS_ADDRBOOK ";
		SQLiteDatabase db = dao.getWritableDatabase();
		db.execSQL(sql);
		// The handle is closed right after the delete; updateAddrBooks calls this before saving,
		// so the saves must not rely on this handle.
		db.close();
	}
	
	/**
	 * 功能: 获取数据库中的联系人列表
	 * 
	 * @return 联系人列表
	 */
	public List<SysAddrBook> getAllAddrBooks()
	{
		String sql = "SELECT * FROM SYS_ADDRBOOK";
		List<SysAddrBook> books = dao.getList(sql, SysAddrBook.class);
		for(SysAddrBook book : books)
		{
			String sex = book.getSex();
			// A null or blank sex counts as "0", so for example a sex of "  " gets the boy icon.
			if(null == sex || sex.trim().length() == 0 ) sex = "0";
			Bitmap userPhoto = null;
			if(sex.equals("1")) userPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_girl);
			else userPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_boy);
			book.setPhoto(userPhoto);
		}
		return books;
	}
	
	/**
	 * 功能: 解析返回的网络数据集
	 * 
	 * @param temp 服务器返回的JSON对象
	 * @return 联系人集合
	 */
	public List<SysAddrBook> parseWebAddrBooks(Object temp)
	{
		List<SysAddrBook> list = new ArrayList<SysAddrBook>();
		try{
			if(temp != null)
			{
				// The value is parsed through its toString form. getString throws on a missing
				// key, and the catch sits outside the loop, so a bad element at index 3 returns
				// only elements 0 to 2.
				JSONArray arr = new JSONArray(temp.toString());
				int len = arr.length();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = arr.getJSONObject(i);
					String username = obj.getString("xm");
					String phone = obj.getString("lxdh");
					String sex = obj.getString("sex");
					// A blank sex defaults to "0" before it is stored, so saved rows never hold a
					// blank sex from this path.
					if(null == sex || sex.trim().length() == 0 ) sex = "0";
					String email = obj.getString("email");
					String job = obj.getString("zw");
					
					SysAddrBook book = new SysAddrBook();
					book.setUsername(username);
					book.setPhoneNumber(phone);
					book.setSex(sex);
					book.setEmail(email);
					book.setJob(job);
					Bitmap userPhoto = null;
					if(sex.equals("1")) userPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_girl);
					else userPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_boy);
					book.setPhoto(userPhoto);
					list.add(book);
				}
			}
		}catch(JSONException  e){};
		return list;
	}
	
	/**
	 * 功能: 获取web通讯录分组Map
	 */
	public Map<String, String> getWebGroupMap()
	{
		Map<String, String> webGroupMap = new HashMap<String,String>();
		webGroupMap.put("group", context.getString(R.string.address_book_online));
		return webGroupMap;
	}
	
	/**
	 * 功能: 加载网络通讯录列表
	 * 
	 * @param adaptor 通讯录列表适配器
	 * @param searchTextView 搜索框
	 * @param simpleAdapter 搜索框下拉适配器
	 * @param userNameMapList 下拉框数据集合
	 */
	public void loadWebAddrBooks(final AddrBookListAdapter adaptor,
			final AutoCompleteTextView searchTextView,
			SimpleAdapter simpleAdapter, List<Map<String, Object>> userNameMapList)
	{
		//从数据库中获取联系人
		List<SysAddrBook> webBooks = this.getAllAddrBooks();
		// Any row in the table skips the network completely. Each call that finds rows appends one
		// more web group to the adapter.
		if(webBooks.size() >0)
		{
			Map<String, String> webGroupMap = this.getWebGroupMap();

			adaptor.getGroupData().add(webGroupMap);
			adaptor.getChildData().add(webBooks);
			adaptor.notifyDataSetChanged();
			this.updateSearchSuggest(searchTextView, adaptor, simpleAdapter, userNameMapList);
		}
		else
		{
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.wait_load_web_addrbook));
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one, such as the UI thread, where the callback then runs.
			NetUtil.accessWithGet(context, "http://oa.example/oa/Index_addrBook.do", new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The dialog is dismissed before parsing, so it closes even when the response
					// holds no books.
					progressDialog.dismiss();
					Response response = NetUtil.getResponse(msg);
					// A missing "books" entry gives null, which the parser turns into an empty
					// list, so nothing is added or saved.
					Object temp = response.getExtraData().get("books");
					
					List<SysAddrBook> books = parseWebAddrBooks(temp);
					if(books.size() > 0)
					{
						Map<String, String> webGroupMap = getWebGroupMap();
						adaptor.getGroupData().add(webGroupMap);
						adaptor.getChildData().add(books);
						adaptor.notifyDataSetChanged();
						// Saving happens only after the entries are shown; the next
						// loadWebAddrBooks call then finds rows and skips the network.
						updateAddrBooks(books);
						updateSearchSuggest(searchTextView, adaptor, simpleAdapter, userNameMapList);
					}
				}
			 });
		 }
	}
	
	/**
	 * 功能: 从服务器获取通讯录数据
	 * 
	 * @param handler 回调函数
	 */
	public void refreshAddrBooks(Handler handler)
	{
		// Uses the same endpoint as loadWebAddrBooks but leaves parsing and saving to the caller's
		// handler.
		NetUtil.accessWithGet(context, "http://oa.example/oa/Index_addrBook.do", handler);
	}
	
	/**
	 * 功能: 更新通讯录
	 * 
	 * @param books 通讯录集合
	 */
	public void updateAddrBooks(final List<SysAddrBook> books)
	{
		// The thread deletes every row first, so the table ends holding exactly this list. The
		// timestamps are set on the same objects the adapter displays.
		new Thread(){
			public void run()
			{
	        	removeAllAddrBooks();
	        	for(SysAddrBook b : books)
	        	{
	        		b.setLastUpdateTime(new Date());
	        		dao.saveBO(b);
	        	}
	        	dao.closeDatabase();
			}
		}.start();
	}
	
	/**
	 * 作用: 配置通讯录搜索提醒
	 * 
	 * @param searchTextView 搜索框
	 * 
	 * @param adapter 适配器
	 * 
	 * @param simpleAdapter AutoCompleteTextView的适配器
	 * 
	 * @param userNameMapList 搜索提醒数据集合
	 */
	private void updateSearchSuggest(final AutoCompleteTextView searchTextView,
								final AddrBookListAdapter adapter,
								SimpleAdapter simpleAdapter,
								List<Map<String, Object>> userNameMapList)
	{
	   // Suggestions are built only when no adapter is passed in. The new list is assigned to the
	   // local parameter, so the caller's list reference is not changed.
	   if(simpleAdapter == null)
	   {
		   Map<String, String> keyMap = new HashMap<String, String>();
			userNameMapList = new ArrayList<Map<String, Object>>();
			// Walks every group, local and web. Entries are deduplicated by phone number with
			// spaces removed, and the first one seen wins, so "138 0000" and "1380000" give one
			// suggestion.
			List<List<SysAddrBook>> list = adapter.getChildData();
	        	int iLen = list.size();
	        	for(int i = 0 ; i < iLen ; i ++) {
	        		int kLen = list.get(i).size();
	        		for(int k = 0 ; k < kLen ; k ++) {
	        			SysAddrBook book = list.get(i).get(k);
	        			String key = book.getPhoneNumber().replace(" ", "");
	        			if(!keyMap.containsKey(key))
	        			{
	        				keyMap.put(key, key);
	        				Map<String, Object> map = new HashMap<String, Object>();
	        				// "tip" holds the result of WordUtil's getSimpleSpelling for the name,
	        				// shown beside the full name.
	        				String shortName = WordUtil.getInstance().getSimpleSpelling(book.getUsername());
	        				map.put("tip", shortName);
	        				map.put("text", book.getUsername());
	        				map.put("phoneNumber", book.getPhoneNumber());
	        				userNameMapList.add(map);
	        			}
	        			
	        		}
	        	}
	        	// The keys map in order to the views of addrbook_list_item: text to textUserName,
	        	// tip to tipUserName, and phoneNumber to phoneNumber.
	        	SimpleAdapter suggestAdapter = new SimpleAdapter(context, 
	        			userNameMapList,
	        			R.layout.addrbook_list_item, 
	        			new String[]{"text","tip","phoneNumber"}, 
	        			new int[]{R.id.textUserName,R.id.tipUserName,R.id.phoneNumber});
	        	
	        	searchTextView.setAdapter(suggestAdapter);
	        	
	        	//监听搜索提醒选择项状态改变
	        	searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        		
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int i, long l) {
						
					    // The chosen row is read back from its views rather than its position. Its
					    // space-free number is the key matched against all groups, and the first
					    // match is used.
					    TextView textPhoneNumber = (TextView)view.findViewById(R.id.phoneNumber);
		    	        String phoneNumber = textPhoneNumber.getText().toString().replace(" ", "");
		    	        
		    	        TextView textUserName = (TextView)view.findViewById(R.id.textUserName);
		    	        String fullName = textUserName.getText().toString();
		    	        String shortName = WordUtil.getInstance().getSimpleSpelling(fullName);
		    	        
		    	        List<List<SysAddrBook>> list = adapter.getChildData();
		    	        SysAddrBook addrBook = null;
		    	        boolean flag = false;
		    	        for(List<SysAddrBook> addrs : list)
		    	        {
		    	        	for(SysAddrBook addr : addrs)
		    	        	{
		    	        		String temp = addr.getPhoneNumber().replace(" ", "");
			    	        	if(temp.equals(phoneNumber)) {
			    	        		addrBook = addr; 
			    	        		flag = true;
			    	        		break;
			    	        	}
		    	        	}
		    	        	if(flag) break;
		    	        }
		    	        if(addrBook != null)
		    	        {
		    	        	// The box is set to the simple spelling, and the cursor moves to its
		    	        	// end so typing continues after it.
		    	        	searchTextView.setText(shortName);
		    	        	//改变光标位置
		    	        	searchTextView.setSelection(shortName.length());
		    	        	Intent intent = new Intent(context, UserInfoActivity.class);
		    	        	Bundle data = new Bundle();
		    	        	// putSerializable requires SysAddrBook to be Serializable;
		    	        	// UserInfoActivity reads it under "addrBook".
		    	        	data.putSerializable("addrBook", addrBook);
		    	        	intent.putExtras(data);
		    	        	context.startActivity(intent);
		    	        }
					}
		    	});
	   }
	}
}

/*
 * Shows the latest notices in a list and opens a detail screen for a tapped notice. onCreateView
 * sets up the list with its click handler and puts the view in a loading state. Each time the tab
 * becomes visible, setUserVisibleHint posts a request whose result goes to the shared handler
 * field. That handler parses the notices JSON and hands the Notice objects to NoticeListAdapter. A
 * failed response shows a fixed loading-error string rather than the server's message.
 */
package com.gartezo.easyweb.office.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartezo.easyweb.office.adapter.NoticeListAdapter;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.Notice;
import com.gartezo.easyweb.office.ui.activitiy.NoticeDetailActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.util.LogUtil;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskNoticeFragment extends Fragment {

    private ListView listViewNewNotice;
    private ProgressDialog progressDialog;
    /**
     * Replaced by a new adapter on every successful, non-empty load.
     */
    private NoticeListAdapter adapter;
    private ProgressBar progressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.fragment_task_notice, container, false);
        listViewNewNotice = (ListView) rootView.findViewById(R.id.listViewNewNotice);
        // The adapter's getItem must return the Notice at this position. The whole object goes to
        // NoticeDetailActivity as the "notice" extra, which compiles only because Notice is
        // Serializable or Parcelable.
        listViewNewNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notice notice = (Notice) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                intent.putExtra("notice", notice);
                startActivity(intent);
            }
        });
        
        progressBar = (ProgressBar) rootView.findViewById(R.id.processBarRefresh);
        // Loading state: the bar is visible and the list hidden until the handler runs.
        progressBar.setVisibility(View.VISIBLE);
        listViewNewNotice.setVisibility(View.GONE);
        
        return rootView;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        // A new request is sent on each becoming-visible call, so revisiting the tab reloads the
        // notices.
        if(isVisibleToUser){
            NetUtil.accessWithPost(getActivity(), "http://oa-server.example/oa/Index_getLastestNotice.do", null, handler);
            LogUtil.d("通知tab初始化完毕");
        }
    }
    
    /**
     * Created with the fragment, so this one handler serves every request made by this instance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can come after the fragment has detached. Toast and getString need the
            // activity, so the result is ignored then.
            if (getActivity() == null) return;
            progressBar.setVisibility(View.GONE);
            listViewNewNotice.setVisibility(View.VISIBLE);
            Response response = NetUtil.getResponse(msg);
            
            if (response.isSuccess()) {
                // extraData holds the notices array, which parseToNotice reads through its string
                // form.
                Object temp = response.getExtraData().get("notices");
                List<Notice> notices = parseToNotice(temp);
                if (notices.size() > 0) {
                    adapter = new NoticeListAdapter(getActivity(), notices);
                    listViewNewNotice.setAdapter(adapter);
                    listViewNewNotice.setVisibility(View.VISIBLE);
                } else {
                    // An empty result keeps the previous adapter and only shows a tip.
                    Toast.makeText(getActivity(), getString(R.string.tip_notice_is_empty), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Any failure shows the same fixed error text.
                Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private List<Notice> parseToNotice(Object json) {
        // All seven keys are required, and attachmentSize must be readable as a number. Any
        // JSONException ends the loop and returns the notices parsed so far; for example, a bad
        // second element yields one notice. A null input yields an empty list.
        List<Notice> list = new ArrayList<Notice>();
        try {
            if (json != null) {
                JSONArray arr = new JSONArray(json.toString());
                int len = arr.length();
                for (int i = 0 ; i < len; i ++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String id = obj.getString("id");
                    String title = obj.getString("title");
                    String content = obj.getString("content");
                    String userName = obj.getString("userName");
                    String publishDate = obj.getString("publishDate");
                    String department = obj.getString("department");
                    int attachmentSize = obj.getInt("attachmentSize");

                    Notice notice = new Notice();
                    notice.setId(id);
                    notice.setTitle(title);
                    notice.setContent(content);
                    notice.setUserName(userName);
                    notice.setPublishDate(publishDate);
                    notice.setDepartment(department);
                    notice.setAttachmentSize(attachmentSize);
                    list.add(notice);
                }
            }
        } catch (JSONException e) {
        }
        return list;
    }
}

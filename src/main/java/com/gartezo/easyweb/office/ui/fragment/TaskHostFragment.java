/*
 * Loads the tasks the current user hosts from the server each time this tab becomes visible, and
 * lists them by subject and name. onCreateView shows a progress bar in place of the list.
 * setUserVisibleHint then starts a POST through NetUtil, whose Handler swaps the bar for the list,
 * parses the tasks JSON into Task objects, flattens them into maps for a SimpleAdapter and
 * registers this fragment as the item listener. Tapping a row reads the actInstId bound into that
 * row and opens TaskImageActivity with it under the "id" extra.
 */
package com.gartezo.easyweb.office.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.Task;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.TaskImageActivity;
import com.gartezo.easyweb.office.util.LogUtil;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHostFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listViewTaskHost;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating against the container with attachToRoot false keeps the root element's layout
        // params; the fragment attaches the view itself.
        View rootView = inflater.inflate(R.layout.fragment_task_host, container, false);
        listViewTaskHost = (ListView) rootView.findViewById(R.id.listViewTaskHost);
        progressBar = (ProgressBar) rootView.findViewById(R.id.processBarRefresh);
        // Starts in the loading state: the bar is visible and the list stays hidden until a
        // response arrives.
        progressBar.setVisibility(View.VISIBLE);
        listViewTaskHost.setVisibility(View.GONE);
        
        return rootView;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        // This runs on every visibility change. Each time the tab becomes visible a new request is
        // sent, so returning to the tab refreshes the list.
        if(isVisibleToUser){             
            initHostTasks();   
            LogUtil.d("主办tab初始化完毕");
        } 
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the row's taskActInstId TextView, which the adapter fills from the
        // map's actInstId key.
        TextView textViewActInstId = (TextView) view.findViewById(R.id.taskActInstId);
        String actInstId = textViewActInstId.getText().toString();
        // Rows with an empty id open nothing.
        if (!TextUtils.isEmpty(actInstId)) {
            Intent intent = new Intent(getActivity(), TaskImageActivity.class);
            intent.putExtra("id", actInstId);
            startActivity(intent);
        }
    }
    
    //查询用户主办的任务信息
    private void initHostTasks(){
        
        // Passing null params sends no form fields; the anonymous Handler receives the result
        // message.
        NetUtil.accessWithPost(getActivity(), "http://oa-server.example/oa/Index_getUserHostTasks.do", null, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The reply can arrive after the fragment has left its activity. Toast and
                // getString need that activity, so the result is dropped in that case.
                if (getActivity() == null) return;
                // The bar is hidden and the list shown whatever the outcome, so an error never
                // leaves the spinner running.
                progressBar.setVisibility(View.GONE);
                listViewTaskHost.setVisibility(View.VISIBLE);
                Response response = NetUtil.getResponse(msg);
                
                //如果返回正确
                if (response.isSuccess()) {
                    // extraData holds the tasks array, which parseToList reads through its string
                    // form.
                    Object temp = response.getExtraData().get("tasks");
                    List<Task> tasks = parseToList(temp);
                    // An empty result leaves any previous adapter in place and only shows the
                    // empty-list tip.
                    if (tasks.size() > 0) {
                        List<Map<String, String>> taskMaps = transListToMap(tasks);
                        // The from keys and the to ids pair up by index: subject goes to
                        // taskSubject, name to taskName, and actInstId to taskActInstId.
                        SimpleAdapter adapter = new SimpleAdapter(getActivity(), taskMaps,
                                R.layout.task_host_item, new String[] { "subject", "name", "actInstId" },
                                new int[] { R.id.taskSubject, R.id.taskName, R.id.taskActInstId });
                        listViewTaskHost.setAdapter(adapter);
                        // The item listener is registered only once rows exist.
                        listViewTaskHost.setOnItemClickListener(TaskHostFragment.this);
                        
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tip_task_host_is_empty), Toast.LENGTH_SHORT).show();
                    }
                    
                } else {
                    // On failure, the server's own message is shown.
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //将结果解析成对象list
    private List<Task> parseToList(Object temp){
        // Every key is required. A missing key or a non-object element throws JSONException, which
        // ends the loop and returns the tasks parsed before it; for example, a bad third element
        // yields two tasks. A null input yields an empty list.
        List<Task> list = new ArrayList<Task>();
        try {
            if (temp != null) {
                JSONArray arr = new JSONArray(temp.toString());
                int len = arr.length();
                for (int i = 0; i < len; i ++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String processName = obj.getString("processName");
                    String subject = obj.getString("subject");
                    // The JSON key is the lowercase businesskey, while the setter is
                    // setBusinessKey.
                    String businesskey = obj.getString("businesskey");
                    String name = obj.getString("name");
                    String id = obj.getString("id");
                    String actInstId = obj.getString("actInstId");
                    Task task = new Task();
                    task.setProcessName(processName);
                    task.setSubject(subject);
                    task.setId(id);
                    task.setName(name);
                    task.setBusinessKey(businesskey);
                    task.setActInstId(actInstId);
                    list.add(task);
                }
            } 
        } catch (JSONException e) { 
        }
        
        return list;
    }
    
    private List<Map<String, String>> transListToMap(List<Task> list) {
        // Builds one map per task, in list order, holding only the three keys the row layout
        // binds.
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        for (Task t : list) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("subject", t.getSubject());
            map.put("name", t.getName());
            map.put("actInstId", t.getActInstId());
            maps.add(map);
        }
        return maps;
    }
}

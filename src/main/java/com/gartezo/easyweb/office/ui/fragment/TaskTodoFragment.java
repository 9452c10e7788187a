/*
 * Shows the user's to-do tasks as an expandable list, with groups built from the server's "group"
 * array and children from its "child" array of arrays. Each time the fragment becomes visible it
 * requests the tasks again, and a progress bar stands in for the list until the first response
 * arrives. Tapping a child posts the task's procDefId to ask for a handling page, then opens
 * TaskWebActivity with the task and that page. The tapped group and child positions are kept in
 * fields, so a result code of 1 from that activity removes that same child and refreshes the
 * adapter.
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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartezo.easyweb.office.adapter.TaskTodoListAdapter;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.Task;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.TaskWebActivity;
import com.gartezo.easyweb.office.util.DateUtil;
import com.gartezo.easyweb.office.util.LogUtil;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTodoFragment extends Fragment {
    private ExpandableListView listTaskTodo;
    private TaskTodoListAdapter adaptor;
    private ProgressDialog progressDialog;
    /**
     * Groups parsed from the response, and at the same index the list of that group's children;
     * both are handed to the adapter, and onActivityResult removes entries from taskChild.
     */
    List<Task> taskGroup;
    List<List<Task>> taskChild;

    private ProgressBar progressBar=null;

    /**
     * Positions of the most recently tapped child, written in onChildClick and read in
     * onActivityResult; tapping another child before a result returns overwrites them.
     */
    int group;
    int child;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_todo, container, false);
        //初始化进度条
        progressBar= (ProgressBar) rootView.findViewById(R.id.processBarRefresh);

        listTaskTodo = (ExpandableListView) rootView.findViewById(R.id.listTaskTodo);
        // A null indicator hides the default expand/collapse arrow on group rows.
        listTaskTodo.setGroupIndicator(null);
        //ListView事件监听器
        listTaskTodo.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Saved before the request starts so the result handler can still find which child
                // to remove after the handling page closes.
                group = groupPosition;
                child = childPosition;
                final Task task = (Task) adaptor.getChild(groupPosition, childPosition);
                // The positions are also stored on the Task itself, so they travel with the
                // serialized task to TaskWebActivity.
                task.setGroupPosition(groupPosition);
                task.setChildPosition(childPosition);

                //跳转至任务处理界面
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("procDefId", task.getProcDefId());

                //请求任务处理页面
                NetUtil.accessWithPost(getActivity(), "http://office.example/oa/Task_transferPage.do", parameter, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The response can arrive after the fragment has detached; getActivity()
                        // is then null, and the Toast and Intent below need a context, so the
                        // handler returns early.
                        if (getActivity() == null) return;
                        Response response = NetUtil.getResponse(msg);
                        if (!response.isSuccess()) {
                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Object pageValue = response.getExtraData().get("page");
                            // A JSON null would become the text "null" through String.valueOf, so
                            // it is mapped to an empty string, and the "in development" tip is
                            // shown instead of a page.
                            String page = JSONObject.NULL.equals(pageValue) ? "" : String.valueOf(pageValue);
                            if (TextUtils.isEmpty(page)) {
                                Toast.makeText(getActivity(), getString(R.string.tip_in_develop), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(getActivity(), TaskWebActivity.class);
                                Bundle data=new Bundle();
                                data.putSerializable("task",task);
                                data.putString("page", page);
                                intent.putExtras(data);
                                // Request code 0 is the value onActivityResult checks before
                                // removing the handled child.
                                startActivityForResult(intent,0);
                            }
                        }
                    }
                });
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        // The list stays hidden behind the progress bar until initTaskHandler swaps them on the
        // first response, whether it succeeds or fails.
        listTaskTodo.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        // Each change to visible sends a fresh request, so switching back to this tab reloads the
        // groups and children and rebuilds the adapter.
        if(isVisibleToUser) {
            //发送请求获取待办任务分组和任务子项
            NetUtil.accessWithPost(getActivity(), "http://office.example/oa/Index_getUserTasks.do", null, initTaskHandler);
            LogUtil.d("待办tab初始化完毕");
        }
    }

    /**
     * Swaps the progress bar for the list on every response, then parses both arrays and builds a
     * new adapter; on failure only the server message is shown.
     */
    Handler initTaskHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) return;
            progressBar.setVisibility(View.GONE);
            listTaskTodo.setVisibility(View.VISIBLE);

            Response response = NetUtil.getResponse(msg);
            if (response.isSuccess()) {
                //获取任务分组和任务信息
                Object dataGroup = response.getExtraData().get("group");
                Object dataChild = response.getExtraData().get("child");
                taskGroup = parseTask(dataGroup);
                taskChild = parseTaskList(dataChild);

                //实例化ExpandableListView的Adapter
                if (taskGroup.size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.tip_task_todo_is_empty), Toast.LENGTH_SHORT).show();
                } else {
                    adaptor = new TaskTodoListAdapter(getActivity(), listTaskTodo, taskGroup, taskChild);
                    listTaskTodo.setAdapter(adaptor);
                }
            } else {
                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the handling page's request code 0 together with result code 1 removes the child at
        // the saved positions; any other result leaves the list as it is.
        if(requestCode==0&&resultCode==1){
            taskChild.get(group).remove(child);
            adaptor.notifyDataSetChanged();
        }
    }

    /**
     * 将JSON解析为任务分组列表
     */
    private List<Task> parseTask(Object jsonObject) {
        // Every field read below is required: a missing key makes getString/getInt throw, which
        // ends the loop, and the tasks parsed before it are returned. For example, with three
        // objects where the second lacks "creator", only the first task is returned. Null input or
        // text that is not a JSON array gives an empty list.
        List<Task> list = new ArrayList<Task>();
        try {
            if (jsonObject != null) {
                // Going through toString accepts either a JSONArray object or its JSON text, which
                // parseTaskList passes in.
                JSONArray jsonArray = new JSONArray(jsonObject.toString());
                Task task;
                int len = jsonArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonTask = jsonArray.getJSONObject(i);
                        String processName = jsonTask.getString("processName");
                        String version = jsonTask.getString("version");
                        int taskCount = jsonTask.getInt("taskCount");
                        String defId = jsonTask.getString("procDefId");
                        String subject = jsonTask.getString("subject");
                        String name = jsonTask.getString("name");
                        String creator = jsonTask.getString("creator");
                        String createTime = jsonTask.getString("createTime");
                        String id = jsonTask.getString("id");
                        task = new Task();
                        task.setProcDefId(defId);
                        task.setProcessName(processName);
                        task.setVersion(version);
                        task.setTaskCount(taskCount);
                        task.setSubject(subject);
                        task.setName(name);
                        task.setCreator(creator);
                        task.setId(id);
                        // An empty createTime leaves the task's date unset instead of parsing it.
                        if (!TextUtils.isEmpty(createTime))
                            task.setCreateTime(DateUtil.parseDate(createTime, DateUtil.TYPE.DATE_TIME));
                        list.add(task);
                    }
                }
            }
        } catch (JSONException e) {

        }
        return list;
    }

    /**
     * Reads each element of the outer array as text (a nested array comes back as its JSON text)
     * and parses it with parseTask, so inner list i holds the children of group i. A JSON error in
     * the outer array stops the loop and returns the lists built so far; a null input gives an
     * empty list.
     */
    private List<List<Task>> parseTaskList(Object jsonObject) {
        List<List<Task>> list = new ArrayList<List<Task>>();
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = new JSONArray(jsonObject.toString());
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    String strTasks = jsonArray.getString(i);
                    List<Task> tempList = parseTask(strTasks);
                    list.add(tempList);
                }
            }
        } catch (JSONException e) {

        }
        return list;
    }
}

/*
 * A fragment that lists the activities the current user has joined and filters that list by title
 * as the user types into a search box owned by the host screen. initData posts the user id, and
 * when the status is 1 it rebuilds infoList from the response and binds it to the list view.
 * initView attaches a TextWatcher that, on each change, builds a new sublist of infoList whose
 * titles contain the typed text and binds a fresh adapter to it. infoList always holds the full
 * unfiltered result, and filtering never modifies it. The watcher is removed in onDestroyView
 * because the search box outlives this fragment's view.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.JoinHuodongAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.MyJoinHuodongInfo;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参加的活动显示内容
 */
public class MyJoinHuodong extends Fragment {

    ListView createdListView ;
    Context context;
    /**
     * The full result of the last successful load. Search results are built as separate lists, so
     * clearing the search restores every entry.
     */
    ArrayList<MyJoinHuodongInfo> infoList = new ArrayList<MyJoinHuodongInfo>();
    EditText searchTxt;
    TextWatcher searchWatcher;

    /**
     * Used when the system re-creates the fragment. context and searchTxt are then null until
     * onCreateView fills them from the host.
     */
    public MyJoinHuodong() {
    }

    public MyJoinHuodong(Context context, EditText search) {
        this.context = context;
        searchTxt = search;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment was built with the no-arg constructor, the host activity supplies both
        // the context and the search box, which must carry the id searchTxt.
        if (context == null) { // 系统重建时：用宿主界面和它的搜索框
            context = getActivity();
            searchTxt = (EditText) getActivity().findViewById(R.id.searchTxt);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(context).inflate(R.layout.created_huodong_fragment, container,false);
        createdListView = (ListView) view.findViewById(R.id.createdListView);
        // The request is asynchronous. Until it returns, infoList is empty and typing shows an
        // empty list.
        initData();
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search box belongs to the host activity. Without this removal, each re-created view
        // would add another watcher that keeps writing to an old list view.
        searchTxt.removeTextChangedListener(searchWatcher);
    }

    private void initView() {
        // The watcher is kept in a field so that onDestroyView can remove exactly this instance.
        searchTxt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String contents= s.toString();
                //按标题筛选，输入内容按字面匹配
                Pattern pattern = Pattern.compile(Pattern.quote(contents));
                ArrayList<MyJoinHuodongInfo> newInfo = new ArrayList<MyJoinHuodongInfo>();
                for(int i = 0; i <infoList.size(); i++) {
                    MyJoinHuodongInfo info =infoList.get(i);
                    Matcher matcher = pattern.matcher(info.getDactivitytitle());
                    if(matcher.find())
                        newInfo.add(info);
                }
                // A new adapter is created on every keystroke, which drops the previous filtered
                // list.
                JoinHuodongAdapter join_adapter = new JoinHuodongAdapter(context, newInfo);
                createdListView.setAdapter(join_adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData(){
        //请求参加的活动数据
        String url = "https://api.example:8090/huodong/actActivityinfo/actAttenList.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", MyApp.getInstance().getUserid());
        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                // A null response only shows a message and leaves the list as it was.
                if(data == null){
                    Toast.makeText(context,"没有数据返回！",3).show();
                }
                else
                {
                    String json = data.getJson();
                    if(json == null || "".equals(json)) {
                        Toast.makeText(context, "没有json数据！", 3).show();
                    }
                    else
                    {
                        try {
                            JSONObject obj = new JSONObject(json);
                            int status = obj.getInt("status");
                            if (status == 1)
                            {
                                //解析json数据
                                JSONArray jsArr = obj.getJSONArray("data");
                                // The list is cleared before refilling so that repeated loads do
                                // not duplicate entries.
                                infoList.clear();
                                // With an empty array no adapter is set, so the list view keeps
                                // whatever it showed before.
                                if(jsArr.length() >0)
                                {
                                    for (int i = 0; i < jsArr.length(); i++)
                                    {
                                        MyJoinHuodongInfo info = new MyJoinHuodongInfo();
                                        JSONObject jso = jsArr.getJSONObject(i);
                                        // Each getString throws JSONException when its key is
                                        // missing. That stops the loop, keeps the entries added so
                                        // far in infoList, and skips setting the adapter.
                                        info.setDactivitytitle(jso.getString("activitytitle"));
                                        info.setActivityheadpic(jso.getString("activityheadpic"));
                                        info.setActivitystart(jso.getString("activitystart"));
                                        info.setActivityend(jso.getString("activityend"));
                                        info.setActivityaddress(jso.getString("activityaddress"));
                                        infoList.add(info);
                                    }
                                    JoinHuodongAdapter join_adapter = new JoinHuodongAdapter(context, infoList);
                                    createdListView.setAdapter(join_adapter);
                                }
                            }
                            else
                            {
                                Toast.makeText(context, "请求参加活动数据失败！", 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}

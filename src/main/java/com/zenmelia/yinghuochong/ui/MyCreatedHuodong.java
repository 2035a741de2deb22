/*
 * Lists the activities the current user created and filters them as the user types into a search
 * box owned by the host screen. onCreateView makes sure a context and search box exist, inflates
 * the list, starts the request with initData and attaches a text watcher in initView;
 * onDestroyView detaches that same watcher. The server reply fills the shared info list and shows
 * it. Each text change builds a new filtered list from info and replaces the adapter, leaving info
 * itself unchanged.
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
import com.zenmelia.yinghuochong.adapter.CreatedHuodongAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.MyCreatedHuodongInfo;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCreatedHuodong extends Fragment {
    EditText editText;
    ListView listView;
    Context mContext;
    /**
     * The full result set from the server; filtering only reads it, and only a reply with status 1
     * replaces its contents.
     */
    ArrayList<MyCreatedHuodongInfo> info = new ArrayList<MyCreatedHuodongInfo>();
    /**
     * Kept so that onDestroyView can remove the exact watcher instance that initView added.
     */
    TextWatcher searchWatcher;

    /**
     * Used when the fragment is created without arguments; mContext and editText stay null until
     * onCreateView takes them from the host activity.
     */
    public MyCreatedHuodong() {
    }

    /**
     * Supplies the context and the search box directly; onCreateView then keeps them instead of
     * looking them up.
     */
    public MyCreatedHuodong(Context context, EditText searchTxt) {
        mContext = context;
        editText = searchTxt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContext == null) { // 系统重建时：用宿主界面和它的搜索框
            mContext = getActivity();
            editText = (EditText) getActivity().findViewById(R.id.searchTxt);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.created_huodong_fragment,container,false);
        listView = (ListView)view.findViewById(R.id.createdListView);
        // initData runs first, but its reply arrives asynchronously, so typing before it comes
        // filters an empty info and shows an empty list.
        initData();
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal, later typing would keep setting adapters on this destroyed view's
        // list.
        editText.removeTextChangedListener(searchWatcher);
    }

    private void initView() {
        editText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //先拿到内容
                String contents = s.toString();
                // LITERAL makes characters such as '.' or '*' match themselves, so this is a
                // case-sensitive substring test; empty text matches every title and shows the full
                // list again.
                Pattern pattern = Pattern.compile(contents, Pattern.LITERAL);
                //新的数据适配器对应这里
                ArrayList<MyCreatedHuodongInfo> newInfo = new ArrayList<MyCreatedHuodongInfo>();
                for (int i = 0; i < info.size(); i++) {
                    MyCreatedHuodongInfo huodongInfo = info.get(i);
                    Matcher matcher = pattern.matcher(huodongInfo.getDactivitytitle());
                    if (matcher.find()) {
                        //如果标题包含contents，则把这个item加入到新的数据适配器里
                        newInfo.add(huodongInfo);
                    }
                }
                //根据上面内容查找到新的数据适配器
                CreatedHuodongAdapter created_adapter = new CreatedHuodongAdapter(mContext,newInfo);
                listView.setAdapter(created_adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        String url = "https://server.example:8090/huodong/actActivityinfo/actUserList.json";
        HashMap<String,String> params = new HashMap<String,String>();
        // 参数userid
        params.put("userid", MyApp.getInstance().getUserid());

        RemoteDataHandler.asyncPost(url, params, mContext, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                // A null reply, empty json and a status other than 1 each show a toast and leave
                // the list as it was; a JSONException is only printed.
                if(data == null){
                    Toast.makeText(mContext,"没有数据返回！",3).show();
                }else{
                    String json = data.getJson();
                    if(json != null && !json.isEmpty()){
                        try {
                            JSONObject obj = new JSONObject(json);
                            // With org.json, a missing status, data or item field throws
                            // JSONException; if that happens partway through the loop, info keeps
                            // the items added so far and no new adapter is set.
                            if(obj.getInt("status") == 1 ){
                                JSONArray jsArr = obj.getJSONArray("data");
                                info.clear();
                                // An empty array clears info without setting a new adapter.
                                if (jsArr.length() > 0) {
                                    for (int i = 0; i < jsArr.length(); i++) {
                                        MyCreatedHuodongInfo huodongInfo = new MyCreatedHuodongInfo();
                                        JSONObject jso = jsArr.getJSONObject(i);
                                        // 活动标题
                                        huodongInfo.setDactivitytitle(jso.getString("activitytitle"));
                                        // 活动图片
                                        huodongInfo.setActivityheadpic(jso.getString("activityheadpic"));
                                        // 活动开始时间
                                        huodongInfo.setActivitystart(jso.getString("activitystart"));
                                        // 活动结束时间
                                        huodongInfo.setActivityend(jso.getString("activityend"));
                                        // 活动地址
                                        huodongInfo.setActivityaddress(jso.getString("activityaddress"));
                                        info.add(huodongInfo);
                                    }
                                    CreatedHuodongAdapter created_adapter = new CreatedHuodongAdapter(mContext,info);
                                    listView.setAdapter(created_adapter);
                                }
                            }else{
                                Toast.makeText(mContext,"请求创建活动数据失败！",3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext,"没有json数据！",3).show();
                    }
                }
            }
        });
    }
}

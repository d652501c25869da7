/*
 * Shows a pull-to-refresh list of yearly records, loaded by a background task and also replaceable
 * by events from elsewhere in the app. onAttach stores the context and registers with EventBus,
 * and onDestroy unregisters it. onCreateView builds the list and its adapter and submits
 * getQydTask both at once and on each pull-down. The task asks the host BaseActivity for the
 * loading indicator, sends a request built from stored identity values, then turns each returned
 * record into a map for QYDViewAdapter. onEventMainThread can replace the same listItems with a
 * list posted under the "updateQyd" tag, so whichever of the two arrives last is shown.
 */
package com.velvato.rightsandinterests.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.rightsandinterests.adapter.QYDViewAdapter;
import com.velvato.service.ServerManager;
import com.velvato.service.entity.Qyd;
import com.velvato.service.request.GetQydListRequest;
import com.velvato.service.response.GetQydListResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.MainEvent;
import com.velvato.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YanglaoProfFragment extends Fragment {
    /**
     * Only pull from the start is enabled, so onPullUpToRefresh never fires.
     */
    private PullToRefreshListView listView;
    private Context mContext;
    private QYDViewAdapter qydViewAdapter ;

    private TextView tv_none;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Registered here and removed in onDestroy, so events keep arriving after the view is
        // destroyed until the fragment itself is destroyed.
        EventBus.getDefault().register(this);
    }
    /**
     * The latest rows, written by both the task and the event handler; each write replaces the
     * list instead of adding to it.
     */
    ArrayList<HashMap<String, Object>> listItems= null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =   inflater.inflate(R.layout.quanyidan, container,false);
        tv_none = (TextView)view.findViewById(R.id.tv_none);
        listView = (PullToRefreshListView)view.findViewById(R.id.qydlist);
        qydViewAdapter = new QYDViewAdapter(mContext);
        listView.setAdapter(qydViewAdapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Submits unless the task is running and unfinished, so a pull during a load does
                // not start another request.
                if (!getQydTask.isRunning()|| getQydTask.isFinished()) {
                    TaskManager.getManager().submit(getQydTask);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // The first load runs every time the view is created, not only on the first attach.
        if (!getQydTask.isRunning()|| getQydTask.isFinished()) {
            TaskManager.getManager().submit(getQydTask);
        }
        return view;
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the adapter can be
     * updated directly.
     */
    public void onEventMainThread(MainEvent event) {
        if (event.tag.equals("updateQyd")) {
            // Unchecked cast: the event object must be an ArrayList of HashMaps, or a
            // ClassCastException is thrown here.
            listItems = (ArrayList<HashMap<String, Object>>) event.object;
            // A null or empty list leaves the adapter as it was and only shows the alert.
            if (listItems != null && listItems.size() > 0) {

                qydViewAdapter.setData(listItems);

            } else {
                ((BaseActivity) mContext).alertError("暂无数据");
            }
        }
    }

    Task getQydTask = new Task() {
        // Held on the task, so a later run that fails keeps the previous response and onSuccess
        // shows it again.
        private GetQydListResponse response;
        @Override
        protected void onBegin() {
            super.onBegin();

            try {
                ((BaseActivity) mContext).startLoading("加载中，请稍候...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int doBackground() throws Exception {
            try {
                //请求参数
                GetQydListRequest request = new GetQydListRequest();

                // The identity number, unit type code and person id are read from the "config"
                // store through ConfigUtil.
                String socialno = ConfigUtil.getString(mContext,
                        "config", "idcard");
                String unittypecode = ConfigUtil.getString(mContext.getApplicationContext(),
                        "config", "unittypecode");
                String personid = ConfigUtil.getString(mContext,
                        "config", "personid");

                request.setSocialno(socialno);
                // Fixed type "1" for every request from this screen.
                request.setType("1");
                request.setChannel(ConfigUtil.CHANNEL);
                // The current time is sent DES-encrypted, with ConfigUtil.mobileCode as the key.
                request.setTimestamp(AndroidDes.encryptDES(
                        StringUtil.getTime(), ConfigUtil.mobileCode));
                request.setUnittypecode(unittypecode);
                request.setPersionid(personid);
                response = ServerManager.getManager(
                        mContext).getQydList(request);

            } catch (Exception e) {
                // Errors are caught here and all UI work is posted to the main thread;
                // RESULT_SUCCESS is still returned, so onSuccess also runs after a failure.
                e.printStackTrace();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).stopLoading();
                    }
                });
                if (e instanceof OnlineException) {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ends the pull-to-refresh animation, which would otherwise stay
                            // visible after a failed pull.
                            listView.onRefreshComplete();
                            ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
                        }
                    });
                } else {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            ((BaseActivity) mContext).showErrorTip(e.getMessage());
                        }
                    });
                }
            }
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            // Also needed for the first load, which started without a pull; ending the refresh
            // state here keeps the list usable.
            listView.onRefreshComplete();
            //给列表赋值
            if (response != null) {
                // Each record becomes one map with the keys year, username, unitname and retire;
                // for example, three records give three maps, and zero records give an empty list
                // with tv_none hidden.
                List<Qyd> list = response.getData();
                int lens = list.size();
                ArrayList<HashMap<String, Object>> listItemsTemp = new ArrayList<>();
                for (int i = 0; i < lens; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("year", list.get(i).getYear());
                    map.put("username", list.get(i).getUsername());
                    map.put("unitname", list.get(i).getUnitname());
                    map.put("retire", list.get(i).getRetire());
                    listItemsTemp.add(map);
                }
                // The new list is built fully before it is assigned, so the adapter never sees a
                // partly filled list.
                listItems = listItemsTemp;
                qydViewAdapter.setData(listItems);
                tv_none.setVisibility(View.GONE);
            } else {
                ((BaseActivity) mContext).alertError("暂无数据");
                tv_none.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            listView.onRefreshComplete();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onAttach; without it EventBus would keep a reference to
        // this fragment.
        EventBus.getDefault().unregister(this);
    }
}

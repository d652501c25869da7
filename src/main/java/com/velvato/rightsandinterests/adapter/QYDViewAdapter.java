/*
 * Shows one row per year-and-status map and, when a row's detail text or the row itself is tapped,
 * fetches a PDF location and opens ViewQydInfo. getView fills the row views from the map at that
 * position and gives both click targets a new PdfUrlTask for that position. The task reads stored
 * identity values from the "config" settings, sends the row's year and retire values to the
 * server, and stores the reply in the shared map field. onSuccess then builds the Intent from that
 * field. Because the task casts mContext to BaseActivity, the adapter must be created with a
 * BaseActivity.
 */
package com.velvato.rightsandinterests.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.ViewQydInfo;
import com.velvato.service.ServerManager;
import com.velvato.service.request.GetPdfUrlRequest;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QYDViewAdapter extends BaseAdapter {

    /**
     * Holds the most recent server reply, written by whichever PdfUrlTask ran last and read in its
     * onSuccess, so all tasks of this adapter share it.
     */
    private Map<String, String> map;
    private Context mContext;
    private String url;
    private String filename;
    /**
     * Set again on every getView call, so it reflects the last row bound, not a particular row.
     */
    private String type;

    private LayoutInflater listContainer;

    /**
     * Every row needs non-null String values under "year" and "retire", because getView calls
     * equals on them; "username" and "unitname" must be non-null Strings for getContentFromBean.
     */
    private ArrayList<HashMap<String, Object>> listItems;

    public QYDViewAdapter(Context mContext) {
        this.mContext = mContext;
        this.listContainer = LayoutInflater.from(mContext);
        this.listItems = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Empties the list without notifyDataSetChanged, so the ListView only shows the change at the
     * next notify.
     */
    public void clear() {
        this.listItems.clear();
    }

    /**
     * Keeps the caller's list itself, so later clear and addAll calls change that list too.
     */
    public void setData(ArrayList<HashMap<String, Object>> list) {
        this.listItems = list;
        this.notifyDataSetChanged();
    }

    public void addAll(ArrayList<HashMap<String, Object>> list) {
        this.listItems.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An empty string becomes the placeholder "暂无数据"; a null argument throws NullPointerException
     * from equals.
     */
    private String getContentFromBean(String tmpStr) {
        return tmpStr.equals("") ? "暂无数据" : tmpStr;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;

        // A recycled row already carries its view set in the tag, so the views are looked up only
        // once per inflated row.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取item_quanyidan布局文件的视图
            convertView = listContainer.inflate(R.layout.item_quanyidan, null);

            listItemView.rl_assistant_location_one = (PercentRelativeLayout) convertView.findViewById(R.id.rl_assistant_location_one);
            listItemView.year = (TextView) convertView.findViewById(R.id.tv_qyd_year);
            listItemView.detail = (TextView) convertView.findViewById(R.id.tv_qyd_detail);
            listItemView.name = (TextView) convertView.findViewById(R.id.tv_qyd_name);
            listItemView.unitname = (TextView) convertView.findViewById(R.id.tv_qyd_unitname);
            listItemView.retire = (TextView) convertView.findViewById(R.id.tv_qyd_retire);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // For a year of "2019" the text reads "浏览2019年度权益单"; an empty year shows the placeholder
        // instead.
        if (!listItems.get(position).get("year").equals("")) {
            listItemView.year.setText("浏览" + listItems.get(position).get("year") + "年度权益单");
        } else {
            listItemView.year.setText("暂无数据");
        }
        listItemView.name.setText(getContentFromBean((String) listItems.get(position).get("username")));
        listItemView.unitname.setText(getContentFromBean((String) listItems.get(position).get("unitname")));
        // A "0" shows 在职 and any other value shows 退休; getContentFromBean returns these non-empty
        // literals unchanged.
        if (listItems.get(position).get("retire").equals("0")) {
            type = "0";
            listItemView.retire.setText(getContentFromBean("在职"));
        } else {
            type = "1";
            listItemView.retire.setText(getContentFromBean("退休"));
        }

        // Each tap creates a fresh task bound to the final position, so the submit check only
        // looks at that new instance.
        listItemView.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfUrlTask task = new PdfUrlTask(position);
                if (!task.isSubmited() || task.isFinished()) {
                    TaskManager.getManager().submit(task);
                }
            }
        });

        listItemView.rl_assistant_location_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfUrlTask task = new PdfUrlTask(position);
                if (!task.isSubmited() || task.isFinished()) {
                    TaskManager.getManager().submit(task);
                }
            }
        });
        return convertView;
    }

    public final class ListItemView { // 自定义控件集合
        public TextView year;
        public TextView detail;
        public TextView name;
        public TextView unitname;
        public TextView retire;
        public PercentRelativeLayout rl_assistant_location_one;
    }

    /**
     * Loads the PDF url for one list position on the TaskManager and opens the viewer screen.
     */
    public class PdfUrlTask extends Task {

        private int position;

        public PdfUrlTask(int position) {
            this.position = position;
        }

        @Override
        protected void onBegin() {
            super.onBegin();
            // If mContext is not a BaseActivity, the exception is printed and the task goes on
            // without a loading indicator.
            try {
                ((BaseActivity) mContext).startLoading("加载中，请稍候...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int doBackground() throws Exception {
            // The request uses a fixed type "1", the stored idcard, personid and unittypecode, and
            // the current row's retire and year, read from listItems when the task runs.
            try {
                String idcard = ConfigUtil.getString(mContext, "config",
                        "idcard");
                String personid = ConfigUtil.getString(mContext, "config",
                        "personid");
                String unittypecode = ConfigUtil.getString(mContext, "config",
                        "unittypecode");

                GetPdfUrlRequest request = new GetPdfUrlRequest();
                request.setSocialno(idcard);
                request.setType("1");
                request.setPersonid(personid);
                request.setRetire((String) listItems.get(position).get("retire"));
                request.setYear((String) listItems.get(position).get("year"));
                request.setTimestamp(ConfigUtil.getTime());
                request.setChannel(ConfigUtil.CHANNEL);
                request.setUnittypecode(unittypecode);

                map = ServerManager.getManager(mContext).getPdfUrl(request);
            } catch (final Exception e) {
                // Here the loading indicator is hidden and the error tip is shown through
                // runOnUiThread. An OnlineException shows its detail message; any other exception
                // shows getMessage.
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
                            ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
                        }
                    });
                } else {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((BaseActivity) mContext).showErrorTip(e.getMessage());
                        }
                    });
                }
                // RESULT_ERROR marks the failed fetch; map keeps its earlier value because the
                // assignment did not happen.
                return RESULT_ERROR;
            }
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            // A null reply gives empty url and filename; a reply without these keys gives null
            // extras.
            url = map != null ? map.get("url") : "";
            filename = map != null ? map.get("filename") : "";

            Intent intent = new Intent(mContext, ViewQydInfo.class);
            intent.putExtra("filename", filename);
            intent.putExtra("url", url);
            intent.putExtra("year", (String) listItems.get(position).get("year"));
            // The "type" extra is taken from the row's retire value, not from the type field.
            intent.putExtra("type", (String) listItems.get(position).get("retire"));
            mContext.startActivity(intent);
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            // OnlineException shows its detail message; other exceptions show getMessage.
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    }
}

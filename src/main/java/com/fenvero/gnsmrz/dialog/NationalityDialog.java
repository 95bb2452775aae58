/*
 * Shows a searchable list of nationality strings and reports the one the user taps. The caller
 * fills the public allItems and sets listener before showing the dialog, because onCreate hands
 * allItems to the adapter. The search button rebuilds filteredItems from allItems and points the
 * adapter at that list. A tap reads from whichever list the adapter holds at that moment.
 * Selecting an item does not close the dialog.
 */
package com.fenvero.gnsmrz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.gnsmrz.R;

import java.util.ArrayList;

/*
国籍选择对话框
 */
public final class NationalityDialog extends Dialog {

    //定义搜索项列表
    public ArrayList<String> allItems = new ArrayList<>();

    //定义筛选后的项列表
    private ArrayList<String> filteredItems = new ArrayList<>();

    /**
     * 搜索结果列表
     */
    private ListView resultList;

    /**
     * 搜索内容
     */
    private EditText searchInput;

    /**
     * 搜索按钮
     */
    private Button searchButton;

    /**
     * Created lazily in onCreate and then kept for the dialog's lifetime.
     */
    private NationalityAdapter adapter;
    private Context context;


    public NationalityDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_nationality);

        this.resultList = (ListView) this.findViewById(R.id.lv_search_result);
        this.searchInput = (EditText) this.findViewById(R.id.et_search);
        this.searchButton = (Button) this.findViewById(R.id.btn_search);

        // The guard keeps a single adapter attached even if onCreate runs again.
        if (this.adapter == null) {
            this.adapter = new NationalityAdapter(this.context);
            this.resultList.setAdapter(this.adapter);
        }

        // setItems keeps this list reference, so the adapter shows allItems itself. After any
        // search it switches to filteredItems.
        this.adapter.setItems(allItems);

        //搜索结果列表的点击事件
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, either all or filtered, so the
                // string matches the row that was tapped. A null listener throws a
                // NullPointerException here.
                String item = NationalityDialog.this.adapter.items.get(position);
                NationalityDialog.this.listener.onSelect(item);
            }
        });

        //搜索按钮点击事件
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = NationalityDialog.this.searchInput.getText().toString().trim();
                //清空筛选后的项
                NationalityDialog.this.filteredItems.clear();
                for (int i = 0; i < NationalityDialog.this.allItems.size(); i++) {
                    // Only the query is upper-cased; items are compared as stored. For example,
                    // "chi" becomes "CHI" and matches "CHINA" but not "China". An empty query
                    // matches every item, so the whole list comes back.
                    if (NationalityDialog.this.allItems.get(i).contains(query.toUpperCase())) {
                        NationalityDialog.this.filteredItems.add(NationalityDialog.this.allItems.get(i));
                    }
                }
                NationalityDialog.this.adapter.setItems(NationalityDialog.this.filteredItems);
            }
        });
    }

    /**
     * ListView列表项选择事件监听
     */
    public NationalityDialog.OnItemSelectListener listener;

    /**
     * 自定义适配器
     */
    static final class NationalityAdapter extends BaseAdapter {


        /**
         * Used only to get a LayoutInflater for the rows.
         */
        private Context context;
        /**
         * setItems may replace this with null; getCount then reports zero rows.
         */
        ArrayList<String> items = new ArrayList<>();


        /**
         * 构造函数
         */
        public NationalityAdapter(Context context) {
            this.context = context;
        }

        /**
         * 设置Item列表
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (this.items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because the items have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view is inflated only when none is offered. Its TextView is
            // cached in a ViewHolder stored as the view's tag, so a recycled row skips
            // findViewById.
            if (convertView == null) {
                // Inflating with a null parent means the root layout_* attributes of
                // item_nationality are not applied.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_nationality, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = this.items.get(position);
            holder.label.setText(item);

            return convertView;
        }

        public final static class ViewHolder {
            public TextView label;
        }

    }


    /**
     * 列表选择事件监听定义
     */
    public interface OnItemSelectListener {
        /**
         * Receives the exact string shown in the tapped row.
         */
        void onSelect(String item);
    }
}

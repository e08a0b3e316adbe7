package com.mellarix.wubiime.app.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;

/**
 * A settings screen made of one list of items. The subclass fills the adapter in its item hook,
 * which runs once from onCreate after the layout (and so the title bar) is set, and handles
 * clicks on the items in onItemClick.
 */
public abstract class BaseItemListActivity extends BaseActivity {

    /**
     * The list's adapter. itemAdapter is the same instance under the name some subclasses use.
     */
    protected ItemListAdapter adapter;
    protected ItemListAdapter itemAdapter;

    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_listact);

        listView = (ListView) findViewById(R.id.comm_list_view);
        adapter = new ItemListAdapter(context);
        itemAdapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Spacers and separators are not items and are ignored.
                Object item = adapter.getItem(position);
                if (item instanceof ItemListAdapter.BaseItem) {
                    ItemListAdapter.BaseItem baseItem = (ItemListAdapter.BaseItem) item;
                    BaseItemListActivity.this.onItemClick(parent, view, baseItem,
                            baseItem.itemId, id);
                }
            }
        });

        loadItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the adapter. Subclasses override this hook under one of its three names.
     */
    protected void loadItems() {
        setupItems();
    }

    protected void setupItems() {
        buildItems();
    }

    protected void buildItems() {
    }

    /**
     * @param position the itemId of the clicked item, not its row in the list
     */
    protected abstract void onItemClick(AdapterView<?> parent, View view,
            ItemListAdapter.BaseItem item, int position, long id);
}

/*
 * Lists the user's custom lists by name, with delete and edit icons on each row. Both icons carry
 * the row's itemOwnList as a tag. Delete removes the list through extra_own_lists and then has the
 * owning fragment refresh. Edit passes the fragment along to extra_own_lists.editListName.
 */
package com.talririx.imangadjiev.fortressofthemuslim.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragmentOwnLists;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemOwnList;
import com.talririx.imangadjiev.fortressofthemuslim.tools.extra_own_lists;

import java.util.List;

public class lists_adapter extends BaseAdapter {

    private Context ctx;
    private List<itemOwnList> objects;
    private menuFragmentOwnLists fragmentOwnLists;

    public lists_adapter(Context ctx, List<itemOwnList> objects, menuFragmentOwnLists fragmentOwnLists) {
        this.ctx = ctx;
        this.objects = objects;
        this.fragmentOwnLists = fragmentOwnLists;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public itemOwnList getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, while getItem returns the list object itself.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_own_list, null);
        }
        TextView tvName = view.findViewById(R.id.tvName);
        ImageView ivDelete = view.findViewById(R.id.ivDelete);
        ImageView ivEdit = view.findViewById(R.id.ivEdit);
        // The listeners read the item from the tag at click time, so a recycled row acts on the
        // item it currently shows.
        ivDelete.setTag(objects.get(position));
        ivEdit.setTag(objects.get(position));
        tvName.setText(objects.get(position).getName());
        ivDelete.setOnClickListener(v -> {
            itemOwnList ownList = (itemOwnList) v.getTag();
            new extra_own_lists().deleteList(ctx, ownList);
            // The refresh runs after the delete so the removed list disappears from the screen.
            fragmentOwnLists.refreshLists();
        });
        ivEdit.setOnClickListener(v -> {
            itemOwnList ownList = (itemOwnList) v.getTag();
            new extra_own_lists().editListName(ctx, ownList, fragmentOwnLists);
        });
        // The row view also carries its item as a tag.
        view.setTag(objects.get(position));
        return view;
    }
}

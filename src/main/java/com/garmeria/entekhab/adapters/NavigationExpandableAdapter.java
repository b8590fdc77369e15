/*
 * Feeds an expandable navigation list from a map of group keys to category lists. A key whose list
 * is empty is drawn as a plain MenuItem entry. A key with categories is drawn as an expandable
 * ServiceModel header whose children are those categories. Groups are addressed by their index in
 * the map's key order. Every clickable view carries an id (menu item id or category rid) and a
 * NavigationItemListener.
 */
package com.garmeria.entekhab.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.listeners.NavigationItemListener;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;

import java.util.List;
import java.util.Map;

public class NavigationExpandableAdapter implements ExpandableListAdapter {

    /**
     * Keys are MenuItem or ServiceModel objects; the emptiness of each list, not the key's class,
     * decides how a group is drawn.
     */
    private Map<Object, List<CategoryModel>> groups;

    public NavigationExpandableAdapter(Map<Object, List<CategoryModel>> groups){

        this.groups = groups;

    }

    /**
     * Observers are ignored, so changes to the map are not reported to the list view.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {}

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}

    @Override
    public int getGroupCount() {

        return this.groups.keySet().size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // keySet().toArray() is rebuilt on every lookup, and index groupPosition relies on the
        // iteration order staying the same.
        return this.groups.get(this.groups.keySet().toArray()[groupPosition]).size();

    }

    @Override
    public Object getGroup(int position) {

        // Uses the same key-order lookup as getChildrenCount, so group and child positions refer
        // to the same key.
        return this.groups.keySet().toArray()[position];

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return this.groups.get(this.groups.keySet().toArray()[groupPosition]).get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Different pairs can share an id, for example (0, 2) and (1, 1) both give 30;
        // hasStableIds returns false.
        return (groupPosition + childPosition) * 10;

    }

    @Override
    public boolean hasStableIds() {

        return false;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // convertView is not reused for groups, and a new view is inflated on each call, because
        // the two group kinds use different layouts.
        View groupView;
        Object group = this.getGroup(groupPosition);

        // An empty list means the key is cast to MenuItem; any other key with an empty list throws
        // ClassCastException.
        if (this.groups.get(group).isEmpty()) {

            MenuItem item = (MenuItem) group;
            groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_main_item, parent, false);
            TextView title = groupView.findViewById(R.id.navigation_main_title);
            title.setText(item.getTitle());
            ImageView icon = groupView.findViewById(R.id.navigation_main_icon);
            icon.setImageDrawable(item.getIcon());
            groupView.setId(item.getItemId());
            groupView.setOnClickListener(new NavigationItemListener());

        } else {

            ServiceModel service = (ServiceModel) group;
            groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_group_item, parent, false);
            TextView title = groupView.findViewById(R.id.navigation_group_title);
            ImageView indicator = groupView.findViewById(R.id.navigation_group_indicator);
            title.setText(service.getTitle());
            // The indicator follows the expanded state passed in by the list view on each call.
            indicator.setImageResource(isExpanded ? R.drawable.ic_indicator_up : R.drawable.ic_indicator_down);

        }

        return groupView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        CategoryModel child = (CategoryModel) this.getChild(groupPosition, childPosition);

        // A category list may hold null entries, and those yield no view.
        if (child != null) {

            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_child_item, parent, false);

            TextView title = convertView.findViewById(R.id.navigation_child_title);
            title.setText(child.getTitle());
            // The category's rid becomes the view id, so the click listener receives the clicked
            // category through that id.
            convertView.setId(child.getRid());
            convertView.setOnClickListener(new NavigationItemListener());
            return convertView;

        }

        return null;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;

    }

    @Override
    public boolean areAllItemsEnabled() {

        return true;

    }

    /**
     * Always reports content, even when the map has no keys.
     */
    @Override
    public boolean isEmpty() {

        return false;

    }

    @Override
    public void onGroupExpanded(int groupPosition) {}

    @Override
    public void onGroupCollapsed(int groupPosition) {}

    /**
     * Both combined ids are 0 for every item.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {

        return 0;

    }

    @Override
    public long getCombinedGroupId(long groupId) {

        return 0;

    }

}

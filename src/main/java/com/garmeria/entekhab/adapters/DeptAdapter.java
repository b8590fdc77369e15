/*
 * Feeds DeptResponse items to a spinner-style AdapterView, one text row per item showing the
 * item's title.
 */
package com.garmeria.entekhab.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmeria.entekhab.API.DeptResponse;

import java.util.List;

/**
 * Spinner rows for the departments; an item's id is the department's record id.
 */
public class DeptAdapter extends BaseAdapter {

    /**
     * The caller's list is kept, not copied, so a null list makes getCount throw.
     */
    private List<DeptResponse> deptList;

    public DeptAdapter(List<DeptResponse> deptList) {
        this.deptList = deptList;
    }

    @Override
    public int getCount() {
        return deptList.size();
    }

    @Override
    public DeptResponse getItem(int position) {
        return deptList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return deptList.get(position).getRid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a new row is inflated from the platform
        // dropdown layout. That layout's root is a TextView, which the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }
}

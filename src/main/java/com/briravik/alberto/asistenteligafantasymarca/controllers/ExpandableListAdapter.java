/*
 * Feeds an ExpandableListView from a list of headers and a map from each header to its rows. Every
 * group or child lookup first takes the header at the given position, then looks that header up in
 * the map, so each header in the list must also be a map key. Both kinds of view are built by the
 * one helper row, which reuses a recycled TextView or inflates a platform layout and only sets its
 * text. Ids are plain positions, so the adapter reports them as unstable.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the market's expandable list. Each header is a group, and its rows are the list kept
 * under that same header object. A group's id is its position, which the market's group click
 * listener reads.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context _context;
    private final List<Spanned> _listDataHeader;
    /**
     * Rows are found by the header object itself, so the map must be keyed with the same objects
     * that fill _listDataHeader.
     */
    private final HashMap<Spanned, List<Spanned>> _listDataChild;

    public ExpandableListAdapter(Context context, List<Spanned> listDataHeader, HashMap<Spanned, List<Spanned>> listDataChild) {
        _context = context;
        _listDataHeader = listDataHeader;
        _listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map makes get return null, and size() then throws a
        // NullPointerException.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Spanned getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public Spanned getChild(int groupPosition, int childPosition) {
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, so the first child of every group has id
        // 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow positions and change whenever the lists change, so the list must not rely on
        // them across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(int layout, Spanned text, View convertView, ViewGroup parent) {
        // The cast holds because the root of both platform layouts is a TextView; a recycled view
        // keeps its layout and only gets new text.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(_context).inflate(layout, parent, false));
        row.setText(text);
        return row;
    }
}

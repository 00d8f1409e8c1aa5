package com.ralnotro.embroiderydesigns.talaffuzapp.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views each take one whole row above the items and scroll with them.
 * A header row fills numColumns cells: the first holds the header, stretched over the row, and
 * the rest are empty cells of its height. getItemAtPosition keeps these grid positions, header
 * cells first, while item clicks report the position among the adapter's own items.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> headers = new ArrayList<>();
    private int columns;
    private ListAdapter itemAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Called from GridView's constructor for the XML value, before the fields above are set.
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    int columnCount() {
        return Math.max(columns, 1);
    }

    int headerCells() {
        return headers.size() * columnCount();
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (itemAdapter != null) {
            setAdapter(itemAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemAdapter = adapter;
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter());
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - headerCells(), id);
            }
        });
    }

    /**
     * Holds a header and takes the grid's whole inner width, not one column's.
     */
    private class FullWidthCell extends FrameLayout {
        FullWidthCell(View header) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            addView(header);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header, as tall as it, so the next row starts below the header.
     */
    private class EmptyCell extends View {
        final View headerCell;

        EmptyCell(View headerCell) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            this.headerCell = headerCell;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerCell.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        final List<View> headerCells = new ArrayList<>();

        HeaderAdapter() {
            for (View header : headers) {
                headerCells.add(new FullWidthCell(header));
            }
        }

        @Override
        public int getCount() {
            return headerCells() + itemAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : itemAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : itemAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && itemAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return itemAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : itemAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return itemAdapter.getView(position - headerCells(), convertView, parent);
            }
            View headerCell = headerCells.get(position / columnCount());
            return position % columnCount() == 0 ? headerCell : new EmptyCell(headerCell);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            itemAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            itemAdapter.unregisterDataSetObserver(observer);
        }
    }
}

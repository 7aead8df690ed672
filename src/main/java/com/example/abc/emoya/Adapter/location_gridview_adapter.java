/*
 * Fills a GridView with one cell per entry in a caller-supplied list, each cell showing that
 * entry's text. Cells are inflated once and then recycled, with a ViewHolder kept in each view's
 * tag so the TextView is not looked up again.
 */
package com.example.abc.emoya.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.abc.emoya.R;

import java.util.ArrayList;

public class location_gridview_adapter extends BaseAdapter {
  private   ArrayList locations;
    private Context mContext;
    GridView gridView;

    LayoutInflater inflater;

     public  location_gridview_adapter(Context c,ArrayList locations,GridView gv){
        this.locations = locations;
        mContext = c;

        this.gridView = gv;
    }

    @Override
    public int getCount() {
     return locations.size();
    }

    @Override
    public String getItem(int position) {
     // Elements must be Strings here, or the cast throws ClassCastException.
     return (String) locations.get(position);
    }

    @Override
    public long getItemId(int position) {
     return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        inflater=(LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();

            // Passing the grid as parent with attachToRoot false lets the layout's params resolve
            // against the grid while leaving the grid to add the cell itself.
            convertView=inflater.inflate(R.layout.custem_location_gridview, gridView,false);
            viewHolder.textView=convertView.findViewById(R.id.grid_text);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();

        }

        // Runs on every call because a recycled cell still shows its previous entry's text.
        viewHolder.textView.setText(locations.get(position).toString());

        return convertView;

    }
 public static class ViewHolder{

     public TextView textView;
 }
}

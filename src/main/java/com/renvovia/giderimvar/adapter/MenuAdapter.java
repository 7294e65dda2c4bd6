/*
 * Draws the entries of the left menu and highlights the entry whose position matches the selected
 * index, using a "_hover" icon and a dark background. Entries come from ArrayAdapter's own
 * storage, filled in by the caller. A ViewHolder keeps each row's views so recycled rows are only
 * rebound.
 */
package com.renvovia.giderimvar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.model.FMenu;

public class MenuAdapter extends ArrayAdapter<FMenu>
{
    Activity context;
    /**
     * This field starts at 0, so the first entry is highlighted until setSelectedItem is called.
     */
    int selected;
    public Listener listener;
    LayoutInflater inflater;

    public interface Listener {
        void onMessage(String message);
    }

    /**
     * Only the index is stored. The rows keep their old look until the caller asks the adapter to
     * redraw.
     */
    public void setSelectedItem(int position) {
        selected =position;
    }

    public MenuAdapter(Activity context)
    {
        // The resource id 0 is never used to inflate, because getView inflates its own layout.
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder mViewHolder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.listview_left_menu, null);
            mViewHolder = new ViewHolder();
            mViewHolder.title = (TextView)convertView.findViewById(R.id.title);
            mViewHolder.icon = (ImageButton)convertView.findViewById(R.id.icon);
            mViewHolder.menu = (LinearLayout)convertView.findViewById(R.id.menu);
            convertView.setTag(mViewHolder);
        }else{
            // Get the ViewHolder out from the convertView
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        FMenu item = getItem(position);
        mViewHolder.title.setText(item.title);
        // The drawable is found by name. When the entry is selected, "_hover" is added, so the
        // icon "home" becomes "home_hover". The lookup gives 0 if that drawable does not exist.
        int id = convertView.getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + item.icon, null, null);
        if(selected==position){
            id = convertView.getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + item.icon+"_hover", null, null);
            mViewHolder.menu.setBackgroundColor(context.getResources().getColor(R.color.appblack));
        }else{
            mViewHolder.menu.setBackgroundColor(context.getResources().getColor(R.color.appblue));
        }
        mViewHolder.icon.setImageResource(id);


        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout menu;
    }
}

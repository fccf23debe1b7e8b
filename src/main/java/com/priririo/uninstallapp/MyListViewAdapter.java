/*
 * Shows a list of UserApp objects as rows, each with an icon, title, version line, empty size text
 * and a check box. The check state lives in each UserApp, not in the row views, so every bind sets
 * the box from the model and the box's click listener writes changes back. notifyDataChanged
 * replaces the whole list and asks the list view to redraw.
 */
package com.priririo.uninstallapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priririo.uninstallapp.models.UserApp;

import java.util.List;

public class MyListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This field is public and replaced wholesale by notifyDataChanged; getCount, getItem and
     * getView always read whichever list is current.
     */
    public List<UserApp> data;
    private PackageManager pm;

    public MyListViewAdapter(Context context, List<UserApp> data) {
        this.context = context;
        this.data = data;
        this.pm = this.context.getPackageManager();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not the UserApp id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list gives no recycled view. A recycled row still shows
        // the previous app, so every field below is rebound on each call.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_app_item, null);
        }

        ImageView icon = convertView.findViewById(R.id.app_icon);
        TextView title = convertView.findViewById(R.id.app_title);
        TextView version = convertView.findViewById(R.id.app_version);
        TextView size = convertView.findViewById(R.id.app_size);
        final CheckBox box = convertView.findViewById(R.id.app_checkbox);

        final UserApp userApp = data.get(position);

        icon.setImageDrawable(userApp.getIcon());
        icon.setTag(userApp.getPackageName());

        title.setText(userApp.getTitle());
        // setChecked does not fire an OnClickListener, so restoring the box from the model does
        // not write back into the model.
        box.setChecked(userApp.getChecked());
        version.setText("Version " + userApp.getVersion());

        size.setText("");

        box.setTag(userApp.getId());

        // A new listener is set on every bind and replaces the old one. It captures this
        // position's UserApp, so a recycled row never updates the app it showed before.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox box = (CheckBox) view;
                userApp.setChecked(box.isChecked());
            }
        });

        return convertView;
    }

    public void notifyDataChanged(List<UserApp> data) {
        // The list is swapped before notifying so the redraw reads the new data.
        this.data = data;
        notifyDataSetChanged();
    }
}

/*
 * Binds a list of AppInfo entries to rows inflated from list_appstore_exit, showing each entry's
 * name and an icon that Glide fetches from its link. The constructor keeps the caller's list,
 * getCount reads its size, and getView recycles rows through a holder stored in each row's tag, so
 * child views are looked up only once per inflated row.
 */
package quavelio.mirror.Studio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import quavelio.mirror.Studio.R;
import quavelio.mirror.Studio.parser.AppInfo;

public class AppListAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so a recycled row skips findViewById; getView stores it with
     * setTag and reads it back with getTag.
     */
    static class AppListHolder {
        ImageView icon;
        TextView  install;
        TextView  title;
    }
    private static LayoutInflater inflater = null;
    ArrayList<AppInfo>   items    = new ArrayList<>();
    int                  screenWidth;
    private Activity     activity;

    public AppListAdapter(Activity activity, ArrayList<AppInfo> appsInfoList) {
        this.activity = activity;
        // The caller's list is kept by reference, not copied, so later edits to it change what
        // getCount returns; nothing here calls notifyDataSetChanged.
        this.items = appsInfoList;
        this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the position, not the AppInfo; code that needs the entry must use
     * items.get(position).
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;

        AppListHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore_exit, parent, false);
            holder = new AppListHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imglogo);
            holder.title = (TextView) convertView.findViewById(R.id.txtname);
            holder.install = (TextView) convertView.findViewById(R.id.txtInstall);
            holder.install.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.blink));
            convertView.setTag(holder);
        } else {
            holder = (AppListHolder) convertView.getTag();
        }
        // Name and icon are set again on every call because a recycled row still shows the data of
        // the entry it last displayed.
        holder.title.setText(this.items.get(position).getName());

        Glide.with(this.activity).load(this.items.get(position).getIconLink()).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.icon);
        System.gc();


        return convertView;
    }
}

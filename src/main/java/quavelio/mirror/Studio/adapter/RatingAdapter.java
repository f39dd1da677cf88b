/*
 * Lists AppInfo entries in rows from list_appstore_exit2, each with a name, a Glide-loaded icon
 * and a made-up rating shown both as text and as a matching star image. Rows are recycled through
 * a holder stored in the tag. getView draws a fresh random rating each time it binds a row, so a
 * row that scrolls away and comes back can show a different value.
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
import java.util.Locale;
import java.util.Random;

import quavelio.mirror.Studio.R;
import quavelio.mirror.Studio.parser.AppInfo;

public class RatingAdapter extends BaseAdapter
{
  /**
   * After construction this holds the caller's list by reference.
   */
  private ArrayList<AppInfo> items = new ArrayList<>();
  private Activity activity;

  public RatingAdapter(Activity activity, ArrayList<AppInfo> items)
  {
    this.activity = activity;
    this.items = items;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int position)
  {
    return position;
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    RatingHolder viewHolder;
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore_exit2, parent, false);
      viewHolder = new RatingHolder();

      viewHolder.icon = (ImageView)convertView.findViewById(R.id.imglogo);
      viewHolder.star = (ImageView)convertView.findViewById(R.id.ivStar);
      viewHolder.name = (TextView)convertView.findViewById(R.id.txtname);
      viewHolder.rating = (TextView)convertView.findViewById(R.id.txtRating);
      viewHolder.install = (TextView)convertView.findViewById(R.id.txtInstall);
        viewHolder.install.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.blink));
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (RatingHolder)convertView.getTag();
    }

    // Name and icon are rebound on every call because a recycled row still holds the previous
    // entry.
    viewHolder.name.setText(this.items.get(position).getName());

    Glide.with(this.activity).load(this.items.get(position).getIconLink()).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(viewHolder.icon);

    // Random rating between 4.3 and 4.9; 4.9 shows as 4.8, the highest star image
    double randomValue = 4.3D + new Random().nextDouble() * (4.9D - 4.3D);

    // Locale.US keeps '.' as the decimal separator, which the case labels depend on; with a comma
    // no case would match and the row would keep its old text. nextDouble is in [0,1), so the
    // value lies in [4.3, 4.9) and rounds to one of 4.3 through 4.9; for example, 4.64 formats as
    // "4.6".
    switch (String.format(Locale.US, "%.1f", randomValue))
    {
    case "4.3":
      viewHolder.rating.setText("4.3");
      viewHolder.star.setImageResource(R.mipmap.fstar4_3);
      break;
    case "4.4":
      viewHolder.rating.setText("4.4");
      viewHolder.star.setImageResource(R.mipmap.fstar4_4);
      break;
    case "4.5":
      viewHolder.rating.setText("4.5");
      viewHolder.star.setImageResource(R.mipmap.fstar4_5);
      break;
    case "4.6":
      viewHolder.rating.setText("4.6");
      viewHolder.star.setImageResource(R.mipmap.fstar4_6);
      break;
    case "4.7":
      viewHolder.rating.setText("4.7");
      viewHolder.star.setImageResource(R.mipmap.fstar4_7);
      break;
    case "4.8":
    case "4.9":
      viewHolder.rating.setText("4.8");
      viewHolder.star.setImageResource(R.mipmap.fstar4_8);
    }

    System.gc();
    return convertView;
  }

  /**
   * Child views of one rating row, attached to the row as its tag.
   */
  static class RatingHolder
  {
    ImageView icon;
    ImageView star;
    TextView name;
    TextView rating;
    TextView install;
  }
}

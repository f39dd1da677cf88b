/*
 * Shows saved photo files in a grid; each cell opens the image full screen, shares it, or deletes
 * it after a confirmation dialog. The path list lives in a static field, so the most recent
 * constructor call decides what every instance and every click handler reads. getView sizes and
 * recycles cells through a holder, attaches three new click listeners bound to the current
 * position on each call, and loads the thumbnail with Glide. Deleting removes both the file and
 * its list entry, then refreshes the grid.
 */
package quavelio.mirror.Studio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import quavelio.mirror.Studio.R;

public class PhotoGridAdapter extends BaseAdapter {
	private static class PhotoHolder {
		ImageView icon;
		ImageView delete;
		ImageView share;
	}

	/**
	 * Static, and replaced by each constructor call; the handlers index it with the position
	 * captured when the cell was last bound.
	 */
	public static ArrayList<String> photoPaths = new ArrayList<String>();
	Activity						activity;

	public PhotoGridAdapter(Activity activity, ArrayList<String> paths) {
		this.activity = activity;
		photoPaths = paths;
	}

	public int getCount() {
		return photoPaths.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		PhotoHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.gridphoto, parent, false);

			viewHolder = new PhotoHolder();

			// Each cell is half the screen wide and the screen height divided by 2.3 tall; on a
			// 1080x1920 display that gives 540 by 834 pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 2, (int) (screenHeight / 2.3)));

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				viewHolder.icon.setClipToOutline(true);

			viewHolder.delete = (ImageView) convertView.findViewById(R.id.imgDelete);
			viewHolder.share = (ImageView) convertView.findViewById(R.id.imgShare);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhotoHolder) convertView.getTag();
		}

		// Show the photo full screen
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			// Listeners are replaced on every getView call, so a recycled cell acts on the
			// position it was most recently bound to.
			public void onClick(View view) {
				Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// The names are swapped, but setLayout below receives (height, width), so the
				// dialog is sized to widthPixels by heightPixels, which is the whole display.
				int width = displayMetrics.heightPixels;
				int height = displayMetrics.widthPixels;

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

				dialog.setContentView(R.layout.fullscreenimage);
				dialog.getWindow().setLayout(height, width);
				dialog.setCanceledOnTouchOutside(true);

				final ImageView ivFullScreenImage = (ImageView) dialog.findViewById(R.id.imgDisplay);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ivFullScreenImage.setClipToOutline(true);
				}
				ivFullScreenImage.setImageURI(Uri.parse(PhotoGridAdapter.photoPaths.get(position)));
				dialog.show();
			}
		});

		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sends a SEND intent with the app name as text and a file URI of the photo as the
				// stream, and shows it through a chooser.
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("image/*");
				shareIntent.putExtra("android.intent.extra.TEXT", PhotoGridAdapter.this.activity.getResources().getString(R.string.app_name));
				shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(PhotoGridAdapter.photoPaths.get(position))));
				activity.startActivity(Intent.createChooser(shareIntent, "Share Image using"));
			}
		});

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Do you want to delete this photo?");
				builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The File is built before the entry is removed because the path comes
						// from the list; the same File then feeds the media-scan broadcast.
						File file = new File(PhotoGridAdapter.photoPaths.get(position));
						if (file.exists())
							file.delete();

						PhotoGridAdapter.photoPaths.remove(position);
						activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
						PhotoGridAdapter.this.notifyDataSetChanged();

						// After the last photo is removed the grid is empty, so a toast tells the
						// user.
						if (PhotoGridAdapter.photoPaths.size() == 0) {
							Toast.makeText(PhotoGridAdapter.this.activity, "No Image Found..", Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// Glide loads the file path into the thumbnail, and dontAnimate turns off its transition
		// animation.
		Glide.with(activity).load(PhotoGridAdapter.photoPaths.get(position)).dontAnimate().into(viewHolder.icon);
		System.gc();
		return convertView;
	}
}

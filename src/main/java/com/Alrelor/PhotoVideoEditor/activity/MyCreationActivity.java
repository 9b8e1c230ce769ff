/*
 * Shows each entry of a folder named after the app on external storage as a grid cell, and lets
 * the user play, preview, share or delete it. `loadCreations` builds the list once at startup and
 * hands it to `CreationAdapter`, which binds each cell and owns deletion. Share actions go through
 * the shared `selectedPath` field: a click handler stores a file path there first, then
 * `shareFile` reads it to build the outgoing intent. A banner ad is created in `onCreate` only
 * when a network is available, and is destroyed in `onDestroy`.
 */
package com.Alrelor.PhotoVideoEditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrelor.PhotoVideoEditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.GifDrawable;
import unnamed.ImageLoader;
import unnamed.ImageViewTarget;
import unnamed.NetworkUtil;
import unnamed.RequestListener;
import unnamed.Target;

@SuppressWarnings("ConstantConditions")
public class MyCreationActivity extends AppCompatActivity {
    /**
     * Stays null when the folder does not exist, so no items are built and the grid shows its
     * empty view.
     */
    String[] fileNames = null;
    GridView gridView;
    CreationAdapter adapter;
    ArrayList<CreationItem> items;
    /**
     * Path of the file to share, written by the share button and by a GIF card click, then read by
     * `shareFile`. It must be set before any share runs.
     */
    String selectedPath;
    /**
     * Created only when a network is available, otherwise left null, which is why `onDestroy`
     * checks it.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        setupBannerAd();
        setupViews();
    }

    private void setupViews() {
        gridView = findViewById(R.id.gv_my_video);
        // The grid shows this view whenever the adapter count is zero, e.g. when the folder is
        // missing or empty.
        gridView.setEmptyView(findViewById(R.id.empty_list_view));
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loadCreations();
    }

    /**
     * Makes one item per folder entry, in the order `File.list` returns them, which is not sorted.
     * For an entry "a.gif" the item's name is "a.gif" and its path is the folder path plus the
     * separator plus "a.gif". Every entry is included, subfolders as well.
     */
    private void loadCreations() {

        items = new ArrayList<>();

        File file = new File(getCreationsDir());

        if (file.isDirectory()) {
            fileNames = file.list();
        }
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                items.add(new CreationItem(getCreationsDir() + File.separator + fileNames[i], fileNames[i]));
            }
        }

        // The adapter receives this same list object, so removals it makes also change `items`
        // here.
        adapter = new CreationAdapter(this, items);
        gridView.setAdapter(adapter);

    }

    /**
     * Maps a type code to a target package and shares `selectedPath` with it, showing a toast when
     * that package is not installed. Type 6 shares with no target package, so the system picks the
     * receiver. Codes other than 1 to 7 do nothing.
     */
    public void shareToApp(int type) {
        boolean isInstalled = false;
        switch (type) {
            case 1:
                isInstalled = shareIfInstalled("com.whatsapp");
                if (!isInstalled) {
                    Toast.makeText(this, "Install WhatsApp first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                isInstalled = shareIfInstalled("com.instagram.android");
                if (!isInstalled) {
                    Toast.makeText(this, "Install Instagram first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                isInstalled = shareIfInstalled("com.facebook.katana");
                if (!isInstalled) {
                    Toast.makeText(this, "Install Facebook first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                isInstalled = shareIfInstalled("com.facebook.orca");
                if (!isInstalled) {
                    Toast.makeText(this, "Install Facebook Messenger first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                isInstalled = shareIfInstalled("com.bsb.hike");
                if (!isInstalled) {
                    Toast.makeText(this, "Install Hike first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                shareFile("");
                break;
            case 7:
                isInstalled = shareIfInstalled("com.twitter.android");
                if (!isInstalled) {
                    Toast.makeText(this, "Install Twitter first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * `getPackageInfo` throws `NameNotFoundException` for a package that is not installed, which
     * skips `shareFile` and returns false. True means the share intent was started.
     */
    public boolean shareIfInstalled(String packageName) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            shareFile(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty `packageName` leaves the intent untargeted. Otherwise it is limited to that
     * package, and `startActivity` fails if that package cannot handle it.
     */
    private void shareFile(String packageName) {
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The authority must match a `FileProvider` declared for this app, and the file must lie
        // under one of its configured paths, or `getUriForFile` throws.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(selectedPath));

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The wildcard type lets one intent carry either a GIF or a video.
        intent.setType("*/*");
        if (!packageName.equals(""))
            intent.setPackage(packageName);
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + shareBody);
        startActivity(intent);
    }

    /**
     * Used both to list the folder and to build each item's full path, so the two always agree.
     */
    public String getCreationsDir() {

        return Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
    }

    /**
     * The network check decides whether the banner area is shown at all. Load errors are only
     * logged, and the layout stays visible.
     */
    private void setupBannerAd() {

        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            adView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * `name` is the bare file name and `path` is the full path. Only `path` is read in this class.
     */
    public class CreationItem {
        String name, path;

        public CreationItem(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Binds each item to a cell with a cover image, play, share and delete controls. It works on
     * the activity's own item list.
     */
    public class CreationAdapter extends BaseAdapter {
        final LayoutInflater inflater;
        final Activity activity;
        ArrayList<CreationItem> items;

        public CreationAdapter(Activity act, ArrayList<CreationItem> items) {
            this.activity = act;
            this.items = items;
            this.inflater = LayoutInflater.from(act);
        }

        /**
         * The entry is removed from the list whether or not the file existed or was actually
         * deleted, and the result is only logged.
         */
        public void deleteItem(String path, int position) {

            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    Log.e("Data", "file Deleted");
                } else {
                    Log.e("Data", "file Not Deleted");
                }
            }

            // `position` must be a valid index. `notifyDataSetChanged` then rebinds every cell,
            // which refreshes the positions captured by the click listeners.
            items.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than an item. Code here reads `items` directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates a new view on every call and ignores the recycled `view`, so each holder is
            // used for one bind only.
            view = inflater.inflate(R.layout.adapter_my_creation, parent, false);
            final ViewHolder holder = new ViewHolder();

            holder.coverImage = view.findViewById(R.id.iv_item_my_video_cover);
            holder.shareButton = view.findViewById(R.id.share);
            holder.deleteButton = view.findViewById(R.id.like);
            holder.gradientView = view.findViewById(R.id.gradient);
            holder.playButton = view.findViewById(R.id.play);
            holder.textView = view.findViewById(R.id.txt);
            holder.cardView = view.findViewById(R.id.card);
            // The test is a substring match anywhere in the path, so "clip.gif.mp4" would also
            // take this branch. Everything else is treated as a video.
            if (items.get(position).getPath().contains(".gif")) {
                holder.gradientView.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                ImageViewTarget target = new ImageViewTarget(holder.coverImage);


                // Loads the GIF through an `ImageViewTarget` and shows a placeholder until it is
                // ready. Both listener callbacks return false and do nothing else.
                ImageLoader.with(activity)
                        .load(items.get(position).getPath())
                        .placeholder(R.drawable.placeholder_gif)
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(target);

            } else {
                // A video cell shows the gradient and play button and hides the text, and its
                // cover is loaded straight from the file path.
                holder.gradientView.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.GONE);
                ImageLoader.with(activity)
                        .load(items.get(position).getPath())
                        .into(holder.coverImage);
            }


            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", new File(items.get(position).getPath()));
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                }
            });
            // Only GIF items respond to a card click. Videos are opened through the play button
            // instead.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(position).getPath().contains(".gif")) {
                        // Set before the dialog opens, so every share row in it sends this GIF.
                        selectedPath = items.get(position).getPath();
                        // The translucent theme, together with the window layout set below, makes
                        // the dialog cover the screen over a semi-transparent black background.
                        final Dialog previewDialog = new Dialog(activity, android.R.style.Theme_Translucent);
                        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // The dialog fills the whole screen.
                        int height = metrics.heightPixels;
                        int width = metrics.widthPixels;
                        previewDialog.setCancelable(true);
                        previewDialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
                        previewDialog.getWindow().setLayout(width, height);
                        previewDialog.setContentView(R.layout.dialog_gif);
                        ImageView imageView = previewDialog.findViewById(R.id.imageView);
                        ImageViewTarget target = new ImageViewTarget(imageView);
                        ImageLoader.with(activity)
                                .load(items.get(position).getPath())
                                .placeholder(R.drawable.placeholder_gif)
                                .listener(new RequestListener<String, GifDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(target);

                        // The dialog's rows call `shareToApp` with types 1, 2, 3, 7 and 6. Types 4
                        // and 5 cannot be reached from here.
                        previewDialog.findViewById(R.id.lyWhatsapp).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToApp(1);
                            }
                        });
                        previewDialog.findViewById(R.id.lyInsta).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToApp(2);
                            }
                        });
                        previewDialog.findViewById(R.id.lyFb).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToApp(3);
                            }
                        });
                        previewDialog.findViewById(R.id.lyTwitter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToApp(7);
                            }
                        });
                        previewDialog.findViewById(R.id.lyMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToApp(6);
                            }
                        });
                        previewDialog.show();
                    }
                }
            });
            // Shares the cell's file without a target package, so the system chooses the receiving
            // app.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPath = items.get(position).getPath();
                    shareFile("");
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }

                // A single listener handles both buttons and switches on `which`. Only the
                // positive button deletes anything.
                private void showDeleteDialog() {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Uses the position captured when this cell was bound.
                                    // Deleting shifts later items down, and the rebind that
                                    // follows recaptures their positions.
                                    deleteItem(items.get(position).getPath(), position);
                                    dialog.dismiss();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(activity)
                            .setMessage("Are you sure to delete?")
                            .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener)
                            .show();
                }
            });
            return view;
        }

        /**
         * Plain holder for the cell's views. It is not stored as a view tag, so it is never reused
         * between binds.
         */
        public class ViewHolder {
            ImageView coverImage, shareButton, deleteButton, gradientView, playButton;
            TextView textView;
            CardView cardView;
        }
    }

    /**
     * Releases the banner before the activity is torn down. It is skipped when no banner was
     * created.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

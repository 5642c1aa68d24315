/*
 * Lets the user pick a wallpaper and saves the choice through AppPrefs. The choice is either one
 * of the bundled asset images, shown in a two-column grid, or an image picked from another app.
 * onViewCreated builds the grid, then the pick button, then the toolbar, then the banner. Each of
 * these steps finds its views through getView(), which is already set once onCreateView has
 * returned. Both ways of choosing end in showPasscodePreview, which replaces the root container
 * with a passcode screen for the stored style and puts it on the back stack.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.adlib.ads.BannerAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class ChangeWallpaperFragment extends Fragment {
    private static final String TAG = "ChangeWallpaperFragment";
    /**
     * Used both as the grid's column count and as the divisor of the measured width, so the tiles
     * fill a row exactly.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Request code that onActivityResult compares against to recognise the chooser's result.
     */
    private static final int REQUEST_PICK_IMAGE = 0x111;

    private int style;

    /**
     * Kept as a field so the posted Runnable in setupRecycler can read its measured width.
     */
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_wallpaper_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
        setupFab();
        setupToolbar();
        addBannerAd(view);
    }

    /**
     * Fills the fl_ad_banner container, taking the size constant from the ad library and the unit
     * id from string resources.
     */
    private void addBannerAd(View view) {
        FrameLayout bannerContainer = view.findViewById(R.id.fl_ad_banner);
        new BannerAdLoader(getContext(), bannerContainer)
                .setAdSize(com.google.android.gms.ads.d.i)
                .setAdUnitId(getString(R.string.ba_ad))
                .load();
    }

    /**
     * The cast assumes the host is an AppCompatActivity and throws ClassCastException otherwise.
     * The navigation icon calls onBackPressed, so it acts like the system back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wallpaper);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setupFab() {

        FloatingActionButton fab = getView().findViewById(R.id.fab);
        // The chooser is started from the fragment, so the result comes back to this fragment's
        // onActivityResult tagged with REQUEST_PICK_IMAGE.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent getContentIntent = new Intent();
                getContentIntent.setType("image/*");
                getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.local_image)), REQUEST_PICK_IMAGE);

            }
        });
    }

    /**
     * Reads the style from AppPrefs again instead of using the style field, mapping 0, 1 and 2 to
     * the classic, lock and plain passcode fragments. addToBackStack lets back return to this
     * screen.
     */
    private void showPasscodePreview() {
        Fragment fragment = null;
        switch (AppPrefs.getStyle(getActivity())) {
            case 0:
                fragment = new ClassicPasscodeFragment();
                break;
            case 1:
                fragment = new LockPasscodeFragment();
                break;
            case 2:
                fragment = new PasscodeFragment();
                break;
        }

        Toast toast = Toast.makeText(getActivity(), R.string.text_11, Toast.LENGTH_SHORT);
        toast.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // Swaps the toast's left and right padding for R.dimen.small and keeps its own top and
        // bottom padding.
        toast.getView().setPadding(getResources().getDimensionPixelOffset(R.dimen.small), toast.getView().getPaddingTop(), getResources().getDimensionPixelOffset(R.dimen.small), toast.getView().getPaddingBottom());
        toast.show();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.root, fragment, null).addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes fall through untouched, and a result with no
        // data URI returns without any message.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }

            // The name is "wallpaper" plus the current milliseconds, so each pick gets a new file
            // under filesDir/backup.
            File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/backup", "wallpaper" + System.currentTimeMillis() + ".jpg");
            // Creates the backup directory on the first pick, so the later save has a folder to
            // write into.
            file.getParentFile().mkdirs();
            int[] screenSize = DeviceUtils.getScreenSize(getActivity());
            // Index 0 of the screen size is passed as width and index 1 as height, so the decode
            // is scaled toward the display.
            ImageSize targetSize = new ImageSize(screenSize[0], screenSize[1]);
            // loadImageSync decodes on the calling thread, which here is the main thread.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(data.getData().toString(), targetSize, DeviceUtils.getLoadOptions());
            // A null bitmap means the image could not be loaded. Nothing is saved or removed, the
            // stored wallpaper stays as it was, and an error toast is shown.
            if (bitmap != null) {
                // cleanDirectory runs once the new image has loaded and before its file is written,
                // so whatever it removes from backup cannot include this pick.
                DeviceUtils.cleanDirectory(new File(getActivity().getFilesDir().getAbsolutePath() + "/backup"));
                DeviceUtils.saveBitmap(bitmap, 90, file.getPath());
                Log.d(TAG, "putting wallpaper path = " + Uri.fromFile(file).toString());
                AppPrefs.setWallpaper(Uri.fromFile(file).toString(), getContext());
                showPasscodePreview();
            } else {
                DeviceUtils.showToast(getActivity(), R.string.error_image);
            }
        }
    }

    /**
     * Assets s1.jpg to s16.jpg under wallpaper map to grid positions 0 to 15.
     */
    private static final int WALLPAPER_COUNT = 16;
    /**
     * Static, so it is shared by every instance; setupRecycler sets it to WALLPAPER_COUNT before
     * the adapter reads it.
     */
    private static int itemCount = 18;

    /**
     * The adapter is built inside post() so it runs after layout, when getWidth() returns the real
     * width. If it ran earlier the width would be 0 and every tile would be zero-sized.
     */
    private void setupRecycler() {
        style = AppPrefs.getStyle(getActivity());
        itemCount = WALLPAPER_COUNT;
        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // For example, a width of 1080 gives a columnWidth of 540, and the tile height
                // becomes (int)(540 × 1.61803) = 873.
                final int columnWidth = recyclerView.getWidth() / SPAN_COUNT;
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        // The FrameLayout wraps the image so a ripple foreground can be drawn over
                        // it.
                        FrameLayout layout = new FrameLayout(parent.getContext());
                        // tiles are golden-ratio tall
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(columnWidth, (int) (columnWidth * 1.61803f));
                        layout.setLayoutParams(layoutParams);

                        ImageView image = new ImageView(parent.getContext());
                        image.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, (int) (columnWidth * 1.61803f)));
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layout.addView(image);

                        TypedValue outValue = new TypedValue();
                        // Resolves the theme attribute to a drawable resource id; the true
                        // argument follows references to the final resource.
                        getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
                        layout.setForeground(ContextCompat.getDrawable(parent.getContext(), outValue.resourceId));
                        // Makes the tile clickable so touch feedback shows; the click action
                        // itself is attached in onBindViewHolder.
                        layout.setClickable(true);
                        return new RecyclerView.ViewHolder(layout) {
                            @Override
                            public String toString() {
                                return super.toString();
                            }
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                        // Child 0 is the ImageView that onCreateViewHolder added.
                        final ImageView image = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
                        final Uri uri = Uri.parse("assets://" + "wallpaper" + File.separator + "s" + (position + 1) + ".jpg");
                        ImageLoader.getInstance().displayImage(
                                uri.toString(),
                                image, DeviceUtils.getDisplayOptions());
                        // The listener is replaced on every bind so it holds the URI of the
                        // position now shown, not of a recycled earlier one.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPrefs.setWallpaper(uri.toString(), getContext());
                                showPasscodePreview();
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return itemCount;
                    }
                };
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(null, SPAN_COUNT));
            }
        });

    }
}

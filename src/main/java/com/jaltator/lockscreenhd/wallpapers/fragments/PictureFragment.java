/*
 * Lets the user give each of the ten passcode buttons a picture, and choose the indicator shape. A
 * CompactPasscodeController draws the button grid, and this fragment listens only for slot taps. A
 * tap records pendingSlot and opens a gallery chooser. The picked image is cropped with UCrop into
 * the cache, then scaled and saved as p<slot>.jpg in the files directory, after which that slot is
 * refreshed. pendingSlot stays set from the tap until the save finishes or fails, and further taps
 * are ignored meanwhile. The menu can delete every picture or open a bottom-sheet shape picker
 * whose clicks come back to onClick.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adlib.ads.BannerAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.compact.CompactPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.custom.shapes.ShapeIcons;
import com.jaltator.lockscreenhd.wallpapers.utils.BitmapLoader;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;
import com.jaltator.lockscreenhd.wallpapers.utils.ImageUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Lets users assign a picture to each passcode button and pick the indicator's shape.
 */

public class PictureFragment extends PasscodeBaseFragment
        implements View.OnClickListener, PasscodeController.PasscodeListener {

    private static final String TAG = "PictureFragment";

    /**
     * Request code for the gallery chooser. It must differ from UCrop.REQUEST_CROP, which
     * onActivityResult treats as the crop result.
     */
    private static final int REQUEST_GALLERY = 111;

    /**
     * Created in setupViews and released in onDestroy, and also before setupViews replaces it.
     */
    private CompactPasscodeController gridController;

    /**
     * -1 means no pick is in progress. While a slot is pending, further slot taps are ignored. It
     * is cleared on cancel, when the cropped image can't be read, or after it is saved.
     */
    private int pendingSlot = -1;
    /**
     * Created lazily on the first shape action and reused afterwards, so its listener is set only
     * once.
     */
    private ShapePickerDialogFragment shapeDialog = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pic_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews and setupToolbar both need getView(), which is available only after
        // onCreateView has returned.
        setupViews();
        setupToolbar();
        // Without this, onCreateOptionsMenu is never called and the reset and shape actions can't
        // be reached.
        setHasOptionsMenu(true);
        //setup ads
        setupAdBanner(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main_menu, menu);
    }

    private void setupAdBanner(View view) {
        FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
        BannerAdLoader adLoader = new BannerAdLoader(getContext(), adContainer);
        // Uses ad size d.c, while the passcode screens use d.i.
        adLoader.setAdSize(com.google.android.gms.ads.d.c).setAdUnitId(getString(R.string.ba_ad)).load();
    }

    private View findChildView(@IdRes int id) {
        // getView() is null before the view is created, so this must not be called earlier.
        return getView().findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reset:
                // Pictures are deleted only from the positive button; the negative button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.dialog_01)
                        .setPositiveButton(R.string.text_12, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteButtonPictures();
                            }
                        }).setNegativeButton(R.string.text_13, null).show();
                break;
            case R.id.action_shape:
                if (shapeDialog == null) {
                    shapeDialog = new ShapePickerDialogFragment(); //initializer
                    shapeDialog.setItemClickListener(this); //set listener
                }
                // The same dialog instance is shown again each time.
                shapeDialog.show(getFragmentManager(), null); //display
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteButtonPictures() {
        // Runs from 0 to 9 inclusive, which is ten files named p0.jpg to p9.jpg, the names
        // saveCroppedImage writes.
        for (int i = 0; i <= 9; i++) {
            File file = new File(getContext().getFilesDir(), "p" + i + ".jpg");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        // Redraws the slots so the removed pictures disappear from the screen.
        refreshSlots();
    }

    private void refreshSlots() {
        for (int i = 0; i < 10; i++) gridController.refreshSlot(i);
    }

    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.touch_on_btn);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow hands off to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy that runs without setupViews ever having run.
        if (gridController != null) gridController.release();
        super.onDestroy();
    }

    /**
     * Initializes view which contain passcode setup.
     */
    private void setupViews() {
        // Hides the parts of the passcode screen that have no use when assigning pictures, leaving
        // the button grid.
        findChildView(R.id.idicator).setVisibility(View.GONE);
        findChildView(R.id.datetime_layout).setVisibility(View.GONE);
        findChildView(R.id.status_indicator).setVisibility(View.GONE);
        findChildView(R.id.del_btn).setVisibility(View.GONE);

        // Releases any earlier controller so that only one is attached to the view.
        if (gridController != null) gridController.release();
        gridController = (CompactPasscodeController) createController();
        gridController.setShowIndicators(true);
        gridController.setPrompt(null);
        // With this fragment as the listener, slot taps arrive at onSlotSelected.
        gridController.setPasscodeListener(this);
    }

    /**
     * Launches gallery to pick an image for the specific passcode number that users selected with
     * a request code.
     *
     * @param slot the slot to be assigned an image
     */
    private void launchGalleryPicker(int slot) {
        // Set before launching, so the results can be tied to this slot and later taps are ignored
        // until the flow ends.
        pendingSlot = slot;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // REQUEST_GALLERY routes the chooser's result to the gallery case in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)),
                REQUEST_GALLERY);
    }

    /** setup crop options
     *
     * @param crop crop obj
     * @return crop obj with settings
     */
    private UCrop buildCropOptions(@NonNull UCrop crop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        // The crop frame starts square, and freestyle cropping lets the user resize it.
        options.withAspectRatio(1.0F, 1.0F);
        return crop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Any non-OK crop result clears the pending slot so the next tap opens the gallery
            // again. Only UCrop.RESULT_ERROR shows an error; a plain cancel is silent.
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "done cropping");
                    saveCroppedImage(data);
                } else {
                    Log.d(TAG, "cancel cropping image");
                    pendingSlot = -1;
                    if (resultCode == UCrop.RESULT_ERROR) DeviceUtils.showToast(getActivity(), R.string.error_image);
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "done gallery " + data);
                    // set cached jpeg
                    File f = new File(getActivity().getCacheDir(), "cached" + pendingSlot + ".jpg");
                    // The crop output goes to the cache directory: slot 3, for example, writes
                    // cached3.jpg. Passing this fragment sends the crop result back to this method
                    // under UCrop.REQUEST_CROP.
                    buildCropOptions(UCrop.of(data.getData(), Uri.fromFile(f)))
                            .start(getActivity(), PictureFragment.this);
                } else {
                    Log.d(TAG, "cancel picking image");
                    // A cancelled pick frees the slot so the next tap opens the gallery again.
                    pendingSlot = -1;
                }
                break;
        }
    }

    /** handle cropped results
     *
     * @param data intent
     */
    private void saveCroppedImage(Intent data) {
        // Ignores a crop result that arrives while no slot is pending.
        if (pendingSlot == -1) return;
        // The slot is copied into a final local so the Runnable below still has it after
        // pendingSlot is cleared.
        final int slot = pendingSlot;
        // The target size is capped at 200 px. A dimension of 264 px gives 200, while one of 150
        // px gives 150.
        int size = getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge);
        Uri resultUri = UCrop.getOutput(data);
        Log.d(TAG, "resultURi = " + resultUri.getPath());
        String path = ImageUtils.getPathFromUri(getActivity(), resultUri);
        Bitmap bitmap = new BitmapLoader(getActivity())
                .loadScaledBitmap(path, Math.min(size, 200));
        // If the bitmap can't be loaded, the slot is freed and an error toast is shown.
        if (bitmap == null) {
            pendingSlot = -1;
            DeviceUtils.showToast(getActivity(), R.string.error_image);
        } else {
            // Saves at quality 90 to p<slot>.jpg in the files directory. The Runnable refreshes
            // that slot and then clears pendingSlot; until it runs, taps are still ignored.
            DeviceUtils.saveBitmap(bitmap, 90,
                    new File(getActivity().getFilesDir(), "p" + slot + ".jpg").getPath(),
                    new Runnable() {
                        @Override
                        public void run() {
                            gridController.refreshSlot(slot);
                            pendingSlot = -1;
                        }
                    });
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Not used here
    }

    @Override
    public void onTextCleared(String text) {
        // Not used here
    }

    @Override
    public void onTextSubmitted(String text) {
        //Noop, listen for slots only
    }

    @Override
    public void onSlotSelected(int slotNum) {
        // user tapped picture, open gallery
        if (pendingSlot == -1) launchGalleryPicker(slotNum);
    }

    @Override
    protected PasscodeController createController() {
        return new CompactPasscodeController(this.getActivity(), getView());
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position that onBindViewHolder set, so the saved shape is an
        // index into ShapeIcons.ICONS.
        AppPrefs.saveShape(
                (Integer) view.getTag(), getActivity());
        refreshPreview();
    }

    private void refreshPreview() {
        // Redraws the grid so the newly saved shape shows at once.
        gridController.refreshDisplay();
    }

    /**
     * Bottom sheet that lists every shape icon in a grid. setItemClickListener must be called
     * before the sheet is shown so that each item's click reaches the host.
     */
    public static class ShapePickerDialogFragment extends BottomSheetDialogFragment {

        View.OnClickListener itemClickListener;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_choose_shape, container, false);
        }

        private void setItemClickListener(View.OnClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
            // Shows six icons per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_shape, parent, false);
                    ImageView icon = v.findViewById(R.id.icon);
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    // Sizes the icon to 3/5 of the item's fixed layout size; a 100 px item, for
                    // example, gets a 60 px icon.
                    params.width = v.getLayoutParams().width * 3 / 5;
                    params.height = v.getLayoutParams().height * 3 / 5;
                    icon.setLayoutParams(params);
                    return new RecyclerView.ViewHolder(v) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageResource(ShapeIcons.ICONS[position]);
                    // Stores the position as the tag so the click listener knows which shape was
                    // chosen.
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(itemClickListener);
                }

                @Override
                public int getItemCount() {
                    // One item for each entry in ShapeIcons.ICONS, so positions match the indices
                    // stored by onClick.
                    return ShapeIcons.ICONS.length;
                }
            });
        }
    }
}

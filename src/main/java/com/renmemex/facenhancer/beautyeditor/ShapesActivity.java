/*
 * Runs a photo editing screen: it loads an image whose path or URI arrives in the launching
 * intent, lets the user apply GPUImage lookup filters, set the photo inside a decorative shape
 * whose background can be tinted with a picked color, and then save and share the result. onCreate
 * decodes the image into originalBitmap, fills both thumbnail strips and routes the tab buttons to
 * onClick, which switches panels and sets editMode and isShapesEdited. currentBitmap carries the
 * filtered photo between the filter strip, the shape view and saving. Sharing saves either that
 * bitmap or a drawing-cache capture of the shape screen, and may show an interstitial ad (this
 * screen's own or the base class's backup) before opening Photoshare.
 */
package com.renmemex.facenhancer.beautyeditor;

import ads.AdManager;

import ads.AdState;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautylib.SandboxView;
import com.photo.sharekit.Photoshare;

import colorpicker.ColorPickerDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import utils.AppConstants;

import utils.ImageSaver;

public class ShapesActivity extends InterstitiaAdBackUp implements OnClickListener {

	/**
	 * Per screen, so each opening starts with no filter chosen. Tapping the filter that is
	 * already selected is ignored.
	 */
	public int selectedLookupRes = -1;
	public RelativeLayout shapeScreen;
	public ImageView previewView;
	public FrameLayout imageFrame;
	public ImageView colorButton;
	public Context context;
	/**
	 * Static, so it is shared by every instance: onCreate first fills it with the incoming image
	 * path, and each later saveBitmap call overwrites it with the path of the file just written.
	 */
	public static String savedImagePath;
	public LinearLayout shapesButton;
	public Bitmap originalBitmap = null;
	public ImageView shapesIcon;
	public TextView shapesLabel;
	public int imageSize;
	public Display display;
	public Dialog loadingDialog;
	public LinearLayout scrollLayout;
	public TextView bottomShapesLabel;
	public TextView bottomShareLabel;
	public RelativeLayout shapeParent;
	public FrameLayout backgroundFrame;
	public int screenWidth;

	public LinearLayout galleryLayout;
	public ImageView editIcon;
	public TextView editLabel;
	public LinearLayout editButton;
	public ImageView shareIcon;
	public TextView shareLabel;
	public LinearLayout shareButton;
	/**
	 * The shape screen view whose drawing cache holds the composed shape-plus-photo image;
	 * captureDrawingCache looks it up again before each capture.
	 */
	public View drawingView = null;
	/**
	 * Bitmap from the last drawing-cache capture; it is what gets saved when sharing in edit mode,
	 * and it is recycled before the next capture and in onDestroy.
	 */
	public Bitmap cacheBitmap = null;

	/**
	 * Tint for the selected bottom tab, read from resources in bindViews; the select*Tab methods
	 * use it and inactiveColor to mark exactly one of the three tabs.
	 */
	public int activeColor;
	public int inactiveColor;

	public LinearLayout lookupLayout;
	/**
	 * Set once a color has been picked; from then on, choosing a shape redraws it in that color
	 * instead of using the plain drawable.
	 */
	public boolean lookupMode = false;
	/**
	 * Despite its name, it holds the ARGB color from the picker, which applyFilterTo reuses when a
	 * new shape is chosen.
	 */
	public int lookupPosition;
	/**
	 * Drawable id of the current shape background; a field value of 0 is replaced in onCreate with
	 * the first shape, so tapping the first thumbnail at start does nothing.
	 */
	public int selectedGalleryRes = 0;
	public SharedPreferences prefs;
	/**
	 * Read from preferences in onCreate before any ad load starts, because the load-failure
	 * callback compares it with "1" to decide whether to request the base class's backup ad.
	 */
	public String interBackupFlag;

	/**
	 * Thumbnails for the shape strip; the index of a tapped thumbnail picks the drawable at the
	 * same index in shapeResources, so both arrays must keep the same length and order (20 each).
	 */
	public int[] facetuneResources = { R.drawable.facetune2, R.drawable.facetune1, R.drawable.facetune3,
			R.drawable.facetune4, R.drawable.facetune5, R.drawable.facetune6, R.drawable.facetune7,
			R.drawable.facetune8, R.drawable.faceutne9, R.drawable.facetune10, R.drawable.facetune11,
			R.drawable.facetune12, R.drawable.facetune13, R.drawable.facetune14, R.drawable.facetune15,
			R.drawable.facetune16, R.drawable.facetune17, R.drawable.faceutne18, R.drawable.facetune19,
			R.drawable.facetune20 };

	public final int[] shapeResources = { R.drawable.genda, R.drawable.cloud, R.drawable.tree, R.drawable.butterfly,
			R.drawable.flower, R.drawable.rabbit, R.drawable.deer, R.drawable.zebra, R.drawable.lion, R.drawable.snale,
			R.drawable.crushedheart, R.drawable.heartcld, R.drawable.complte2hrt, R.drawable.heartbulb,
			R.drawable.bettlehert, R.drawable.bettle, R.drawable.ocatgon, R.drawable.shape_circle, R.drawable.star,
			R.drawable.rhombous };

	/**
	 * Small previews for the filter strip; index i pairs with lookupResources[i], so both arrays
	 * must hold the same number of entries (13 each).
	 */
	public int[] lookupThumbs = { R.drawable.vintage_pic_small1, R.drawable.vintage_pic_small2,
			R.drawable.vintage_pic_small3, R.drawable.vintage_pic_small4, R.drawable.vintage_pic_small5,
			R.drawable.vintage_pic_small6, R.drawable.vintage_pic_small7, R.drawable.vintage_pic_small8,
			R.drawable.vintage_pic_small9, R.drawable.vintage_pic_small10, R.drawable.vintage_pic_small11,
			R.drawable.vintage_pic_small12, R.drawable.vintage_pic_small13, };

	public int[] lookupResources = { R.drawable.vintage_pic1, R.drawable.vintage_pic2, R.drawable.vintage_pic3,
			R.drawable.vintage_pic4, R.drawable.vintage_pic5, R.drawable.vintage_pic6, R.drawable.vintage_pic7,
			R.drawable.vintage_pic8, R.drawable.vintage_pic9, R.drawable.vintage_pic10, R.drawable.vintage_pic11,
			R.drawable.vintage_pic12, R.drawable.vintage_pic13 };

	public GPUImage filterHelper;
	/**
	 * The photo as most recently filtered; each filter tap restarts from originalBitmap, so
	 * filters replace each other instead of stacking.
	 */
	public Bitmap currentBitmap = null;
	/**
	 * Set after a filter has been applied while the shape view is active; the next filter tap then
	 * recycles AssetLoader.cachedBitmap before loading again.
	 */
	public Boolean wasShapesEdited = false;
	/**
	 * Becomes true the first time the shapes tab is opened and is never cleared, so later filter
	 * taps and the edit tab keep showing the shape view.
	 */
	public Boolean isShapesEdited = false;
	public String originalPath;
	public String editedPath;
	public AdManager adManager;
	/**
	 * Chooses what sharing saves: true saves the shape-screen capture, false saves currentBitmap
	 * alone.
	 */
	public boolean editMode = false;
	public int previewMaxSize = 700;
	public InterstitialAd shareInterstitialAd;
	public GPUImageFilter lookupFilter;

	public final void selectEditTab() {
		shapesIcon.setColorFilter(inactiveColor);
		shapesLabel.setTextColor(inactiveColor);

		editIcon.setColorFilter(activeColor);
		editLabel.setTextColor(activeColor);

		shareIcon.setColorFilter(inactiveColor);
		shareLabel.setTextColor(inactiveColor);
	}

	public final void selectShapesTab() {
		shapesIcon.setColorFilter(activeColor);
		shapesLabel.setTextColor(activeColor);

		editIcon.setColorFilter(inactiveColor);
		editLabel.setTextColor(inactiveColor);

		shareIcon.setColorFilter(inactiveColor);
		shareLabel.setTextColor(inactiveColor);
	}

	public final void selectShareTab() {
		shapesIcon.setColorFilter(inactiveColor);
		shapesLabel.setTextColor(inactiveColor);

		editIcon.setColorFilter(inactiveColor);
		editLabel.setTextColor(inactiveColor);

		shareIcon.setColorFilter(activeColor);
		shareLabel.setTextColor(activeColor);
	}

	/**
	 * Guards against repeated share taps: onClick sets it and a posted task clears it 1000 ms
	 * later.
	 */
	public boolean sharing = false;

	/**
	 * Opens the picker at green; cancelling changes nothing, while a picked color switches to
	 * color mode and at once redraws the current shape in that color.
	 */
	public final void showColorPicker() {
		new ColorPickerDialog(this, Color.GREEN, new ColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void onCancel(ColorPickerDialog dialog) {

			}

			@Override
			public void onColorSelected(ColorPickerDialog dialog, int color) {
				lookupMode = true;
				lookupPosition = color;
				applyFilterTo(color);
			}
		}).show();

	}

	/**
	 * Loads the icon font and the active and inactive tab colors, and binds the tab icons and
	 * labels; the select*Tab methods need these views, so this must run before any tab is tapped.
	 */
	public final void bindViews() {

		Typeface iconFont = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);

		activeColor = getResources().getColor(R.color.drawable_active);
		inactiveColor = getResources().getColor(R.color.drawable_deactive);

		editIcon = findViewById(R.id.img_edit);
		shareIcon = findViewById(R.id.img_share);
		shapesIcon = findViewById(R.id.img_shapesEdit);

		editLabel = findViewById(R.id.txt_edit);
		editLabel.setTypeface(iconFont);

		shareLabel = findViewById(R.id.txt_share);
		shareLabel.setTypeface(iconFont);

		shapesLabel = findViewById(R.id.txt_shapesEdit);
		shapesLabel.setTypeface(iconFont);

	}

	/**
	 * Produces cacheBitmap from the shape screen's current look: the old cache is destroyed and
	 * the held bitmap is recycled first, so each share captures the latest state rather than a
	 * stale image.
	 */
	public final void captureDrawingCache() {
		if (drawingView != null) {
			drawingView.destroyDrawingCache();
		}

		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
			System.gc();
		}
		drawingView = shapeParent.findViewById(R.id.facetune_shape_screen);
		drawingView.setDrawingCacheEnabled(true);
		cacheBitmap = drawingView.getDrawingCache();
	}

	/**
	 * function to save bitmap to file storage
	 */
	public String saveBitmap(Bitmap bitmapImage, String outFolder) {
		// Missing folders are created, so a first save into a new output folder still works.
		File folder = new File(outFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {

			// The file name is the time in whole seconds, e.g. 1700000000123 ms becomes
			// "1700000000.png"; a second save within the same second hits the same name and
			// replaces the earlier file through the delete branch below.
			savedImagePath = folder + "/" + System.currentTimeMillis() / 1000 + ".png";

			File file = new File(savedImagePath);

			if (!file.exists()) {

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				file.delete();

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream fileOutputStream = new FileOutputStream(file);

			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

			try {
				// PNG is lossless, so the quality value 100 has no effect; the finally block
				// closes the stream even if compressing throws.
				bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} catch (NullPointerException e) {
			} finally {
				bos.close();
			}

			// Asks the media scanner to index the new file so gallery apps can list it; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(ShapesActivity.this, new String[] { file.toString() }, null,
					new OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the path built above even when writing failed after the name was set, so callers
		// check whether the file exists before using it.
		return savedImagePath;
	}

	/**
	 * Requests this screen's own interstitial ad, keeps it in shareInterstitialAd for the share
	 * paths and hooks up revenue logging and dismissal handling.
	 */
	public final void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(getApplicationContext(), AppConstants.interstitialAdUnitId, adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						super.onAdLoaded(interstitialAd);
						shareInterstitialAd = interstitialAd;
						// The shared flag is raised as soon as an ad is ready, not only while it
						// is on screen, and lowered when it is dismissed, fails to show or fails
						// to load.
						AdState.adShowing = true;
						shareInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
							@Override
							public void onPaidEvent(@NonNull AdValue adValue) {
								adManager.logPaidEvent(adValue, AppConstants.interstitialAdUnitId);
								adManager.trackRevenue(adValue);
							}
						});
						shareInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.

								AdState.adShowing = false;
								// Closes the "Loading ad" dialog that a share path opened before
								// showing this ad.
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// Clearing the reference means a later share will not try to show
								// an ad that was already used.
								shareInterstitialAd = null;
								Log.d("TAG", "The ad was dismissed.");
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								shareInterstitialAd = null;
								AdState.adShowing = false;
							}

							@Override
							public void onAdShowedFullScreenContent() {

								AdState.adShowing = true;
							}
						});
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						Log.e("TAG", loadAdError.getMessage());
						AdState.adShowing = false;
						shareInterstitialAd = null;
						// When this ad cannot load and the backup flag is "1", a backup ad is
						// requested through the base class; the share paths then find it via
						// getInterstitialAd().
						if (interBackupFlag.equals("1")) {
							loadAd("YOUR_BACKUP_INTERSTITIAL_AD_UNIT_ID");
						}

					}
				});
	}

	/**
	 * Inflates one thumbnail per filter and gives each image view its index as view id, which the
	 * click handler later uses to look up the matching full lookup resource.
	 */
	public final void populateLookupList() {
		for (int i = 0; i < lookupThumbs.length; i++) {
			View vintageView = getLayoutInflater().inflate(R.layout.pic_lookup_layout, null);

			ImageView screen = vintageView.findViewById(R.id.lookup_img);
			screen.setId(i);
			screen.setImageResource(lookupThumbs[i]);
			screen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			lookupLayout.addView(vintageView);

			screen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selectedLookupRes == lookupResources[screen.getId()])
						return;

					selectedLookupRes = lookupResources[screen.getId()];

					// Starts from the unfiltered photo so the new filter replaces the earlier one
					// instead of being applied on top of it.
					currentBitmap = originalBitmap;
					if (wasShapesEdited) {
						if (AssetLoader.cachedBitmap != null && !AssetLoader.cachedBitmap.isRecycled()) {
							AssetLoader.cachedBitmap.recycle();
							AssetLoader.cachedBitmap = null;
							System.gc();
						}
					}
					// Loading the filter sets it on filterHelper through setLookupFilter, and
					// filterHelper then renders currentBitmap with it in the next step.
					loadLookupFilter(AssetLoader.LOOKUP);

					try {
						currentBitmap = filterHelper.getBitmapWithFilterApplied(currentBitmap);

						// In shape mode the shape view is rebuilt around the filtered bitmap,
						// because SandboxView is given a bitmap when constructed; otherwise only
						// the plain preview is updated.
						if (isShapesEdited) {
							imageFrame.removeAllViews();

							SandboxView shapesView = new SandboxView(ShapesActivity.this, currentBitmap);
							imageFrame.addView(shapesView);
							wasShapesEdited = true;

						} else {

							previewView.setImageBitmap(currentBitmap);

						}

					} catch (NullPointerException e) {
						// On a failure the helper is pointed back at the original photo, while
						// currentBitmap keeps whatever value it had before the failure.
						filterHelper.setImage(originalBitmap);
					} catch (OutOfMemoryError ex) {

						filterHelper.setImage(originalBitmap);
						System.gc();
					} catch (Exception e) {
					}
				}
			});

		}
	}

	/**
	 * Inflates one thumbnail per entry of facetuneResources; a tap selects the shape drawable at
	 * the same index and shows it as the background behind the photo.
	 */
	public final void populateGallery() {
		for (int i = 0; i < facetuneResources.length; i++) {
			View galleryView = getLayoutInflater().inflate(R.layout.gallery_images, null);

			final ImageView screen = galleryView.findViewById(R.id.gallery_img);
			screen.setId(i);
			screen.setImageResource(facetuneResources[i]);
			screen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			galleryLayout.addView(galleryView);

			screen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selectedGalleryRes == shapeResources[screen.getId()])
						return;

					selectedGalleryRes = shapeResources[screen.getId()];

					// Once a color has been picked, the new shape is tinted with that color;
					// otherwise the drawable is shown as it is.
					if (lookupMode) {
						applyFilterTo(lookupPosition);
					} else {
						backgroundFrame.setBackgroundResource(selectedGalleryRes);
					}

					backgroundFrame.invalidate();

				}
			});

		}
	}

	/**
	 * Decodes the current shape, copies it into a mutable ARGB_8888 bitmap and draws it onto
	 * itself through the filter, then sets the result as the background drawable; any failure is
	 * only logged and the old background stays.
	 */
	public final void applyFilterTo(int color) {
		// With a multiplier of 0, the red, green and blue of each pixel become those of the added
		// color while alpha is left alone, e.g. with 0xFF00FF00 a pixel (200,100,50) turns into
		// (0,255,0).
		ColorFilter filter = new LightingColorFilter(0x000000, color);
		Paint paint = new Paint();
		paint.setColorFilter(filter);

		try {
			Bitmap resultBitmap = BitmapFactory.decodeResource(getResources(), selectedGalleryRes);
			resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawBitmap(resultBitmap, 0, 0, paint);

			BitmapDrawable d = new BitmapDrawable(resultBitmap);
			backgroundFrame.setBackgroundDrawable(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share path for file-system saves: a missing file only shows a toast, and otherwise the share
	 * screen opens, possibly behind an interstitial ad.
	 */
	public final void shareImageUri(String path) {

		final File file = new File(path);
		if (file.exists()) {

			// The preference defaults to "1", so ads are tried unless it has been set to something
			// else; the 1000 ms delay keeps the loading dialog on screen before one of three
			// outcomes is chosen.
			if (prefs.getString("inter_shapes_done", "1").equalsIgnoreCase("1")) {
				showLoadingDialog();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The share activity is started first and the ad is shown over it; the
						// ad's dismiss callback then closes the loading dialog.
						if (shareInterstitialAd != null) {
							Log.e("backup", "no its original");
							Uri uri = Uri.fromFile(file);

							Intent shareIntent = new Intent(ShapesActivity.this, Photoshare.class);
							shareIntent.setData(uri);
							shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
							startActivity(shareIntent);
							shareInterstitialAd.show(ShapesActivity.this);
						} else if (getInterstitialAd() != null) {
							Log.e("backup", "ads backup");
							Uri uri = Uri.fromFile(file);

							Intent shareIntent = new Intent(ShapesActivity.this, Photoshare.class);
							shareIntent.setData(uri);
							shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
							startActivity(shareIntent);
							showAd();
						} else {
							// With no ad available the dialog is closed here, since no ad callback
							// will do it.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							Uri uri = Uri.fromFile(file);
							Intent shareIntent = new Intent(ShapesActivity.this, Photoshare.class);
							shareIntent.setData(uri);
							shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
							startActivity(shareIntent);
						}
					}
				}, 1000);

			} else {
				Uri uri = Uri.fromFile(file);
				Intent shareIntent = new Intent(this, Photoshare.class);
				shareIntent.setData(uri);
				shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
				startActivity(shareIntent);
			}

		} else {
			Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same three-way ad choice as shareImageUri, but the path is parsed as a URI (the MediaStore
	 * result on Android 10 and above), nothing checks that it exists, and the wait is 2000 ms.
	 */
	public final void shareUriString(String path) {
		if (prefs.getString("inter_shapes_done", "1").equalsIgnoreCase("1")) {

			showLoadingDialog();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (shareInterstitialAd != null) {
						Log.e("backup1", "no original");
						Uri uri = Uri.parse(path);
						Intent shareIntent = new Intent(ShapesActivity.this, Photoshare.class);
						shareIntent.setData(uri);
						shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
						startActivity(shareIntent);
						shareInterstitialAd.show(ShapesActivity.this);

					} else if (getInterstitialAd() != null) {
						Log.e("backup1", "no backup");
						Uri uri = Uri.parse(path);
						Intent shareIntent = new Intent(ShapesActivity.this, Photoshare.class);
						shareIntent.setData(uri);
						shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
						startActivity(shareIntent);
						showAd();
					} else {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Uri uri = Uri.parse(path);
						Intent shareIntent = new Intent(ShapesActivity.this, Photoshare.class);
						shareIntent.setData(uri);
						shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
						startActivity(shareIntent);
					}

				}
			}, 2000);

		} else {
			Uri uri = Uri.parse(path);
			Intent shareIntent = new Intent(this, Photoshare.class);
			shareIntent.setData(uri);
			shareIntent.putExtra("AdmobAdId", "YOUR_SHARE_AD_UNIT_ID");
			startActivity(shareIntent);
		}

	}

	/**
	 * Builds a new full-screen, transparent "Loading ad" dialog on each call and keeps it in
	 * loadingDialog so the ad callbacks can close it; it needs context, which onCreate sets.
	 */
	public void showLoadingDialog() {
		Log.e("TAG", "showLoadingAdDialog");
		loadingDialog = new Dialog(context, R.style.AppTheme);
		try {
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingDialog.setContentView(R.layout.loading_ad);
		TextView loading_text = loadingDialog.findViewById(R.id.textloading);

		loading_text.setText("Loading ad");

		loadingDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		loadingDialog.setCancelable(true);
		loadingDialog.show();

	}

	public void setLookupFilter(GPUImageFilter lookupFilter) {
		// A null never replaces a filter already held. The first call may still store null.
		if (this.lookupFilter == null || lookupFilter != null) {
			this.lookupFilter = lookupFilter;
			// filterHelper is the same GPUImage that the filter strip later uses in
			// getBitmapWithFilterApplied, so the filter set here is the one applied.
			filterHelper.setFilter(lookupFilter);
			new AssetLoader.AdHolder(this.lookupFilter);
		}
	}

	@Override
	public void onAdFinished() {
		Log.e("dismisscall", "dismiss callback");

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// The share tab is highlighted even for a repeated tap, before the debounce check returns.
		case R.id.facetune_share:
			selectShareTab();

			if (sharing) {
				return;
			}

			sharing = true;

			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					sharing = false;
				}
			}, 1000);

			if (editMode) {
				// In edit mode the saved image is the shape screen as drawn, so the capture must
				// be taken right before saving.
				captureDrawingCache();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					ImageSaver imageSaver = new ImageSaver();
					String imgName = UUID.randomUUID().toString();

					// Appending "" turns the returned URI into text, and a null result becomes the
					// text "null", which shareUriString then parses.
					editedPath = imageSaver.saveToMediaStore(context, "FaceEnhancer", cacheBitmap, imgName) + "";

					shareUriString(editedPath);
				} else {
					savedImagePath = saveBitmap(cacheBitmap, AppConstants.saveFolder);
					shareImageUri(savedImagePath);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					ImageSaver imageSaver = new ImageSaver();
					String imgName = UUID.randomUUID().toString();

					originalPath = imageSaver.saveToMediaStore(context, "FaceEnhancer", currentBitmap, imgName) + "";

					shareUriString(originalPath);
				} else {
					savedImagePath = saveBitmap(currentBitmap, AppConstants.saveFolder);

					shareImageUri(savedImagePath);
				}
			}
			break;
		case R.id.factune_shapes_color:
			showColorPicker();
			break;
		case R.id.facetune_edit:

			selectEditTab();

			// If shapes were ever opened, the edit tab shows the shape screen with the filter
			// strip under it; otherwise it shows the plain preview with the filter strip.
			if (isShapesEdited) {
				editMode = true;

				colorButton.setVisibility(View.GONE);

				shapeScreen.setVisibility(View.VISIBLE);
				galleryLayout.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
				lookupLayout.setVisibility(View.VISIBLE);
				previewView.setVisibility(View.GONE);
			} else {
				editMode = false;

				colorButton.setVisibility(View.GONE);
				shapeScreen.setVisibility(View.GONE);
				galleryLayout.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
				lookupLayout.setVisibility(View.VISIBLE);
				previewView.setVisibility(View.VISIBLE);
			}
			break;
		// Rebuilds the shape view from currentBitmap so any filter applied so far carries into the
		// shape, and switches on shape mode for good.
		case R.id.shapesEdit:
			selectShapesTab();

			if (currentBitmap != null) {
				imageFrame.removeAllViews();

				SandboxView shapesView = new SandboxView(this, currentBitmap);
				imageFrame.addView(shapesView);

			}

			editMode = true;
			isShapesEdited = true;

			colorButton.setVisibility(View.VISIBLE);
			shapeScreen.setVisibility(View.VISIBLE);
			scrollLayout.setVisibility(View.VISIBLE);
			galleryLayout.setVisibility(View.VISIBLE);
			lookupLayout.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);

			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shapes_activity);
		// context must be set before any loading dialog is built, and prefs must be read before
		// interBackupFlag and the ad load that depends on it.
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		adManager = new AdManager(context);
		interBackupFlag = prefs.getString("inter_backup_common", "1");
		if (prefs.getString("inter_shapes_done", "1").equalsIgnoreCase("1")) {
			loadInterstitialAd();
		}
		display = getWindowManager().getDefaultDisplay();

		selectedGalleryRes = R.drawable.genda;

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;

		// imageSize is the screen width capped at 550, e.g. 1080 px gives 550 and 480 px stays
		// 480.
		imageSize = screenWidth;

		if (screenWidth > 550)
			imageSize = 550;

		savedImagePath = getIntent().getStringExtra("imagePath");

		// On Android 10 and above the incoming string is treated as a content URI and read through
		// a file descriptor; below that it is decoded as a file path, and any failure leaves
		// originalBitmap null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try {
				ParcelFileDescriptor parcelFileDescriptor =
						ShapesActivity.this.getContentResolver().openFileDescriptor(Uri.parse(savedImagePath),
								"r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
						new BitmapFactory.Options());
				parcelFileDescriptor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			originalBitmap = BitmapFactory.decodeFile(savedImagePath);

		}
		filterHelper = new GPUImage(ShapesActivity.this);
		currentBitmap = originalBitmap;
		shapeParent = findViewById(R.id.facetuneshapeparentLayout);
		backgroundFrame = findViewById(R.id.facetuneshapes_background);
		colorButton = findViewById(R.id.factune_shapes_color);
		shapeScreen = findViewById(R.id.facetune_shape_screen);
		imageFrame = findViewById(R.id.facetuneimg_frame);
		galleryLayout = findViewById(R.id.factuneshapeslayout);
		lookupLayout = findViewById(R.id.vintage_gallery);
		bottomShapesLabel = findViewById(R.id.txt_shapesEdit);
		bottomShareLabel = findViewById(R.id.txt_editShare);
		drawingView = shapeParent.findViewById(R.id.facetune_shape_screen);
		scrollLayout = findViewById(R.id.scrollLayout);
		scrollLayout.setVisibility(View.GONE);
		shareButton = findViewById(R.id.facetune_share);
		shareButton.setOnClickListener(this);

		editButton = findViewById(R.id.facetune_edit);
		editButton.setOnClickListener(this);

		shapesButton = findViewById(R.id.shapesEdit);
		shapesButton.setOnClickListener(this);

		previewView = findViewById(R.id.previewImage);
		previewView.setImageBitmap(originalBitmap);

		shapeScreen.setVisibility(View.GONE);

		bindViews();

		Typeface iconFont = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
		bottomShapesLabel.setTypeface(iconFont);
		bottomShareLabel.setTypeface(iconFont);

		colorButton.setOnClickListener(this);
		populateGallery();
		populateLookupList();

		// The shape screen's height is set to the screen width, e.g. 1080 px, and it is centered
		// in its parent.
		RelativeLayout.LayoutParams shapeParams = (RelativeLayout.LayoutParams) shapeScreen.getLayoutParams();
		shapeParams.height = screenWidth;
		shapeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		shapeScreen.setLayoutParams(shapeParams);

		// A photo that could not be decoded ends the screen with a toast; the strips and listeners
		// have already been set up by this point.
		if (originalBitmap != null) {

			SandboxView shapesView = new SandboxView(ShapesActivity.this, currentBitmap);
			imageFrame.addView(shapesView);
		} else {
			Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public void onDestroy() {
		// Recycles the capture and the original photo to free their memory; currentBitmap may
		// point at the same object as originalBitmap.
		super.onDestroy();

		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
			System.gc();
		}

		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}

	}

	/**
	 * Passes the id and this activity to AssetLoader; when the filter is ready it is stored
	 * through setLookupFilter and a render is requested.
	 */
	public void loadLookupFilter(int id) {
		AssetLoader.load(id, ShapesActivity.this, new AssetLoader.OnAssetLoadedListener() {
			@Override
			public void onFilterReady(GPUImageFilter filter) {

				setLookupFilter(filter);
				filterHelper.requestRender();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}

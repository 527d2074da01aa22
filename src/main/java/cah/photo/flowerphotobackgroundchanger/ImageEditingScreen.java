/*
 * Lets the user compose a cut-out foreground photo over a background picture, add movable text
 * boxes and stickers, and then capture the composed canvas as a single bitmap for the next screen.
 * Images pass between screens through static fields: the foreground starts as
 * ImageEraseScreen.sourceBitmap and is replaced by the erase, cut and flip steps, while the
 * finished capture is left in finalBitmap. Toolbar clicks all go through onClick, which opens one
 * bottom panel (adjust, edit, stickers or fonts) and closes the others. Text boxes are TextArtView
 * children of the canvas, and the static activeTextView tells the color slider and font list which
 * box to restyle. A self-reposting runnable watches the soft keyboard and ends text editing when
 * it hides.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cah.photo.flowerphotobackgroundchanger.addSticker.DrawableSticker;
import cah.photo.flowerphotobackgroundchanger.addSticker.StickerView;
import cah.photo.flowerphotobackgroundchanger.addtext.AutoResizeTextView;
import cah.photo.flowerphotobackgroundchanger.touch.ImageTouchListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from the toolbar buttons and from the canvas itself, and seek bar changes from
 * the opacity slider.
 */
public class ImageEditingScreen extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	ImageView backButton, editButton, backgroundButton, stickerButton, colorButton, adjustButton;
	ImageView eraseButton, cutButton, flipButton, doneButton;
	/**
	 * Static so that a TextArtView's edit button can show the font panel through
	 * ImageEditingScreen.fontLayout.
	 */
	public static LinearLayout fontLayout;
	ImageLoader imageLoader;
	RecyclerView stickerList;
	StickerAdapter stickerRecycler;
	LinearLayout stickerLayout;
	/**
	 * Set to true just before each startActivityForResult call and cleared again in
	 * onActivityResult.
	 */
	public static boolean awaitingResult;
	/**
	 * opacity mirrors the seek bar (0 to 255). fontIndex is the font row that FontAdapter draws as
	 * selected, and both adapter clicks and box selection write it.
	 */
	int opacity = 255, shadowMode = 1, fontIndex = 0;
	ImageView mainImageView, bgImageView;
	SeekBar alphaSeekBar;
	LinearLayout adjustLayout, editLayout;
	/**
	 * currentBitmap is the foreground shown in mainImageView and is replaced on flip and on erase
	 * or cut results. finalBitmap holds the canvas capture taken when the done button is pressed.
	 */
	public static Bitmap currentBitmap, finalBitmap;
	Bitmap backgroundBitmap;
	/**
	 * The adapters keep references to these same list objects, so the loaders clear and refill
	 * them in place instead of assigning new lists.
	 */
	ArrayList<String> stickerFilePaths = new ArrayList<>(), fontAssetPaths = new ArrayList<>();
	RelativeLayout canvasLayout;
	/**
	 * Together with stickerOpen, these flags record which panel is open, so a second press on the
	 * same toolbar button closes it.
	 */
	boolean adjustOpen = false, editOpen = false;
	private ArrayList<StickerView> stickerViews;
	/**
	 * Every sticker goes into this one view. stickerViews gets this same reference appended once
	 * per added sticker.
	 */
	public static StickerView stickerView;
	boolean stickerOpen = false;
	/**
	 * -1 means no sticker cell is highlighted.
	 */
	private int selectedStickerIndex = -1;
	/**
	 * Starts at -1 so the first text box gets id 0. finishTextEditing looks boxes up again by
	 * these ids.
	 */
	private int textIdCounter = -1;
	/**
	 * The box most recently created or tapped. Color and font choices apply only to it, and
	 * nothing happens when it is null.
	 */
	public static TextArtView activeTextView;
	private ArrayList<TextArtView> textViews;
	private int screenWidth, screenHeight;
	FontAdapter fontAdapter;
	RecyclerView fontRecycler;
	/**
	 * Stores the slider position as well as the color, so the slider can be moved back to that
	 * position when the box is tapped again.
	 */
	private ColorSlider.OnColorChangeListener colorListener = new ColorSlider.OnColorChangeListener() {
		@Override
		public void onColorChanged(int position, int color) {
			if (ImageEditingScreen.activeTextView != null) {
				ImageEditingScreen.activeTextView.setColorText(color);
				ImageEditingScreen.activeTextView.setColorposition(position);
			}
		}
	};
	ColorSlider colorSlider;
	/**
	 * Visits every child of the canvas, hides each text box's handles and makes its text
	 * non-editable. An emptied box whose tag is 2 gets the placeholder text back. The keyboard is
	 * then hidden, so calling this also ends any typing in progress.
	 */
	private void finishTextEditing() {
		int count = canvasLayout.getChildCount();

		for (int i = 0; i < count; i++) {
			if (canvasLayout.getChildAt(i) instanceof TextArtView) {
				// The box is found again by the id that addTextView gave it from textIdCounter.
				TextArtView textView = findViewById(
						canvasLayout.getChildAt(i).getId());

				textView.deselect();
				if (textView.textView.getText().toString().isEmpty()) {
					// The tag must be an Integer, as setnum stores it, or this cast fails. Only
					// boxes tagged 2 get the placeholder back.
					if ((int) textView.textView.getTag() == 2)
						textView.setstring("Double Tap To Enter Text");
				}
				hideKeyboard(this);
			}
		}
	}
	/**
	 * Used only as the parameter type of setOnDoubleTapListener, which ignores it.
	 */
	public interface TapListener {
	}
	/**
	 * Kept in a field so that onStop can remove it and onRestart can post it again.
	 */
	Runnable keyboardCheck;
	RelativeLayout mainLayout;
	/**
	 * Written by isKeyboardShown as a side effect: the gap in pixels between the root view's
	 * bottom and the bottom of the visible frame.
	 */
	int keyboardHeight;
	/**
	 * Null until a load succeeds, after a failed load, and once an ad has been shown.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * preScale(-1, 1) mirrors along x, and createBitmap shifts the result back into place, so the
	 * size stays the same. For example, a pixel at x = 0 ends up at x = width - 1. Filtering is
	 * on.
	 */
	public static Bitmap flipBitmap(Bitmap source) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	/**
	 * Refills fontAssetPaths only. The sticker adapter holds stickerFilePaths and the font
	 * adapters hold fontAssetPaths by reference, so each loader leaves the other adapter's list
	 * as it is.
	 */
	private void loadAssetFonts(String dirName) {
		fontAssetPaths.clear();
		String[] fontFiles = null;
		try {
			fontFiles = getAssets().list(dirName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < fontFiles.length; i++) {
			fontAssetPaths.add(dirName + "/" + fontFiles[i]);
		}}
	/**
	 * Fills only stickerFilePaths, with absolute paths.
	 */
	private void loadFileStickers(String directoryPath) {
		stickerFilePaths.clear();
		// listFiles guarantees no order, so each sticker's position in the list follows the file
		// system's listing.
		File[] stickerFiles = new File(directoryPath).listFiles();
		for (int i = 0; i < stickerFiles.length; i++) {
			stickerFilePaths.add(stickerFiles[i].getAbsolutePath());
		}
	}
	public static void hideKeyboard(Activity activity) {
		// Any failure, such as no focused view, is swallowed, so this is a no-op when there is
		// nothing to hide.
		try {
			((InputMethodManager) activity.getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
	/**
	 * Sets up the ImageLoader singleton with memory and disk caching and EXIF orientation
	 * handling. StickerAdapter uses it to show sticker thumbnails.
	 */
	private void setupImageLoader() {
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		DisplayImageOptions imageOptions = optionsBuilder.build();
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
		configBuilder.defaultDisplayImageOptions(imageOptions);
		ImageLoaderConfiguration config = configBuilder.build();
		imageLoader.init(config);
	}
	/**
	 * Treats the keyboard as shown when the hidden strip at the bottom is taller than 100 dp. For
	 * example, at density 2.75 the threshold is 275 px, so an 800 px gap returns true and a 0 px
	 * gap returns false.
	 */
	private boolean isKeyboardShown(View rootView) {
		final int softKeyboardHeight = 100;
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		keyboardHeight = rootView.getBottom() - r.bottom;
		return keyboardHeight > softKeyboardHeight * dm.density;
	}
	/**
	 * Shows a thumbnail for each sticker file. Tapping one decodes the full file, adds it as a
	 * DrawableSticker to the shared stickerView and highlights that cell.
	 */
	private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
		private List<String> stickerPaths;

		public StickerAdapter(ArrayList<String> stickerList) {
			this.stickerPaths = stickerList;
		}

		@Override
		public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(StickerAdapter.StickerViewHolder holder, int position) {
			imageLoader.displayImage(Uri.parse("file://" + stickerPaths.get(position)).toString(), holder.stickerImage);

			// The listener captures the position that was bound. notifyDataSetChanged rebinds
			// every cell, which replaces these listeners and moves the highlight.
			holder.stickerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedStickerIndex = position;
					Bitmap stickerBitmap = BitmapFactory.decodeFile(stickerPaths.get(position));
					BitmapDrawable drawable = new BitmapDrawable(stickerBitmap);
					stickerView.addSticker(new DrawableSticker(drawable));
					// The same stickerView reference is appended for every sticker, so the list's
					// size counts the stickers added.
					stickerViews.add(stickerView);
					stickerView.bringToFront();
					notifyDataSetChanged();
				}
			});

			// Recycled cells are reused for other rows, so the border is cleared on every row
			// except the selected one.
			holder.stickerBorder.setBackground(selectedStickerIndex == position ? getResources().getDrawable(R.drawable.sel_border) : null);
		}

		@Override
		public int getItemCount() {
			return stickerPaths.size();
		}

		public class StickerViewHolder extends RecyclerView.ViewHolder {
			public ImageView stickerImage;
			public LinearLayout stickerBorder;

			public StickerViewHolder(View itemView) {
				super(itemView);
				stickerImage = itemView.findViewById(R.id._image);
				stickerBorder = itemView.findViewById(R.id.linearLayout1);
			}
		}
	}
	/**
	 * Shows each font file's cell in that font. Tapping a cell records its index in fontIndex and
	 * in the active box, and applies the font to that box.
	 */
	private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
		private List<String> fontPaths;

		public FontAdapter(ArrayList<String> fontList) {
			this.fontPaths = fontList;
		}

		@Override
		public FontAdapter.FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fontitem, parent, false));
		}

		@Override
		public void onBindViewHolder(FontAdapter.FontViewHolder holder, int position) {
			// A new Typeface is built from the asset path on every bind.
			Typeface typeface = Typeface.createFromAsset(getApplication().getAssets(), fontPaths.get(position));
			holder.fontText.setTypeface(typeface);

			holder.fontText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fontIndex = position;
					if (activeTextView != null) {
						activeTextView.textView.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths.get(position)));
						activeTextView.setfontstyleposition(position);
					}
					notifyDataSetChanged();
				}
			});

			// color_box marks the fontIndex row. null clears the mark from recycled rows.
			holder.fontText.setBackground(fontIndex == position ? getResources().getDrawable(R.drawable.color_box) : null);
		}

		@Override
		public int getItemCount() {
			return fontPaths.size();
		}

		public class FontViewHolder extends RecyclerView.ViewHolder {
			public TextView fontText;

			public FontViewHolder(View itemView) {
				super(itemView);
				fontText = itemView.findViewById(R.id.ffont1);
			}
		}
	}
	/**
	 * Creates a red text box with the placeholder text, tag 2 and the next id. It is sized and
	 * placed by scaling offsets against a 720x1280 reference, then added to the canvas as the
	 * active box. Tapping the box later makes it active again and restores its font and color
	 * controls.
	 */
	private void addTextView() {
		TextArtView textView = new TextArtView(this);
		activeTextView = textView;
		RelativeLayout.LayoutParams layoutParams;
		int paramWidth = 320;
		int paramHeight = 160;
		textIdCounter++;
		activeTextView.setColorText(Color.RED);
		activeTextView.setId(textIdCounter);
		activeTextView.setnum(2);
		activeTextView.setstring("Double Tap To Enter Text");
		// Screens wider than 720 px get a 420x200 box, others 320x160. Examples: on a 1080x1920
		// screen, leftMargin = 200*1080/720 = 300 and topMargin = 260*1920/1280 = 390. On a
		// 720x1280 screen, they are 180*720/720 = 180 and 250*1280/1280 = 250.
		if (screenWidth > 720) {
			layoutParams = new RelativeLayout.LayoutParams(420, paramHeight + 40);
		} else {
			layoutParams = new RelativeLayout.LayoutParams(paramWidth, paramHeight);
		}

		if (screenWidth > 720) {
			layoutParams.leftMargin = (int) ((float) (200 * screenWidth) / 720.0f);
		} else {
			layoutParams.leftMargin = (int) ((float) (180 * screenWidth) / 720.0f);
		}

		if (screenWidth > 720) {
			layoutParams.topMargin = (int) ((float) (260 * screenHeight) / 1280.0f);
		} else {
			layoutParams.topMargin = (int) ((float) (250 * screenHeight) / 1280.0f);
		}

		textView.setLayoutParams(layoutParams);
		// Runs before addView, so only the boxes already on the canvas are deselected and the new
		// one keeps its handles.
		finishTextEditing();
		stickerView.setShowBorder(false);
		stickerView.setShowIcons(false);
		// These starting positions are what the font list and color slider jump to when the box is
		// tapped.
		textView.setfontstyleposition(0);
		textView.setColorposition(36);
		canvasLayout.addView(textView);
		textViews.add(textView);
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				(activeTextView = textView).bringToFront();
				stickerView.setShowBorder(false);
				stickerView.setShowIcons(false);
						fontLayout.setVisibility(View.VISIBLE);
						finishTextEditing();
						loadAssetFonts("typeface");
						// A new adapter is built over the same refilled fontAssetPaths list on
						// each tap.
						fontAdapter = new FontAdapter(fontAssetPaths);
						fontRecycler.setAdapter(fontAdapter);
						fontIndex = activeTextView.getfontstyleposition();
						fontAdapter.notifyDataSetChanged();
						fontRecycler.scrollToPosition(fontIndex);
						colorSlider.setSelection(activeTextView.getColorposition());
						stickerOpen = false;
						stickerLayout.setVisibility(View.GONE);
						stickerButton.setImageResource(R.drawable.stickers_unpresed);
						stickerButton.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}
	/**
	 * A movable text box made of an AutoResizeTextView and close, rotate, zoom, outline and edit
	 * handles, inflated from text_art. Dragging the text moves its margins within the parent, the
	 * zoom handle resizes it, and the rotate handle sets its rotation. The style fields feed
	 * applyStyle.
	 */
	public class TextArtView extends RelativeLayout {
		private CloseListener closeListener;
		public AutoResizeTextView textView;
		private Button closeButton, rotateButton, zoomButton, outlineButton, editTextButton;
		private RelativeLayout rootLayout, parentLayout;
		public LayoutInflater inflater;
		private Context context;
		/**
		 * When true, each touch handler returns true, which consumes the event without acting on
		 * it, and the close and edit buttons do nothing.
		 */
		private boolean locked = false;

		/**
		 * Each gesture reuses these for its own purpose. In a drag they hold the offset from the
		 * touch point to the margins, in a zoom the raw start point, and in a rotation the start
		 * vector from the center. ACTION_DOWN must set them before any move.
		 */
		private int dragOffsetX, dragOffsetY;
		private int startWidth, startHeight;

		private float startLeftMargin, startTopMargin;
		/**
		 * The rotation center in parent coordinates, recorded on the rotate handle's ACTION_DOWN.
		 */
		private int rotateCenterX, rotateCenterY;

		private float startRotation;

		/**
		 * colorIndex and fontStyleIndex are control positions saved so the slider and font list
		 * can be restored. textMode is a copy of the text view's tag, read on each touch.
		 */
		public int colorIndex, fontStyleIndex, textMode;
		private float lineSpacing = 1.0f;
		private int textColor = Color.BLACK;
		/**
		 * Transparent means no shadow: applyStyle clears the shadow in that case.
		 */
		private int shadowColor = Color.TRANSPARENT;
		private int lineSpacingExtra = 0;
		private int shadowDx = 5, shadowDy = 5;
		private int tintRed = 0, tintGreen = 0, tintBlue = 0;

		@SuppressLint("ClickableViewAccessibility")
		public TextArtView(Context context) {
			super(context);
			this.context = context;
			this.rootLayout = this;
			this.dragOffsetX = 0;
			this.dragOffsetY = 0;
			rotateCenterX = 0;
			rotateCenterY = 0;
			inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.text_art, this, true);
			// This default size is replaced by the layout params set in addTextView.
			rootLayout.setLayoutParams(new LayoutParams(320, 160));
			textView = findViewById(R.id.textviewart);
			textView.setText("Double Tap To Enter Text");
			textView.setTextColor(textColor);
			textView.setGravity(Gravity.CENTER);
			textView.setEnableSizeCache(true);
			textView.setTextSize(900.0f);
			closeButton = findViewById(R.id.close);
			rotateButton = findViewById(R.id.rotate);
			zoomButton = findViewById(R.id.zoom);
			outlineButton = findViewById(R.id.outring);
			editTextButton = findViewById(R.id.edit_text);
			textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					return false;
				}
			});
			textView.setOnTouchListener(new OnTouchListener() {
				// A double tap makes the text editable and shows the cursor. Any of the listed
				// placeholder strings is cleared so typing starts from empty text.
				final GestureDetector gestureDetector = new GestureDetector(context , new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						textView.setFocusable(true);
						textView.setFocusableInTouchMode(true);
						textView.setClickable(true);
						textView.setSelected(true);
						textView.setCursorVisible(true);
						if (textView.getText().toString().equals("Double Tap To Enter His Name")
								|| textView.getText().toString().equals("Double Tap To Enter Text")
								|| textView.getText().toString().equals("Double Tap To Enter Her Name")
								|| textView.getText().toString().equals("Double Tap To Enter Name")) {
							textView.setText("");
						}
						return false;
					}
				});
				public boolean onTouch(View v, MotionEvent event) {
					if (locked) { return locked; }

					stickerView.setShowBorder(false);
					stickerView.setShowIcons(false);

					LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();

					// While the text has focus and is being edited, touches are left to the text
					// view, so the box does not move.
					if (textView.isFocused()) {
						return false;
					}
					switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							final int screenX = (int) event.getRawX();
							final int screenY = (int) event.getRawY();
							TextArtView.this.parentLayout = (RelativeLayout) TextArtView.this.getParent();

							// A move is accepted only while at least a third of the box stays
							// inside the parent, and each axis is checked on its own. For example,
							// with a 300 px wide box in a 1080 px parent, leftMargin must stay
							// between -200 and 980. Outside that range, only the other axis moves.
							if (screenX - dragOffsetX > -(rootLayout.getWidth() * 2 / 3)
									&& screenX - dragOffsetX < parentLayout.getWidth() - rootLayout.getWidth() / 3)
								params.leftMargin = screenX - dragOffsetX;

							if (screenY - dragOffsetY > -(rootLayout.getHeight() * 2 / 3) && screenY - dragOffsetY < parentLayout.getHeight() - rootLayout.getHeight() / 3)

								params.topMargin = screenY - dragOffsetY;

							params.rightMargin = -1000;
							params.bottomMargin = -1000;
							rootLayout.setLayoutParams(params);
							break;

						case MotionEvent.ACTION_DOWN:
							// performClick must run before the handles are made visible, because
							// the click listener from addTextView deselects all boxes.
							rootLayout.performClick();
							textMode = (int) textView.getTag();

							// The close handle appears only for boxes tagged 2, which is the tag
							// addTextView sets.
							if (textMode == 2) {
								closeButton.setVisibility(View.VISIBLE);
							} else {
								closeButton.setVisibility(View.GONE);
							}
							rotateButton.setVisibility(View.VISIBLE);
							zoomButton.setVisibility(View.VISIBLE);
							outlineButton.setVisibility(View.VISIBLE);
							editTextButton.setVisibility(View.VISIBLE);
							dragOffsetX = (int) (event.getRawX() - params.leftMargin);
							dragOffsetY = (int) (event.getRawY() - params.topMargin);
							break;
					}
					rootLayout.invalidate();
					// Every event also goes to the gesture detector, so double taps are detected
					// on the same stream.
					return gestureDetector.onTouchEvent(event);
				}
			});

			// On down, records the raw start point, the size and the margins. On move, splits the
			// drag vector into parts along the box's rotated axes. Width grows by twice the
			// along-axis part and leftMargin moves back by one part, so the box grows evenly
			// around its center. Height is handled the same way with the perpendicular part. An
			// axis whose result would be 150 px or less is left as it is.
			zoomButton.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (locked) { return locked; }

					final int X = (int) event.getRawX();
					final int Y = (int) event.getRawY();

					LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							dragOffsetX = X;
							dragOffsetY = Y;

							startWidth = rootLayout.getWidth();
							startHeight = rootLayout.getHeight();

							int[] location = new int[2];

							rootLayout.getLocationOnScreen(location);
							startLeftMargin = params.leftMargin;
							startTopMargin = params.topMargin;
							break;

						case MotionEvent.ACTION_UP:
							// Release and cancel both fire the box's long click.
							rootLayout.performLongClick();
							break;

						case MotionEvent.ACTION_POINTER_DOWN:
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_POINTER_UP:
							rootLayout.performLongClick();
							break;

						case MotionEvent.ACTION_MOVE:
							final float angle = (float) Math.toDegrees(Math.atan2(Y - dragOffsetY, X - dragOffsetX));
							// atan2 returns -180 to 180 degrees. Negative values are shifted into
							// 0 to 360.
							final float finalAngle = (angle < 0) ? angle + 360 : angle;
							final int newWidth = X - dragOffsetX;
							final int newHeight = Y - dragOffsetY;
							final int distanceSquared = newWidth * newWidth + newHeight * newHeight;
							// Example: with the box rotated 90 degrees, dragging 50 px straight
							// down gives an angle of 90, so the relative angle is 0, normal = 50
							// and M = 0. The width therefore grows by 100, which is along the
							// box's own axis.
							final int normal = (int) (Math.sqrt(distanceSquared) * Math.cos(Math.toRadians(finalAngle - rootLayout.getRotation())));
							final int M = (int) (Math.sqrt(distanceSquared) * Math.sin(Math.toRadians(finalAngle - rootLayout.getRotation())));
							final int finalWidth = startWidth + 2 * normal;
							final int finalHeight = startHeight + 2 * M;

							if (finalWidth > 150) {
								params.width = finalWidth;
								params.leftMargin = (int) (startLeftMargin - normal);
							}
							if (finalHeight > 150) {
								params.height = finalHeight;
								params.topMargin = (int) (startTopMargin - M);
							}
							rootLayout.setLayoutParams(params);
							rootLayout.invalidate();
							break;
					}
					rootLayout.invalidate();
					// Refits the text to the new box size after every event.
					textView.refreshTextSize();
					textView.invalidate();
					invalidate();
					return true;
				}
			});
			// Coordinates are taken relative to the parent's screen position, and y is flipped so
			// that up is positive. The new rotation is the start rotation plus the angle turned
			// from the start vector to the current one, taken modulo 360. Example: start vector
			// (100, 0) is at 0 degrees and the current vector (0, -100) is at -90, so the box
			// turns 90 degrees clockwise.
			rotateButton.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (locked) { return locked; }

					LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();

					parentLayout = (RelativeLayout) getParent();
					int[] layoutCoords = new int[2];

					parentLayout.getLocationOnScreen(layoutCoords);

					final int x = (int) event.getRawX() - layoutCoords[0];
					final int y = (int) event.getRawY() - layoutCoords[1];

					// ACTION_MASK strips the pointer index, so multi-touch actions still match the
					// cases below.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {

						case MotionEvent.ACTION_DOWN:
							startRotation = rootLayout.getRotation();
							rotateCenterX = params.leftMargin + getWidth() / 2;
							rotateCenterY = params.topMargin + getHeight() / 2;
							dragOffsetX = x - rotateCenterX;
							dragOffsetY = rotateCenterY - y;
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_DOWN:
						case MotionEvent.ACTION_POINTER_UP:
							break;

						case MotionEvent.ACTION_MOVE:
							final int newCenterX = x - rotateCenterX;
							final int newCenterY = rotateCenterY - y;
							final double radians = Math.atan2(dragOffsetY, dragOffsetX);
							final int findDegree = (int) (Math.toDegrees(radians) -
									Math.toDegrees(Math.atan2(newCenterY, newCenterX)));
							rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
							rootLayout.setRotation((startRotation + findDegree) % 360);

							break;
					}
					rootLayout.invalidate();
					textView.invalidate();
					textView.refreshTextSize();
					return true;
				}
			});
			// The parent is the canvas, so performClick runs the activity's canvas branch, which
			// ends text editing and hides the sticker handles before the box is removed. The box
			// stays in the textViews list.
			closeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (locked) {

					} else {
						if (closeListener != null)
							closeListener.close();
						parentLayout = (RelativeLayout) getParent();
						parentLayout.performClick();
						parentLayout.removeView(rootLayout);
					}
				}
			});
			// Closes the edit, adjust and sticker panels and opens the font panel with the text
			// button shown as pressed. It then rebuilds the font list, and toggles the keyboard so
			// the user can type.
			editTextButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (locked) {
					} else {
						editOpen = false;
						editLayout.setVisibility(View.GONE);

						editButton.setImageResource(R.drawable.edit_unpresed);
						editButton.setBackgroundColor(Color.TRANSPARENT);
						adjustOpen = false;
						adjustLayout.setVisibility(View.GONE);
						adjustButton.setImageResource(R.drawable.adjust_unpresed);
						adjustButton.setBackgroundColor(Color.TRANSPARENT);
						stickerOpen = false;
						stickerLayout.setVisibility(View.GONE);
						stickerButton.setImageResource(R.drawable.stickers_unpresed);
						stickerButton.setBackgroundColor(Color.TRANSPARENT);
						ImageEditingScreen.fontLayout.setVisibility(View.VISIBLE);
						colorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
						colorButton.setImageResource(R.drawable.text_presed);
						loadAssetFonts("typeface");
						fontAdapter = new FontAdapter(fontAssetPaths);
						fontRecycler.setAdapter(fontAdapter);


						if (ImageEditingScreen.activeTextView != null) {
							InputMethodManager inputMethodManager = (InputMethodManager)
									getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is toggled only when some box is active.
							inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				}
			});
		}
		public void setOnCloseListner(CloseListener closeListener) {
			this.closeListener = closeListener;
		}
		public String getstring() {
			return textView.getText().toString();
		}
		public int getfontstyleposition() {
			return fontStyleIndex;
		}
		public int getColorposition() {
			return colorIndex;
		}
		public float getOpacity() {
			return textView.getAlpha();
		}
		public void setstring(String string) {
			textView.setText(string);
		}
		public void setfontstyleposition(int position) {
			fontStyleIndex = position;
		}
		public void setColorposition(int position) {
			colorIndex = position;
		}
		/**
		 * finishTextEditing and ACTION_DOWN both cast this tag to int, so setnum must be called
		 * before either of them sees the box.
		 */
		public void setnum(int tag) {
			textView.setTag(Integer.valueOf(tag));
		}
		/**
		 * Close is set to GONE, while the other handles are set to INVISIBLE and so keep their
		 * layout space. Turning off focus and cursor ends editing.
		 */
		public void deselect() {

			closeButton.setVisibility(View.GONE);
			rotateButton.setVisibility(View.INVISIBLE);
			zoomButton.setVisibility(View.INVISIBLE);
			outlineButton.setVisibility(View.INVISIBLE);
			editTextButton.setVisibility(View.INVISIBLE);
			textView.setFocusable(false);
			textView.setFocusableInTouchMode(false);
			textView.setClickable(false);
			textView.setSelected(false);
			textView.setCursorVisible(false);


		}
		/**
		 * Passing true stops every handler on this box.
		 */
		public void setFree(boolean locked) {
			this.locked = locked;
		}

		/**
		 * Pushes the tint, the shadow (blur 10 with offset shadowDx, shadowDy) and the line
		 * spacing to the text view, then refits the text size.
		 */
		public void applyStyle() {
			textView.applyTint(tintRed, tintGreen, tintBlue);
			if (shadowColor != Color.TRANSPARENT) {
				textView.applyShadow(10f, shadowDx, shadowDy, shadowColor);
			} else {
				textView.clearShadow();
			}
			textView.applySpacing(lineSpacing, lineSpacingExtra);
			rootLayout.invalidate();
			textView.invalidate();
			textView.refreshTextSize();
			invalidate();
		}
		/**
		 * The tint is reset to zero before applyStyle, so a plain color choice replaces any
		 * earlier tint.
		 */
		public void setColorText(int color) {
			textColor = color;
			tintRed = 0;
			tintGreen = 0;
			tintBlue = 0;

			applyStyle();
			textView.setTextColor(textColor);
		}
		public void setFont(Typeface font) {
			textView.setTypeface(font);
			textView.refreshTextSize();
			rootLayout.performLongClick();
		}
		public void setTextGravity(int gravity) {
			textView.setGravity(Gravity.CENTER_VERTICAL | gravity);
			rootLayout.performLongClick();
		}
		public void setOnDoubleTapListener(TapListener tapListener) {
		}
	}
	/**
	 * Renders the canvas through its drawing cache, so the background, foreground, stickers and
	 * visible text boxes all end up in one bitmap at the canvas's on-screen size.
	 */
	public Bitmap captureBitmap() {
		canvasLayout.postInvalidate();
		canvasLayout.setDrawingCacheEnabled(true);
		canvasLayout.buildDrawingCache();
		Bitmap capturedBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.destroyDrawingCache();
		return capturedBitmap;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK and RESULT_CANCELED both clear awaitingResult. Other result codes leave it set.
		if (requestCode == 302) {
			if (resultCode == RESULT_OK) {
				// Request 302 is the erase screen: its static sourceBitmap becomes the new
				// foreground.
				currentBitmap = ImageEraseScreen.sourceBitmap;
				mainImageView.setImageBitmap(currentBitmap);
				awaitingResult = false;
			} else if (resultCode == RESULT_CANCELED) {
				awaitingResult = false;
			}
		}
		if (requestCode == 303) {
			if (resultCode == RESULT_OK) {
				// Request 303 is the free cutting screen: its static resultBitmap becomes the new
				// foreground.
				currentBitmap = FreeCuttingScreen.resultBitmap;
				mainImageView.setImageBitmap(currentBitmap);
				awaitingResult = false;
			} else if (resultCode == RESULT_CANCELED) {
				awaitingResult = false;
			}
		}
		if (requestCode == 304) {
			if (resultCode == RESULT_OK) {
				// Request 304 is the background picker: the "bg_path" extra is decoded from file
				// into the background view.
				backgroundBitmap = BitmapFactory.decodeFile(
						data.getStringExtra("bg_path"));
				bgImageView.setImageBitmap(backgroundBitmap);
				awaitingResult = false;
			} else if (resultCode == RESULT_CANCELED) {
				awaitingResult = false;
			}
		}
		if (requestCode == 305) {
			if (resultCode == RESULT_OK) {
				awaitingResult = false;
			} else if (resultCode == RESULT_CANCELED) {
				awaitingResult = false;
			}
		}
	}

	/**
	 * Asks before discarding the work. YES finishes the cutting screen held in
	 * FreeCuttingScreen.currentActivity, then this activity. NO only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						FreeCuttingScreen.currentActivity.finish();
						finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.cancel();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to discard currently work ?");
		builder.setPositiveButton("YES", dialogListener);
		builder.setNegativeButton("NO", dialogListener);
		AlertDialog dialog = builder.show();
		// The message and button views can be looked up only after show(), so the styling comes
		// after it.
		TextView messageTextView = dialog.findViewById(android.R.id.message);
		TextView yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		messageTextView.setTextSize(16);
		noButton.setTextSize(15);
		yesButton.setTextSize(15);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "appfont.ttf");
		messageTextView.setTypeface(typeface);
		yesButton.setTypeface(typeface);
		noButton.setTypeface(typeface);
		yesButton.setTextColor(getResources().getColor(R.color.colorPrimary));
		noButton.setTextColor(getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * A tap on the canvas (main_rel) ends text editing and hides the sticker handles. Every other
	 * id is a toolbar button. Adjust, edit and sticker toggle their panel and close the rest,
	 * while the text button always opens the font panel and adds a new box.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id != R.id.main_rel) {
			switch (id) {
				case R.id.btnimgadjust:
					fontLayout.setVisibility(View.GONE);
					if (activeTextView != null) {
						((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								activeTextView.getWindowToken(), 0);
					}
					colorButton.setBackgroundColor(Color.TRANSPARENT);
					colorButton.setImageResource(R.drawable.text_unpresed);
					editOpen = false;
					editLayout.setVisibility(View.GONE);
					editButton.setImageResource(R.drawable.edit_unpresed);
					editButton.setBackgroundColor(Color.TRANSPARENT);
					stickerOpen = false;
					stickerLayout.setVisibility(View.GONE);
					stickerButton.setImageResource(R.drawable.stickers_unpresed);
					stickerButton.setBackgroundColor(Color.TRANSPARENT);

					if (adjustOpen) {
						adjustOpen = false;
						adjustLayout.setVisibility(View.GONE);
						adjustButton.setImageResource(R.drawable.adjust_unpresed);
						adjustButton.setBackgroundColor(Color.TRANSPARENT);
					} else {
						adjustOpen = true;
						adjustLayout.setVisibility(View.VISIBLE);
						adjustButton.setImageResource(R.drawable.adjust_presed);
						adjustButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
					}
					break;

				// Closes the panels and shows a progress dialog for 1.5 s. After that it starts
				// the background picker (handled as 304 in onActivityResult), then shows an
				// interstitial if one is loaded.
				case R.id.btnimgbackgroung:
					fontLayout.setVisibility(View.GONE);
					if (activeTextView != null) {
						((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								activeTextView.getWindowToken(), 0);
					}
					colorButton.setImageResource(R.drawable.text_unpresed);
					editOpen = false;
					editLayout.setVisibility(View.GONE);
					editButton.setImageResource(R.drawable.edit_unpresed);
					editButton.setBackgroundColor(Color.TRANSPARENT);
					adjustOpen = false;
					adjustLayout.setVisibility(View.GONE);
					adjustButton.setImageResource(R.drawable.adjust_unpresed);
					adjustButton.setBackgroundColor(Color.TRANSPARENT);
					stickerOpen = false;
					stickerLayout.setVisibility(View.GONE);
					stickerButton.setImageResource(R.drawable.stickers_unpresed);
					stickerButton.setBackgroundColor(Color.TRANSPARENT);
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Showing Ads...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Intent intent = new Intent(ImageEditingScreen.this, ImageFullBackgroundScreen.class);
							awaitingResult = true;
							startActivityForResult(intent, 304);
							showInterstitialAd();
						}
					};
					handler.postDelayed(runnable, 1500);
					break;

				// Each press adds another text box, on top of opening the font panel.
				case R.id.btnimgcolor:
					editOpen = false;
					editLayout.setVisibility(View.GONE);
					editButton.setImageResource(R.drawable.edit_unpresed);
					editButton.setBackgroundColor(Color.TRANSPARENT);
					adjustOpen = false;
					adjustLayout.setVisibility(View.GONE);
					adjustButton.setImageResource(R.drawable.adjust_unpresed);
					adjustButton.setBackgroundColor(Color.TRANSPARENT);
					stickerOpen = false;
					stickerLayout.setVisibility(View.GONE);
					stickerButton.setImageResource(R.drawable.stickers_unpresed);
					stickerButton.setBackgroundColor(Color.TRANSPARENT);
					fontLayout.setVisibility(View.VISIBLE);
					colorButton.setImageResource(R.drawable.text_presed);
					colorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
					loadAssetFonts("typeface");
					fontAdapter = new FontAdapter(fontAssetPaths);
					fontRecycler.setAdapter(fontAdapter);
					addTextView();
					break;

				case R.id.btnimgedit:
					fontLayout.setVisibility(View.GONE);
					if (activeTextView != null) {
						((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								activeTextView.getWindowToken(), 0);
					}
					colorButton.setImageResource(R.drawable.text_unpresed);
					colorButton.setBackgroundColor(Color.TRANSPARENT);
					adjustOpen = false;
					adjustLayout.setVisibility(View.GONE);
					adjustButton.setImageResource(R.drawable.adjust_unpresed);
					adjustButton.setBackgroundColor(Color.TRANSPARENT);
					stickerOpen = false;
					stickerLayout.setVisibility(View.GONE);
					stickerButton.setImageResource(R.drawable.stickers_unpresed);
					stickerButton.setBackgroundColor(Color.TRANSPARENT);

					if (editOpen) {
						editOpen = false;
						editLayout.setVisibility(View.GONE);
						editButton.setImageResource(R.drawable.edit_unpresed);
						editButton.setBackgroundColor(Color.TRANSPARENT);
					} else {
						editOpen = true;
						editLayout.setVisibility(View.VISIBLE);
						editButton.setImageResource(R.drawable.edit_presed);
						editButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
					}
					break;

				case R.id.btnimgediterase:
					Intent eraseIntent = new Intent(this, ImageEraseScreen.class);
					awaitingResult = true;
					startActivityForResult(eraseIntent, 302);
					break;
				case R.id.btnimgeditdone:
					// finishTextEditing must run first, because it can put the placeholder back
					// into emptied boxes. The loop then replaces every placeholder with a space,
					// so untouched boxes come out blank in the capture.
					finishTextEditing();
					for (int i = 0; i < textViews.size(); i++) {
						if (textViews.get(i).getstring().equalsIgnoreCase("Double Tap To Enter Text")) {
							textViews.get(i).setstring(" ");
							Log.e("Hello", "In For Loop");
						}
					}
					stickerView.setShowBorder(false);
					stickerView.setShowIcons(false);
					finalBitmap = captureBitmap();
					// The cutting screen is finished before the delayed switch to EditingScreen.
					// This activity finishes itself after starting it.
					FreeCuttingScreen.currentActivity.finish();
					ProgressDialog progressdialog = new ProgressDialog(this);
					progressdialog.setMessage("Showing Ads...");
					progressdialog.setCancelable(false);
					progressdialog.show();
					final Handler doneHandler = new Handler();
					final Runnable openEditingScreen = new Runnable() {
						@Override
						public void run() {
							progressdialog.dismiss();
							Intent intent = new Intent(ImageEditingScreen.this, EditingScreen.class);
							startActivity(intent);
							showInterstitialAd();
							finish();
						}
					};
					doneHandler.postDelayed(openEditingScreen, 1500);
					break;


				case R.id.btnimgeditcut:
					Intent cuttingIntent = new Intent(this, FreeCuttingScreen.class);
					awaitingResult = true;
					startActivityForResult(cuttingIntent, 303);
					break;

				case R.id.btnimgeditflip:
					// The mirrored bitmap replaces the static foreground, so later steps start
					// from the flipped image.
					currentBitmap = flipBitmap(currentBitmap);
					mainImageView.setImageBitmap(currentBitmap);

					break;
				case R.id.btnimgeditback:
					onBackPressed();
					break;

				case R.id.btnimgsticker:
					fontLayout.setVisibility(View.GONE);
					if (activeTextView != null) {
						((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								activeTextView.getWindowToken(), 0);
					}
					colorButton.setImageResource(R.drawable.text_unpresed);
					colorButton.setBackgroundColor(Color.TRANSPARENT);
					editOpen = false;
					editLayout.setVisibility(View.GONE);
					editButton.setImageResource(R.drawable.edit_unpresed);
					editButton.setBackgroundColor(Color.TRANSPARENT);
					adjustOpen = false;
					adjustLayout.setVisibility(View.GONE);
					adjustButton.setImageResource(R.drawable.adjust_unpresed);
					adjustButton.setBackgroundColor(Color.TRANSPARENT);

					if (!stickerOpen) {
						// The sticker list is reloaded each time the panel opens. The adapter
						// holds the same list object.
						loadFileStickers(getFilesDir() + "/flower_data/Sticker");
						stickerOpen = true;
						stickerLayout.setVisibility(View.VISIBLE);
						stickerButton.setImageResource(R.drawable.stickers_presed);
						stickerButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
					} else {
						stickerOpen = false;
						stickerLayout.setVisibility(View.GONE);
						stickerButton.setImageResource(R.drawable.stickers_unpresed);
						stickerButton.setBackgroundColor(Color.TRANSPARENT);
					}
					break;

			}
		} else {
			finishTextEditing();
			stickerView.setShowBorder(false);
			stickerView.setShowIcons(false);

		}
	}
	/**
	 * Reads the screen size used to place text boxes, and takes the erase screen's bitmap as the
	 * starting foreground. It loads the sticker list once and wires every listener. The font
	 * recycler gets only a layout manager here, and its adapter is set when the font panel first
	 * opens. Finally it starts the keyboard poll.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageeditingscreen);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		this.setupImageLoader();
		stickerViews = new ArrayList<>();
		textViews = new ArrayList<>();
		mainImageView = findViewById(R.id.mainimgedit);
		currentBitmap = ImageEraseScreen.sourceBitmap;
		mainImageView.setImageBitmap(currentBitmap);
		bgImageView = findViewById(R.id.mainbgedit);
		backButton = findViewById(R.id.btnimgeditback);
		editButton = findViewById(R.id.btnimgedit);
		backgroundButton = findViewById(R.id.btnimgbackgroung);
		stickerButton = findViewById(R.id.btnimgsticker);
		colorButton = findViewById(R.id.btnimgcolor);
		editLayout = findViewById(R.id.imgedtlay);
		eraseButton = findViewById(R.id.btnimgediterase);
		cutButton = findViewById(R.id.btnimgeditcut);
		flipButton = findViewById(R.id.btnimgeditflip);
		canvasLayout = findViewById(R.id.main_rel);
		doneButton = findViewById(R.id.btnimgeditdone);
		adjustButton = findViewById(R.id.btnimgadjust);
		adjustLayout = findViewById(R.id.imgadjstlay);
		stickerLayout = findViewById(R.id.stickerlay);
		mainLayout = findViewById(R.id.mainnnnnn);
		stickerView = findViewById(R.id.img_stckview);
		colorSlider = findViewById(R.id.color_hpicker);
		colorSlider.setListener(colorListener);
		fontLayout = findViewById(R.id.fontlay);
		stickerList = findViewById(R.id.stickerdisplayview);
		fontRecycler = findViewById(R.id.typeface_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		stickerList.setLayoutManager(layoutManager);
		loadFileStickers(getFilesDir() + "/flower_data/Sticker");
		stickerRecycler = new StickerAdapter(stickerFilePaths);
		stickerList.setAdapter(stickerRecycler);
		stickerRecycler.notifyDataSetChanged();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		fontRecycler.setLayoutManager(linearLayoutManager);
		alphaSeekBar = findViewById(R.id.sb_opalpha);
		alphaSeekBar.setMax(255);
		// The seek bar runs from 0 to 255, starting fully opaque.
		alphaSeekBar.setProgress(opacity);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		editButton.setOnClickListener(this);
		backgroundButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		eraseButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		canvasLayout.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		adjustButton.setOnClickListener(this);
		mainImageView.setOnTouchListener(new ImageTouchListener());
		// Polls the keyboard state and ends text editing once the keyboard is hidden
		handler.postDelayed(keyboardCheck = new Runnable() {
			@Override
			public void run() {
				// The runnable reposts itself first, so the check repeats every
				// keyboardCheckDelayValue ms until onStop removes it; onRestart posts it again.
				// keyboardShown makes finishTextEditing run once per shown-to-hidden change, and
				// only when a text box has been active.
				handler.postDelayed(this, keyboardCheckDelayValue);
				if (isKeyboardShown(mainLayout.getRootView()))
					keyboardShown = true;
				else if (activeTextView != null) {
					if (keyboardShown) {
						keyboardShown = false;
						finishTextEditing();
					}
				}
			}
		}, keyboardCheckDelayValue);
	}
	@Override
	public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
		if (s.getId() == R.id.sb_opalpha) {
			opacity = progress;
			// ImageView.setAlpha(int) takes 0 to 255, matching the seek bar: 255 is opaque and 0
			// hides the foreground.
			mainImageView.setAlpha(progress);
		}
	}
	/**
	 * Set when the poll sees the keyboard and cleared when it sees the keyboard hidden, so each
	 * hide is acted on once.
	 */
	boolean keyboardShown = false;
	/**
	 * Created when the activity is constructed, so keyboardCheck runs on the main thread's looper.
	 */
	Handler handler = new Handler();
	int keyboardCheckDelayValue = 500;
	@Override
	protected void onResume() {
		// A new interstitial is requested on every resume.
		loadInterstitialAd();
		super.onResume();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the keyboard poll that onStop removed.
		handler.postDelayed(keyboardCheck, keyboardCheckDelayValue);
	}
	@Override
	protected void onStop() {
		// keyboardCheck is posted in onCreate and again in onRestart, so polling resumes after the
		// activity comes back from onStop.
		if (handler != null) {
			handler.removeCallbacks(keyboardCheck);
		}
		super.onStop();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * The ad unit id comes from the interstitial string resource. A failed load leaves the field
	 * null, so showInterstitialAd does nothing.
	 */
	void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				interstitialAd = null;
			}

			@Override
			public void onAdLoaded(InterstitialAd loadedAd) {
				interstitialAd = loadedAd;
			}
		});
	}

	/**
	 * Does nothing when no ad is loaded. The field is cleared once the ad shows, so the same ad is
	 * not shown twice, and the next load happens in onResume.
	 */
	void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show(this);
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
				}

				@Override
				public void onAdShowedFullScreenContent() {
					interstitialAd = null;
				}
			});
		}
	}

	/**
	 * Called by a box's close button, when one is set, before the box is removed from its parent.
	 */
	interface CloseListener {
		public void close();
	}
}

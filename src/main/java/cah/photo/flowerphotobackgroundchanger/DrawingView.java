/*
 * Lets the user paint finger strokes over a bitmap and keeps each stroke as its own undoable
 * object. A stroke grows in currentPath while the finger moves. On release it is stored, with a
 * copy of the current paint, in the paths and paints lists. Undo and redo move the last pair
 * between those lists and the undone ones. onDraw paints the bitmap, then the stored strokes, the
 * stroke in progress and a circle outlining the brush. setBitmap has to be called before the view
 * is laid out or drawn, because onSizeChanged and onDraw both use that bitmap.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawingView extends View{

	int height;
	int width;
	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Paint strokePaint;
	private Path currentPath;
	/**
	 * paths and paints are parallel lists: the paint at each index draws the path at the same
	 * index, so every add or remove changes both.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Paint> paints = new ArrayList<Paint>();
	/**
	 * Undo stacks, newest last. Finishing a new stroke leaves them as they are; only clearCanvas
	 * empties them.
	 */
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	private ArrayList<Paint> undonePaints = new ArrayList<Paint>();
	private int paintColor = 0xFF660000;
	private int strokeWidth = 10;
	private Paint circlePaint;
	private Path circlePath;
	/**
	 * Sets the outline circle's radius to half this value, so the default of 60 gives a circle of
	 * radius 30. setTexture also uses it as the stroke width.
	 */
	int brushSize = 60;
	/**
	 * Static, so it is shared by every DrawingView. While it is false, touches are consumed and
	 * only trigger a redraw.
	 */
	public static boolean drawEnabled = true;
	public DrawingView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	/**
	 * Reads paints by the same index as paths, which relies on the two lists always having the
	 * same length.
	 */
	private void drawPaths(Canvas canvas) {
		int i = 0;
		for (Path p: paths) {
			canvas.drawPath(p, paints.get(i));
			i++;
		}
		canvas.drawPath(circlePath, circlePaint);
	}

	private void init() {
		currentPath = new Path();
		initPaints();
	}

	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setColor(paintColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		bitmapPaint = new Paint();
		circlePaint = new Paint();
		circlePath = new Path();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.BLUE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.RED);
		circlePaint.setStrokeWidth(5);
	}

	/**
	 * init runs after the lists are cleared. It replaces the stroke in progress and rebuilds
	 * strokePaint from paintColor with width 10, so any texture or brush width set earlier is
	 * dropped.
	 */
	public void clearCanvas() {
		paths.clear();
		paints.clear();
		undonePaths.clear();
		undonePaints.clear();
		invalidate();
		init();
	}
	/**
	 * Affects only strokes started after this call; any stroke in progress is discarded. With a
	 * shader set, the stroke takes its pixels from the bitmap, and CLAMP repeats the bitmap's edge
	 * pixels beyond its bounds.
	 */
	public void setTexture(Bitmap bitmap, int size) {
		brushSize = size;
        currentPath = new Path();
        strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		bitmapPaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		BitmapShader shader = new BitmapShader(bitmap,
				Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		strokePaint.setColor(Color.WHITE);
		strokePaint.setShader(shader);
		// set texture and continue drawing
	}
	/**
	 * paintColor is also stored, so clearCanvas rebuilds its default paint in this color.
	 */
	public void setPaintColor(int color) {
		paintColor = color;
		strokePaint.setColor(color);
	}
	/**
	 * Does nothing when there is nothing to redo; otherwise it restores the most recently undone
	 * stroke with its own paint.
	 */
	public void redo() {
		if (undonePaths.size() > 0) {
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			paints.add(undonePaints.remove(undonePaints.size() - 1));
			invalidate();
		}
	}
	public void setPaintStrokeWidth(int width){

	}
	public void setBitmap(Bitmap bitmap, int width, int height){
		this.bitmap = bitmap;
		this.height = height;
		this.width = width;
	}
	public Bitmap getBitmap(){
		// Each call draws every stored stroke, plus the brush outline, onto a copy of the backing
		// bitmap, which itself keeps only the picture.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawPaths(new Canvas(result));
		return result;
	}
	/**
	 * Does nothing when there are no strokes; otherwise it moves the newest stroke and its paint
	 * onto the undo stacks.
	 */
	public void undo() {
		if (paths.size() > 0) {
			undonePaths.add(paths.remove(paths.size() - 1));
			undonePaints.add(paints.remove(paints.size() - 1));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		drawPaths(canvas);
		canvas.drawPath(currentPath, strokePaint);
		canvas.drawPath(circlePath, circlePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The new view size w, h is ignored. The bitmap is rescaled to the size given to setBitmap
		// plus one, e.g. 400 by 300 becomes 401 by 301.
		bitmap = Bitmap.createScaledBitmap(bitmap, width+1, height+1, true);
	}

	/**
	 * ACTION_DOWN starts a stroke and ACTION_MOVE extends it; both redraw the brush circle at the
	 * finger. ACTION_UP ends the stroke, stores it and hides the circle. Any other action returns
	 * false and leaves the stroke in progress untouched.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(! drawEnabled) {
			invalidate();
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentPath.moveTo(x, y);
			circlePath.reset();
			circlePath.addCircle(x, y, brushSize/2.0f, Path.Direction.CW);
			break;
		case MotionEvent.ACTION_UP:
			currentPath.lineTo(x, y);
			paths.add(currentPath);
			// A copy is stored, so a later setPaintColor leaves strokes already finished as they
			// were.
			paints.add(new Paint(strokePaint));
			currentPath = new Path();
			circlePath.reset();
			break;
		case MotionEvent.ACTION_MOVE:
			currentPath.lineTo(x, y);
			circlePath.reset();
			circlePath.addCircle(x, y, brushSize/2.0f, Path.Direction.CW);
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	
	/**
	 * Only requests a redraw; the color argument is not applied.
	 */
	@Override
	public void setBackgroundColor(int color) {
		invalidate();
	}
}

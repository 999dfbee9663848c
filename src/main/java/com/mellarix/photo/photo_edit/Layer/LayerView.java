/*
 * A photo-editing surface stacks six child views: the image drawn into an active rectangle, the
 * unfocused layer objects, the focused object with a white outline, a dimming mask over everything
 * outside the active rectangle, and a delete icon with a caption. Touches go to a
 * LayerViewGestureDetector, which calls back into this view. The first object hit becomes
 * focusedObject and is moved to the end of layerObjectList, so the unfocused view can skip it
 * while the focused view draws it above the rest. Dragging, pinching or rotating shows the delete
 * hint. On release, an object whose rotated bounds no longer overlap the active rectangle is
 * reported to the Listener for removal, and an untransformed tap is reported as a click.
 */
package com.mellarix.photo.photo_edit.Layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.photo.photo_edit.Layer.Text.TextLayerObject;
import com.mellarix.photo.photo_edit.R;

import java.util.List;

public class LayerView extends FrameLayout implements LayerViewGestureDetector.Listener{

    private String TAG = getClass().getName();

    private Bitmap image;
    private LayerObjectList layerObjectList = new LayerObjectList();
    /**
     * Fill colour of the mask drawn over the area outside activeRect.
     */
    private int inactiveColor = Color.BLACK;
    /**
     * activeRect is in view coordinates and is where the image is drawn; object rects are computed
     * relative to it. viewRect covers the whole view and is refreshed on every measure.
     */
    private RectF activeRect, viewRect;
    /**
     * The paths mirror the rects so Path and Region operations can be used; focusedObjectPath is
     * scratch space reused by every outside test.
     */
    private Path viewPath, activePath, focusedObjectPath;
    private Matrix focusedObjectPathMatrix;

    private Listener listener;
    private LayerObjectClickListener layerObjectClickListener;
    private LayerViewGestureDetector layerViewGestureDetector;
    private static final int INVALID_INDEX = -1;

    private ActiveView activeView;
    private NonFocusedObjectsView nonFocusedObjectsView;
    private FocusedObjectView focusedObjectView;
    private InactiveView inactiveView;
    private LayerObject focusedObject;
    private ImageView deleteImage;
    private TextView deleteText;
    /**
     * Remembers which delete icon is showing, so the resource is swapped only when the outside
     * state changes, not on every move.
     */
    private boolean deleteOpened;
    private long showHideAnimationDuration = 100;
    /**
     * Set by the first scroll, scale or rotate of a gesture and reset on down; onUp uses it to
     * tell a drag from a tap.
     */
    private boolean actionDoneOnFocusedObject;

    public LayerView(Context context) {
        super(context);
        setup();
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * The addView order fixes drawing order: image, unfocused objects, focused object, then the
     * mask, so the parts of any object outside activeRect are dimmed, and the delete controls on
     * top.
     */
    private void setup() {
        viewRect = new RectF();
        activeRect = new RectF();
        viewPath = new Path();
        activePath = new Path();
        focusedObjectPath = new Path();
        focusedObjectPathMatrix = new Matrix();

        activeView = new ActiveView(getContext());
        nonFocusedObjectsView = new NonFocusedObjectsView(getContext());
        focusedObjectView = new FocusedObjectView(getContext());
        inactiveView = new InactiveView(getContext());
        deleteImage = new ImageView(getContext());
        deleteText = new TextView(getContext());
        addView(activeView);
        addView(nonFocusedObjectsView);
        addView(focusedObjectView);
        addView(inactiveView);
        addView(deleteImage);
        addView(deleteText);

        deleteImage.setImageResource(R.drawable.img_edit_photo_layer_content_delete_closed);
        // 66 dp in pixels, e.g. 198 px on a 480 dpi screen.
        deleteImage.getLayoutParams().width = convertDpToPixel(66);
        deleteImage.getLayoutParams().height = convertDpToPixel(66);
        deleteImage.requestLayout();
        deleteText.setText("Drag here to delete");
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        deleteText.setTextColor(Color.GRAY);
        deleteText.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        deleteText.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        deleteText.requestLayout();

        // The mask is drawn at 70% opacity, so the image area outside activeRect stays faintly
        // visible.
        inactiveView.setAlpha(0.7f);
        // The delete hint starts fully transparent and is faded in and out only by showOrHide.
        deleteText.setAlpha(0);
        deleteImage.setAlpha(0);

        layerViewGestureDetector = new LayerViewGestureDetector(getContext(), this);
    }

    /**
     * Scales dp by densityDpi / 160 and rounds, e.g. 2 dp at 420 dpi gives round(5.25) = 5 px.
     */
    private int convertDpToPixel(float dp){
        return Math.round(dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Centres the icon horizontally in the view and vertically in the band between
     * activeRect.bottom and the view's bottom, with the text just below it. With a bottom at 1000,
     * an active bottom at 800 and a 198 px icon, the icon top is 900 - 99 = 801. It uses the
     * current widths and heights of the delete views, which are zero before they are laid out.
     */
    private void setupDeleteContents(){
        float imageX = viewRect.centerX() - deleteImage.getWidth() / 2f;
        float imageY = activeRect.bottom + ((viewRect.bottom - activeRect.bottom) / 2f) - deleteImage.getHeight() / 2f;
        deleteImage.setX(imageX);
        deleteImage.setY(imageY);
        float textX = viewRect.centerX() - deleteText.getWidth() / 2f;
        float textY = imageY + deleteImage.getHeight();
        deleteText.setX(textX);
        deleteText.setY(textY);
    }

    /**
     * Fades both delete views to full or zero alpha over showHideAnimationDuration milliseconds,
     * then tells the listener which way it went.
     */
    private void showOrHide(boolean show){
        deleteImage.animate().alpha(show ? 1 : 0).setDuration(showHideAnimationDuration).start();
        deleteText.animate().alpha(show ? 1 : 0).setDuration(showHideAnimationDuration).start();
        if(listener != null){
            if(show){
                listener.onShow(this);
            }
            else{
                listener.onHide(this);
            }
        }
    }

    /**
     * Builds the focused object's rect relative to activeRect, rotates it about its centre by the
     * object's rotation, and tests it against activePath. Both regions are clipped to the view
     * bounds. The result is true only when there is no overlap at all, including when the object
     * lies wholly outside the view.
     */
    private boolean isFocusedObjectOutsideOfActiveRect(){
        RectF objectRect = focusedObject.getRect(activeRect);
        focusedObjectPath.reset();
        focusedObjectPath.addRect(objectRect, Path.Direction.CW);
        focusedObjectPathMatrix.setRotate(focusedObject.rotation, objectRect.centerX(), objectRect.centerY());
        focusedObjectPath.transform(focusedObjectPathMatrix);
        return !doPathsIntersect(focusedObjectPath, activePath, new Region(0, 0, getWidth(), getHeight()));
    }

    /**
     * Converts both paths to regions within clip; Region.op returns true only when the
     * intersection is non-empty.
     */
    private boolean doPathsIntersect(Path a, Path b, Region clip) {
        Region reg1 = new Region();
        reg1.setPath(a, clip);

        Region reg2 = new Region();
        reg2.setPath(b, clip);

        // Return false if the regions quick reject each other
        if (reg1.quickReject(reg2)) return false;

        // Else build the intersection of both paths. If intersection is empty,
        // it means they do not intersect
        return reg1.op(reg2, Region.Op.INTERSECT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the whole-view path current so the mask always covers the measured size.
        viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        viewPath.reset();
        viewPath.addRect(viewRect, Path.Direction.CW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so its callbacks update the focused object's position, scale and
        // rotation before the outside test below. Returning true consumes every event, including
        // ACTION_DOWN, which the view must do to keep receiving the rest of the gesture.
        layerViewGestureDetector.onTouchEvent(event);
        focusedObjectView.invalidate();

        if(focusedObject != null){
            if(isFocusedObjectOutsideOfActiveRect()){
                if(!deleteOpened){
                    deleteImage.setImageResource(R.drawable.img_edit_photo_layer_content_delete_open);
                    deleteText.setVisibility(View.INVISIBLE);
                    deleteOpened = true;
                }
            }
            else{
                if(deleteOpened){
                    deleteImage.setImageResource(R.drawable.img_edit_photo_layer_content_delete_closed);
                    deleteText.setVisibility(View.VISIBLE);
                    deleteOpened = false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDown(float x, float y) {
        // Each new gesture starts as a possible tap. The topmost hit is moved to the end of the
        // list, so it is drawn last and the unfocused view can skip the last entry.
        actionDoneOnFocusedObject = false;
        int intersectedObjectIndex = indexOfIntersectedObject(x, y);
        if(intersectedObjectIndex != INVALID_INDEX){
            focusedObject = layerObjectList.get(intersectedObjectIndex);
            layerObjectList.remove(focusedObject);
            layerObjectList.add(focusedObject);
            nonFocusedObjectsView.invalidate();
        }
    }

    @Override
    public void onDownSecond(float x, float y) {
        // Only when the first finger missed, a two-finger gesture can grab an object between the
        // fingers. For example, fingers at (100, 200) and (300, 400) test the point (200, 300).
        if(focusedObject == null){
            // look for an object under the midpoint of both pointers
            int intersectedObjectIndex = indexOfIntersectedObject((layerViewGestureDetector.getFirstTouchDownPoint().x + x) / 2f, (layerViewGestureDetector.getFirstTouchDownPoint().y + y) / 2f);
            if(intersectedObjectIndex != INVALID_INDEX){
                focusedObject = layerObjectList.get(intersectedObjectIndex);
                layerObjectList.remove(focusedObject);
                layerObjectList.add(focusedObject);
                nonFocusedObjectsView.invalidate();
            }
        }
    }

    @Override
    public void onUp(float x, float y) {
        // The view does not remove an object released outside activeRect itself; it only asks the
        // listener, and only if one is set. Clearing focus before invalidating makes the unfocused
        // view draw every list entry again.
        if(focusedObject != null) {
            if(listener != null) {
                if (isFocusedObjectOutsideOfActiveRect()) {
                    listener.onLayerObjectRemove(focusedObject);
                }
            }
            LayerObject clickedObject = focusedObject;
            focusedObject = null;
            focusedObjectView.invalidate();
            nonFocusedObjectsView.invalidate();
            // A gesture that moved, scaled or rotated the object hides the delete hint; otherwise
            // the release counts as a click on the object.
            if(actionDoneOnFocusedObject) {
                showOrHide(false);
            }
            else{
                if(layerObjectClickListener != null) {
                    layerObjectClickListener.onLayerObjectClicked(clickedObject);
                }
            }
        }
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
        if(focusedObject != null){
            // Drag distance is stored as a fraction of the active rect, e.g. 54 px across a 1080
            // px wide rect adds 0.05 to centerXFactor.
            focusedObject.centerXFactor += distanceX / activeRect.width();
            focusedObject.centerYFactor += distanceY / activeRect.height();
            if(!actionDoneOnFocusedObject){
                showOrHide(true);
                actionDoneOnFocusedObject = true;
            }
        }
    }

    @Override
    public void onScale(float scaleFactor) {
        if(focusedObject != null){
            // The scale is clamped to between 0.3 for text objects (0.5 for others) and 7, e.g. 6
            // × 1.5 = 9 becomes 7.
            float minScale = focusedObject instanceof TextLayerObject ? 0.3f : 0.5f;
            float maxScale = 7;
            focusedObject.scale = Math.max(minScale, Math.min(maxScale, focusedObject.scale * scaleFactor));
            if(!actionDoneOnFocusedObject){
                showOrHide(true);
                actionDoneOnFocusedObject = true;
            }
        }
    }

    @Override
    public void onRotate(float angleAdd) {
        if(focusedObject != null){
            focusedObject.rotation += angleAdd;
            // Java's % keeps the sign, so the rotation stays within (-360, 360), e.g. 350 + 20
            // gives 10 and -350 - 20 gives -10.
            if(focusedObject.rotation == 360 || focusedObject.rotation == -360){
                focusedObject.rotation = 0;
            }
            else{
                focusedObject.rotation = focusedObject.rotation % 360;
            }
            if(!actionDoneOnFocusedObject){
                showOrHide(true);
                actionDoneOnFocusedObject = true;
            }
        }
    }

    private int indexOfIntersectedObject(float x, float y){
        int res = INVALID_INDEX;
        // Searches from the end because later entries are drawn on top, so the topmost object
        // under the point wins; -1 means nothing was hit.
        for(int i = layerObjectList.size() - 1 ; i >= 0 ; i--){
            LayerObject layerObject = layerObjectList.get(i);
            if(ifRotatedRectContainsPoint(layerObject.getRect(activeRect), layerObject.rotation, x, y)){
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Rotates the point by the opposite angle about the rect's centre, into the rect's unrotated
     * frame, so a plain axis-aligned contains check suffices.
     */
    private boolean ifRotatedRectContainsPoint(RectF rectF, float angle, float x, float y){
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle, rectF.centerX(), rectF.centerY());
        float[] points = new float[]{x, y};
        matrix.mapPoints(points);
        return rectF.contains(points[0], points[1]);
    }

    /**
     * Redraws every object; needed after layer objects or the list are changed from outside, since
     * those changes do not invalidate anything here.
     */
    public void refresh(){
        nonFocusedObjectsView.invalidate();
        focusedObjectView.invalidate();
    }

    /**
     * Swaps the list reference without redrawing; call refresh afterwards.
     */
    public void setLayerObjectList(LayerObjectList layerObjectList) {
        this.layerObjectList = layerObjectList;
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        inactiveView.invalidate();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        activeView.invalidate();
    }

    /**
     * Also rebuilds activePath, which the hit, outside and mask logic all read, and re-centres the
     * delete controls under the new rect.
     */
    public void setActiveRect(float l, float t, float r, float b){
        activeRect.set(l, t, r, b);
        activePath.reset();
        activePath.addRect(activeRect, Path.Direction.CW);
        activeView.invalidate();
        inactiveView.invalidate();
        setupDeleteContents();
    }

    /**
     * Offsets activeRect by this view's position on screen; width and height are kept.
     */
    public RectF getActiveRectOnScreen(){
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF rectF = new RectF();
        rectF.left = location[0] + activeRect.left;
        rectF.top = location[1] + activeRect.top;
        rectF.right = rectF.left + activeRect.width();
        rectF.bottom = rectF.top + activeRect.height();

        return rectF;
    }

    /**
     * Returns the same list the view draws from, so edits through it show after refresh.
     */
    public List<LayerObject> getLayerObjectList() {
        return layerObjectList;
    }

    public long getShowHideAnimationDuration() {
        return showHideAnimationDuration;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLayerObjectClickListener(LayerObjectClickListener layerObjectClickListener) {
        this.layerObjectClickListener = layerObjectClickListener;
    }

    /**
     * onShow and onHide follow the delete hint's fades; onLayerObjectRemove asks the owner to
     * delete an object dropped outside activeRect.
     */
    public interface Listener{

        void onShow(LayerView layerView);

        void onHide(LayerView layerView);

        void onLayerObjectRemove(LayerObject layerObject);

    }

    /**
     * Called on release when the focused object was neither dragged, scaled nor rotated.
     */
    public interface LayerObjectClickListener{

        void onLayerObjectClicked(LayerObject layerObject);

    }

    private class ActiveView extends View{

        ActiveView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rect draws the whole bitmap, stretched to fill activeRect exactly.
            if(image != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.drawBitmap(image, null, activeRect, paint);
            }
        }
    }

    private class NonFocusedObjectsView extends View{

        NonFocusedObjectsView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if(layerObjectList.size() > 0){
                int lastIndex = layerObjectList.size() - 1;
                // the focused object sits at the end of the list and is drawn by FocusedObjectView
                if(focusedObject != null){
                    // The lastIndex >= 0 guard keeps the loop empty when the focused object is the
                    // only entry.
                    lastIndex --;
                }
                for(int i = 0 ; lastIndex >= 0 && i <= lastIndex; i++){
                    LayerObject layerObject = layerObjectList.get(i);
                    layerObject.draw(canvas, activeRect);
                }
            }
        }

    }

    private class InactiveView extends View{

        InactiveView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The mask is the view rect minus the active rect, filled with inactiveColor.
            Paint paint = new Paint();
            paint.setColor(inactiveColor);
            Path path = new Path();
            path.set(viewPath);
            path.op(activePath, Path.Op.DIFFERENCE);
            canvas.drawPath(path, paint);
        }
    }

    private class FocusedObjectView extends View{

        private Paint paint;

        FocusedObjectView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // A 2 dp white outline marks the focused object.
            paint.setStrokeWidth(convertDpToPixel(2));
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if(focusedObject != null){
                // The outline is drawn with the same rotation about the rect's centre as the
                // object; save and restore keep the rotation from affecting later drawing.
                focusedObject.draw(canvas, activeRect);
                RectF objectRect = focusedObject.getRect(activeRect);
                canvas.save();
                canvas.rotate(focusedObject.rotation, objectRect.centerX(), objectRect.centerY());
                canvas.drawRect(objectRect, paint);
                canvas.restore();
            }
        }

    }

}

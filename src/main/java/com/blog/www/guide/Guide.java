/*
 * Stands in for GuideView's Guide (com.blog.www.guide), written from this project's callers: a
 * mask laid over the activity's window that darkens everything but the target (circle or rounded
 * rectangle with padding) and places each component's view beside the highlight by its anchor,
 * fit position and offsets (dp). A tap or the back key removes it and calls onDismiss.
 */
package com.blog.www.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Manages at most one mask at a time: mask is non-null from show until dismiss.
 */
public class Guide {

    private final GuideBuilder config;
    private boolean shouldCheckLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /**
     * Whether positions are taken within the window (true) or on the screen (false).
     */
    public void setShouldCheckLocInWindow(boolean check) {
        shouldCheckLocInWindow = check;
    }

    public void show(Activity activity) {
        // Calling show while the mask is already up does nothing.
        if (mask != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // targetView takes precedence over the id. A null target gives an empty highlight, so no
        // hole is cut and the components are placed around a zero-size rectangle.
        View target = config.targetView != null ? config.targetView : activity.findViewById(config.targetViewId);
        mask = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            // The component rides along as the view's tag so that onLayout can read its anchor,
            // fit position and offsets.
            view.setTag(component);
            mask.addView(view);
        }
        // Added to the decor view so that the mask covers the whole window, action bar included.
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The mask needs focus to receive the back key in onKeyUp.
        mask.requestFocus();
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        // The parent may already be null if something else detached the mask; the listener is
        // called in either case.
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        // Cleared before onDismiss, so the listener may call show again.
        mask = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {

        private final View target;
        private final RectF highlight = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context, View target) {
            super(context);
            this.target = target;
            // ViewGroups skip onDraw by default; this turns drawing on so the mask is painted.
            setWillNotDraw(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Black at config.alpha: 255 is opaque and 128 is about half.
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            // AT_MOST lets each component take its wrap size, up to the mask's size.
            int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(w, h);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Recomputed on every layout, so the hole follows the target's current position.
            findHighlight();
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                // Left and right anchors align the view along the highlight's vertical extent; top
                // and bottom anchors align it along the horizontal extent.
                boolean side = c.getAnchor() == Component.ANCHOR_LEFT || c.getAnchor() == Component.ANCHOR_RIGHT;
                float start = side ? highlight.top : highlight.left;
                float end = side ? highlight.bottom : highlight.right;
                float size = side ? h : w;
                // Any fit value other than start or end centres the view. For example, with a
                // highlight top of 100, a bottom of 200 and a child height of 40, y = (100 + 200 -
                // 40) / 2 = 130.
                float fit = c.getFitPosition() == Component.FIT_START ? start
                        : c.getFitPosition() == Component.FIT_END ? end - size : (start + end - size) / 2f;
                switch (c.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        // The view sits outside the highlight, with its right edge on the
                        // highlight's left edge; the other anchors mirror this.
                        x = highlight.left - w;
                        y = fit;
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = highlight.right;
                        y = fit;
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit;
                        y = highlight.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = fit;
                        y = highlight.bottom;
                        break;
                    default:
                        // Any other anchor centres the view on the highlight itself.
                        x = highlight.centerX() - w / 2f;
                        y = highlight.centerY() - h / 2f;
                        break;
                }
                // Offsets are in dp: an xOffset of 10 at density 3 moves the view 30 px.
                int left = Math.round(x + c.getXOffset() * density);
                int top = Math.round(y + c.getYOffset() * density);
                child.layout(left, top, left + w, top + h);
            }
        }

        /**
         * The target's bounds in this view, widened by the padding; a circle style takes the
         * circle around them.
         */
        private void findHighlight() {
            highlight.setEmpty();
            // A missing target, or one not yet laid out (width 0), leaves the highlight empty, so
            // onDraw cuts no hole.
            if (target == null || target.getWidth() == 0) {
                return;
            }
            int[] at = new int[2];
            int[] self = new int[2];
            // Both positions use the same frame, so their difference is the target's offset inside
            // the mask.
            if (shouldCheckLocInWindow) {
                target.getLocationInWindow(at);
                getLocationInWindow(self);
            } else {
                target.getLocationOnScreen(at);
                getLocationOnScreen(self);
            }
            Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
            if (config.fabBeforeSdk21 && target instanceof FloatingActionButton) {
                ((FloatingActionButton) target).getContentRect(bounds);
            }
            bounds.offset(at[0] - self[0], at[1] - self[1]);
            // The left side always uses the general padding; the other sides use their own padding
            // when it is non-zero. With bounds top 0, padding 8 and paddingTop 0, the top becomes
            // -8.
            highlight.set(bounds.left - config.padding,
                    bounds.top - (config.paddingTop != 0 ? config.paddingTop : config.padding),
                    bounds.right + (config.paddingRight != 0 ? config.paddingRight : config.padding),
                    bounds.bottom + (config.paddingBottom != 0 ? config.paddingBottom : config.padding));
            if (config.graphStyle == Component.CIRCLE) {
                // The radius covers the larger side: a 100×60 target with padding 8 gets radius 50
                // + 8 = 58 around the centre, ignoring the per-side paddings.
                float radius = Math.max(bounds.width(), bounds.height()) / 2f + config.padding;
                highlight.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                        bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With EVEN_ODD, the inner shape inside the full-size rectangle is left unpainted and
            // becomes the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // When overlayTarget is set or the highlight is empty, the mask is painted over
            // everything.
            if (!config.overlayTarget && !highlight.isEmpty()) {
                if (config.graphStyle == Component.CIRCLE) {
                    path.addOval(highlight, Path.Direction.CW);
                } else {
                    path.addRoundRect(highlight, config.corner, config.corner, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // In pass-through mode the first press dismisses the mask, and returning false leaves
            // the touch unconsumed by it.
            if (config.outsideTouchable) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
            // Otherwise every touch is consumed, and the mask closes when the finger lifts.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Back closes the mask and is reported as handled.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
    }
}

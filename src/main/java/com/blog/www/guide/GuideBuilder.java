/*
 * Stands in for GuideView's GuideBuilder (com.blog.www.guide), written from this project's
 * callers: collects the target, the mask and highlight settings, the components and the
 * visibility listener, and builds a Guide from them. Sizes are in px.
 */
package com.blog.www.guide;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    View targetView;
    int targetViewId = View.NO_ID;
    int alpha = 255;
    int graphStyle = Component.ROUNDRECT;
    int corner;
    int padding;
    int paddingTop;
    int paddingBottom;
    int paddingRight;
    boolean overlayTarget;
    boolean outsideTouchable;
    boolean fabBeforeSdk21;
    OnVisibilityChangedListener listener;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder() {
    }

    /**
     * The target is looked up in the activity when the guide is shown.
     */
    public GuideBuilder setTargetViewId(int id) {
        targetViewId = id;
        return this;
    }

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    /**
     * Alpha of the dark mask, 0 to 255.
     */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Component.CIRCLE or Component.ROUNDRECT.
     */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        graphStyle = style;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /**
     * Room around the target on every side that has no padding of its own.
     */
    public GuideBuilder setHighTargetPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder setHighTargetPaddingTop(int padding) {
        paddingTop = padding;
        return this;
    }

    public GuideBuilder setHighTargetPaddingBottom(int padding) {
        paddingBottom = padding;
        return this;
    }

    public GuideBuilder setHighTargetPaddingRight(int padding) {
        paddingRight = padding;
        return this;
    }

    /**
     * True covers the target with the mask too; false leaves a clear hole over it.
     */
    public GuideBuilder setOverlayTarget(boolean overlay) {
        overlayTarget = overlay;
        return this;
    }

    /**
     * True lets touches pass through the mask (the first one dismisses it); false keeps them.
     */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    /**
     * A FloatingActionButton before API 21 draws its shadow inside its bounds; true highlights
     * only the button's content area.
     */
    public GuideBuilder isFabBeforeSdk21(boolean before) {
        fabBeforeSdk21 = before;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }
}

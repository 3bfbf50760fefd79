package com.teldevo.support.widget.image;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnotra.sdk.PhotoViewAttacher;

public class PhotoView extends ImageView {

	private final PhotoViewAttacher	attacher;

	private ScaleType		pendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Bypasses the override so the view itself always draws with MATRIX; any other requested
		// type is kept by the attacher instead.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);

		// 父类构造期间设置的缩放类型在附加器创建后再应用
		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	/**
	 * 返回当前的显示矩形.
	 *
	 * @return RectF - 显示矩形
	 */
	private RectF getDisplayRect() {
		return attacher.getDisplayRect();
	}

	/**
	 * 设置缩放。
	 */
	private void setZoom(float scale) {
		attacher.setZoom(scale);
	}

	/**
	 * 允许你启用/禁用缩放
	 *
	 * @param zoomable
	 * Whether the zoom functionality is enabled.
	 */
	private void setZoomable(boolean zoomable) {
		attacher.setZoomable(zoomable);
	}

	/**
	 * 获取当前的最小规模的水平。
	 */
	private float getMinimumScale() {
		return attacher.getMinimumScale();
	}

	/**
	 * 设置当前的中型规模的水平。
	 *
	 * @param mediumScale
	 * 指定的水平。
	 */
	private void setMediumScale(float mediumScale) {
		attacher.setMediumScale(mediumScale);
	}

	/**
	 * 获取当前的中型规模的水平.
	 */
	private float getMediumScale() {
		return attacher.getMediumScale();
	}

	/**
	 * 获取当前的最大规模的水平.
	 */
	private float getMaximumScale() {
		return attacher.getMaximumScale();
	}

	/**
	 * 返回当前的规模。
	 */
	private float getScale() {
		return attacher.getScale();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ScaleType getScaleType() {
		// Reports the attacher's scale type, not the MATRIX the view actually uses.
		return attacher.getScaleType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void onDetachedFromWindow() {
		// Cleanup runs before the view finishes detaching.
		attacher.cleanup();
		super.onDetachedFromWindow();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// 更新附加器的图像信息
		if (null != attacher) {
			attacher.update();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Null while ImageView's own constructor sets an image from attributes, because the
		// attacher is assigned only after super returns.
		if (null != attacher) {
			attacher.update();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != attacher) {
			attacher.update();
		}
	}

	/**
	 * 设置矩阵变化监听器
	 *
	 * @param listener
	 */
	private void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		attacher.setOnMatrixChangeListener(listener);
	}

	/**
	 * 设置图片点击监听器
	 *
	 * @param listener
	 */
	private void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	/**
	 * 设置视图点击监听器
	 *
	 * @param listener
	 */
	private void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// The listener goes to the attacher, not to the View, so the View's own long-click
		// listener stays unset.
		attacher.setOnLongClickListener(l);
	}

	/**
	 * 设置是否可旋转
	 *
	 * @param rotatable
	 */
	private void setRotatable(boolean rotatable) {
		attacher.setRotatable(rotatable);
	}

	/**
	 * 重置缩放，参数未使用
	 *
	 * @param reset
	 */
	private void resetZoom(float reset) {
		attacher.resetZoom();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// ImageView's constructor can call this before the attacher exists; the type is then held
		// in pendingScaleType and applied at the end of the constructor.
		if (null != attacher) {
			attacher.setScaleType(scaleType);
		}
		else {
			pendingScaleType = scaleType;
		}
	}
}

/*
 * Lets a video surface be driven by touch in one of two modes, chosen through setInterceptMove,
 * setAutoMove or setInterceptZoom. While either mode is on, touches are kept from child views and
 * handled here. In move mode, a finished swipe is mapped to a 3x3 direction grid and sent as a
 * command to the attached PlayItemContainer. In zoom mode, double taps, drags and two-finger
 * pinches edit a caller-owned Matrix in place, clamped so the enlarged picture keeps covering the
 * window. setMatrix or setMatrixForVideoStyle must run first: they supply that matrix and the base
 * scale and offset that every reset returns to, and ICustomMethod hears each change of the
 * enlarged state.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;

public class TouchInterceptLayout extends FrameLayout {
	private static final String TAG = "TouchInterceptLayout";
	boolean interceptMove = false;
	boolean interceptZoom = false;
	private PlayItemContainer itemContainer;

	/**
	 * Window and video sizes in pixels, recorded by setMatrix or setMatrixForVideoStyle; topHeight
	 * is subtracted from touch y before the zoom offset is computed.
	 */
	float winHeight;
	float winWidth;
	float topHeight;

	float videoWidth;
	float videoHeight;
	/**
	 * Base unzoomed scale and translation of imgMatrix; every restore rebuilds the matrix from
	 * these four values.
	 */
	float scaleX;
	float scaleY;
	float subX;
	float subY;
	/**
	 * Total zoom applied on top of the base transform, from 1 up to bigScale.
	 */
	float currentScale;
	float bigScale = 3.0f;
	/**
	 * Caller's matrix, changed in place; while it is null, matrix edits are skipped.
	 */
	Matrix imgMatrix = null;
	Boolean isBig = false;

	float startX;
	float startY;
	float endX;
	float endY;
	/**
	 * Allowed range of the matrix translation while enlarged: max is 0 and min is window size
	 * minus scaled image size, so the picture never uncovers the window edge.
	 */
	float minX;
	float maxX;
	float minY;
	float maxY;
	/**
	 * True when the enlarged picture is wider (X) or taller (Y) than the window; dragging on an
	 * axis happens only when it is true.
	 */
	Boolean isMoveX = true;
	Boolean isMoveY = true;

	float startDistance; // 开始距离
	float endDistance; // 结束距离
	float lastDistance; // 最后一次距离
	long lastClickTime = 0; // 上次点击时间
	static final int DRAG = 1;
	static final int ZOOM = 2;// 放大
	static final int DIGITAL = 3;	
	static final int DOUBLE_CLICK_TIME_SPACE = 300; // 双击时间间隔
	static final int DOUBLE_POINT_DISTANCE = 10; // 双指头间隔距离
	/**
	 * Indexed by column plus row from a swipe: column 0 for left, 3 for little horizontal motion,
	 * 6 for right; row adds 0 for up, 1 for little vertical motion, 2 for down. The -1 at the
	 * centre means no command.
	 */
	private static final int[] MOVE_PTZ_CMDS = { 21, 11, 22, 9, -1, 10, 23, 12, 24 };
	/**
	 * Static, so the last setMatrixForVideoStyle call sets it for every instance.
	 */
	private static boolean KEEP_SCALE = true;

	private float moveStartX;
	private float moveStartY;
	/**
	 * Swipe threshold of 50 dp converted to pixels; getContext works here because field
	 * initializers run after the super constructor.
	 */
	private int validRange = ViewUtil.dip2px(getContext(), 50);
	static final int NONE = 0;
	private int mode = NONE;
	
	public interface ICustomMethod {
		void customMethod(Boolean isBig);
	}

	ICustomMethod mCustomMethod = null;

	public TouchInterceptLayout(Context pContext) {
		super(pContext);
	}

	public TouchInterceptLayout(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public TouchInterceptLayout(Context pContext, AttributeSet pAttrs,
			int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * True turns move interception off and sends 15 with argument 1; false turns it on and sends
	 * 15 with 0. The flag changes even when no container is attached.
	 */
	public void setAutoMove(boolean inter) {
		interceptMove = !inter;
		if (itemContainer == null) {
			return;
		}
		if (inter) {
			this.itemContainer.sentAutoPtzCMD(15, 1);
		} else {
			this.itemContainer.sentAutoPtzCMD(15, 0);
		}
	}

	/**
	 * Turning interception off sends command 0 and then detaches the container, so
	 * setItemContainer must be called again before swipes send anything.
	 */
	public void setInterceptMove(boolean pIntercept) {

		interceptMove = pIntercept;

		if (pIntercept)
			return;
		if (itemContainer != null) {
			itemContainer.sentPtzCMD(0, 4);
			itemContainer = null;
		}
	}

	public void setItemContainer(PlayItemContainer container) {
		this.itemContainer = container;
	}

	public boolean isInterceptZoom() {
		return interceptZoom;
	}

	public boolean isPtzMove() {
		return interceptMove;
	}

	/**
	 * Leaving zoom mode drops any enlargement at once, without notifying mCustomMethod.
	 */
	public void setInterceptZoom(boolean pIntercept) {
		interceptZoom = pIntercept;
		if (pIntercept)
			return;
		// Restores the unzoomed base transform computed by setMatrix or setMatrixForVideoStyle.
		if (imgMatrix != null) {
			imgMatrix.reset();
			imgMatrix.postScale(scaleX, scaleY);
			imgMatrix.postTranslate(subX, subY);
		}
		isBig = false;
		currentScale = 1.0f;
	}

	/**
	 * Returning true takes the whole gesture from child views once either mode is on.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (interceptZoom) {
			return true;
		}
		if (interceptMove) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (interceptMove) {
			// Starts at the right-hand column; the up case lowers it to 3 or 0 and adds the row.
			// If validRange is 100 px, a swipe of +150 px in x and +20 px in y keeps 6 and adds 1,
			// giving index 7 and command 12; a tiny tap gives 3+1=4, whose -1 sends nothing.
			int index = 6;
			// Only the first down and the final up are read, using raw screen coordinates.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveStartX = event.getRawX();
				moveStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				float subX = event.getRawX() - moveStartX;
				float subY = event.getRawY() - moveStartY;
				if (subX > validRange) {

				} else if (subX >= -validRange) {
					index = 3;
				} else {
					index = 0;
				}
				if (subY > validRange) {
					index += 2;
				} else if (subY >= -validRange) {
					index += 1;
				}

				if (itemContainer != null && MOVE_PTZ_CMDS[index] != -1) {
					itemContainer.sentPtzCMD(MOVE_PTZ_CMDS[index], 4);
				}
				break;
			}
		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onTouchPointDown(event);
				break;
			// Lifting any finger ends the current drag or pinch; a new gesture needs a fresh down.
			case MotionEvent.ACTION_UP:
				onTouchUp();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onTouchUp();
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			}
		}
		// Always consumes the event so later move and up events keep arriving here.
		return true;
	}

	/**
	 * Stretches the video to fill the window with independent X and Y scales and no offset.
	 * Example: a 1920x1080 video in a 1080x600 window gives scaleX 0.5625 and scaleY about 0.556.
	 */
	public void setMatrix(Matrix pMatrix, int pScreenWidth,
			int pScreenHeight, int pVideoWidth, int pVideoHeight, int TOP_HEIGHT, ICustomMethod customMethod) {
		winWidth = pScreenWidth;
		winHeight = pScreenHeight;
		topHeight = TOP_HEIGHT;
		videoWidth = pVideoWidth;
		videoHeight = pVideoHeight;

		mCustomMethod = customMethod;
		imgMatrix = pMatrix;

		scaleX = winWidth / videoWidth;
		scaleY = winHeight / videoHeight;
		currentScale = 1f;
		subX = 0;
		subY = 0;
		imgMatrix.reset();
		imgMatrix.postScale(scaleX, scaleY);
		imgMatrix.postTranslate(subX, subY);

		ULog.i(TAG, ">>>>>>>>>>>>>>>>> scaleX : = " + scaleX);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> scaleY : = " + scaleY);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> winWidth : = " + pScreenWidth);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> winHeight : = " + pScreenHeight);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> topHeight : = " + TOP_HEIGHT);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> videoWidth : = " + pVideoWidth);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> videoHeight : = " + pVideoHeight);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> imgMatrix : = " + imgMatrix);

	}
	
	/**
	 * Same role as setMatrix, but the fit follows the stored Video_Style setting: when it equals
	 * its default value the aspect ratio is kept, otherwise the picture is stretched as in
	 * setMatrix.
	 */
	public void setMatrixForVideoStyle(Matrix pMatrix, int pScreenWidth,
			int pScreenHeight, int pVideoWidth, int pVideoHeight, int TOP_HEIGHT, ICustomMethod customMethod) {
		winWidth = pScreenWidth;
		winHeight = pScreenHeight;
		topHeight = TOP_HEIGHT;
		videoWidth = pVideoWidth;
		videoHeight = pVideoHeight;

		ULog.i(TAG, ">>>>>>>>>>>>>>>>> scaleX : = " + scaleX);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> scaleY : = " + scaleY);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> winWidth : = " + pScreenWidth);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> winHeight : = " + pScreenHeight);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> topHeight : = " + TOP_HEIGHT);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> videoWidth : = " + pVideoWidth);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> videoHeight : = " + pVideoHeight);
		ULog.i(TAG, ">>>>>>>>>>>>>>>>> imgMatrix : = " + imgMatrix);
		
		mCustomMethod = customMethod;
		imgMatrix = pMatrix;
		
		currentScale = 1f;
		subX = 0;
		subY = 0;
		imgMatrix.reset();
		String style = AppPreferences.getPreferences(getContext(), "Settings").getStringPreferences("Video_Style", "原始比例");
		KEEP_SCALE = style.equals("原始比例");
		// Both branches end with the smaller ratio on both axes and centre the spare space.
		// Example: a 1920x1080 video in a 1080x600 window takes the else branch; scaleY, about
		// 0.556, is smaller, so subX = (1080 - 1920*0.556)/2, about 6.7 px of side margin.
		if (KEEP_SCALE) {
			if (pVideoWidth <= pScreenWidth && pVideoHeight <= pScreenHeight) {
				scaleX = winWidth / (float)videoWidth;
				scaleY = winHeight / (float)videoHeight;
				
				if (scaleX > scaleY) {
					scaleX = scaleY;
					subX = (winWidth - videoWidth * scaleY) / 2;
					imgMatrix.postScale(scaleY, scaleY);
					imgMatrix.postTranslate(subX, 0);
				}
				
				else {
					scaleY = scaleX;
					subY = (winHeight - videoHeight * scaleX) / 2;
					imgMatrix.postScale(scaleX, scaleX);
					imgMatrix.postTranslate(0, subY);
				}
			}
			else {
				scaleX = winWidth / (float)videoWidth;
				scaleY = winHeight / (float)videoHeight;
				
				if (scaleY > scaleX) {
					subY = (winHeight - videoHeight * scaleX) / 2;
					scaleY = scaleX;
					imgMatrix.postScale(scaleX, scaleX);
					imgMatrix.postTranslate(0, subY);
				}
				
				else {
					subX = (winWidth - videoWidth * scaleY) / 2;
					scaleX = scaleY;
					imgMatrix.postScale(scaleY, scaleY);
					imgMatrix.postTranslate(subX, 0);
				}
			}
		}
		
		else {
			scaleX = winWidth / (float)videoWidth;
			scaleY = winHeight / (float)videoHeight;
			imgMatrix.postScale(scaleX, scaleY);
			imgMatrix.postTranslate(0, 0);
		}
		
	}

	/**
	 * A down within 300 ms of the previous down toggles enlargement at the tap point; otherwise an
	 * already enlarged picture starts a drag. lastClickTime is updated on every down, so a third
	 * quick tap toggles back.
	 */
	public void onTouchDown(MotionEvent event) {
		mode = NONE;
		startX = event.getX();
		startY = event.getY();
		if (event.getPointerCount() == 1) { // 说明此时是单指操作
			if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
				changeSize(startX, startY);
			} else if(isBig){
				mode = DRAG;
			}
		}
		lastClickTime = event.getEventTime();
	}

	/**
	 * A second finger more than 10 px from the first starts pinch zoom; that spread is the
	 * reference for both the threshold and the first ratio.
	 */
	public void onTouchPointDown(MotionEvent event) {
		startDistance = lastDistance = getDistance(event);
		if (startDistance > DOUBLE_POINT_DISTANCE) {
			mode = DIGITAL;
		} else {
			mode = NONE;
		}
	}

	public void onTouchMove(MotionEvent event) {
		float moveX = 0;
		float moveY = 0;
		// Each step is clamped against the matrix's current offset; startX and startY then advance
		// so the next event applies only the new delta.
		if (mode == DRAG && (isMoveX || isMoveY)) {
			float[] xy = getTranslateXY(imgMatrix);
			if (isMoveX) {// 只有在横向拉伸时才允许左右移动
				endX = event.getX();
				moveX = endX - startX;
				if (xy[0] + moveX <= minX) {// 不超出左边界
					moveX = minX - xy[0];
				}
				if (xy[0] + moveX >= maxX) {
					moveX = maxX - xy[0];
				}
			}
			if (isMoveY) {// 只有在纵向拉伸时才允许上下移动
				endY = event.getY();
				moveY = endY - startY;
				if (xy[1] + moveY <= minY)// 不超出上边界
					moveY = minY - xy[1];
				if (xy[1] + moveY >= maxY)// 不超出下边界
					moveY = maxY - xy[1];
			}
			if (imgMatrix != null) {
				imgMatrix.postTranslate(moveX, moveY);
				startX = endX;
				startY = endY;
			}
		} else if (mode == ZOOM && event.getPointerCount() > 1) {
			endDistance = getDistance(event);
			float gap = endDistance - startDistance;
			if (Math.abs(gap) > 10f) {
				if (isBig) {// 双指头关闭放大
					if (gap < 0) {
						changeSize(0, 0);
						mode = NONE;
					}
				} else {
					if (gap > 0) {// 双指头放大做放大处理
						changeSize(event.getX(0) / 2 + event.getX(1) / 2,
								event.getY(0) / 2 + event.getY(1) / 2);
						mode = NONE;
					}
				}
			}
		}
		else if(mode == DIGITAL && event.getPointerCount() > 1) {
			// Nothing scales until the spread differs from the starting spread by more than 10 px;
			// after that each event scales by the ratio to the previous spread, so currentScale
			// accumulates.
			endDistance = getDistance(event);
			float gap = endDistance - startDistance;
			if (Math.abs(gap) > 10f) {
				float zScale = endDistance / lastDistance;
				float checkScale = currentScale * zScale;
				currentScale = checkScale;
				// Pinching back to 1 or less forces isBig true so changeSize takes its restore
				// branch, then ends the gesture.
				if (checkScale <= 1) {
					// isBig为true时changeSize恢复原始大小
					isBig = true;
					changeSize(0,0);// 双指头关闭放大
					mode = NONE;
				} else {
					// Caps the total at bigScale by shrinking this step. Example: currentScale 2.5
					// and ratio 1.5 give 3.75, so zScale becomes 1.5*3/3.75 = 1.2, landing exactly
					// on 3, and the pinch ends.
					if (checkScale > bigScale) {
						zScale = zScale * bigScale / checkScale;
						currentScale = bigScale;
						mode = NONE;
					}
					changeSize((event.getX(0)+event.getX(1)) / 2,
							(event.getY(0)+event.getY(1)) / 2,
							zScale);
					lastDistance = endDistance;
				}
			}
		}
	}

	public void clearMatrix() {
		imgMatrix = null;
	}

	public void onTouchUp() {
		mode = NONE;
	}

	/**
	 * 处理双击事件
	 * 
	 * @param x
	 * @param y
	 */
	private void changeSize(float x, float y) {
		if (!isBig) {
			if (imgMatrix != null) {
				imgMatrix.postScale(bigScale, bigScale);// 双指头放大做放大处理或者双击放大
			}
			// Scaling about the origin moves point x to 3x, so shifting by -(x*(bigScale-1)) keeps
			// the tapped point under the finger. Example: with no base offset and a picture
			// filling a 1080 px window, a tap at x=900 gives -1800, inside minX = -(3240-1080) =
			// -2160.
			float subx = -(x * (bigScale - 1));
			float suby = -((y - topHeight) * (bigScale - 1));
			float imgWidth = videoWidth * scaleX * bigScale;
			float imgHeight = videoHeight * scaleY * bigScale;
			if (imgHeight > winHeight) {
				minY = -(imgHeight - winHeight);
				maxY = 0;
				isMoveY = true;
				// After the scale, the base offset has become subY*bigScale, so the total offset
				// is that plus suby; these checks clamp the total into [minY, 0].
				if (-suby < (subY * bigScale)) {
					suby = -(subY * bigScale);
				}
				if (suby + subY * bigScale < minY) {
					suby = -(imgHeight + subY * bigScale - winHeight);
				}
			} else {
				isMoveY = false;
			}
			if (imgWidth > winWidth) {
				minX = -(imgWidth - winWidth);
				maxX = 0;
				isMoveX = true;
				// Same clamp for the horizontal total, into [minX, 0].
				if (-subx < (subX * bigScale)) {
					subx = -(subX * bigScale);
				}
				if (subx + subX * bigScale < minX) {
					subx = -(imgWidth + subX * bigScale - winWidth);
				}
			} else {
				isMoveX = false;
			}
			if (imgMatrix != null) {
				imgMatrix.postTranslate(subx, suby);
				isBig = true;
				currentScale = bigScale;
			}
		} else {
			// Restoring rebuilds the base transform from scratch, discarding any drag.
			if (imgMatrix != null) {
				imgMatrix.reset();
				imgMatrix.postScale(scaleX, scaleY);
				imgMatrix.postTranslate(subX, subY);
			}
			isBig = false;
			currentScale = 1.0f;
		}
		if (mCustomMethod != null) {
			mCustomMethod.customMethod(isBig);
		}
	}

	/**
	 * 处理双指头放大或缩小事件
	 * 
	 * @param x
	 * @param y
	 */
	private void changeSize(float x, float y, float zoomScale) {

		// currentScale already holds the new total set by onTouchMove, so the sizes below use it
		// while the matrix receives only this step's ratio.
		if (imgMatrix != null) {
			imgMatrix.postScale(zoomScale, zoomScale);// 双指头缩放
		}
		float subx = -(x * (zoomScale - 1));
		float suby = -((y - topHeight) * (zoomScale - 1));
		float imgWidth = videoWidth * scaleX * currentScale;
		float imgHeight = videoHeight * scaleY * currentScale;
		// Offset read after scaling, so the clamps below act on the real total translation.
		float xy[] = getTranslateXY(imgMatrix);
		if (imgHeight > winHeight) {
			minY = -(imgHeight - winHeight);
			maxY = 0;
			isMoveY = true;
			if (xy[1] + suby < minY)// 不超出上边界
				suby = minY - xy[1];
			if (xy[1] + suby > maxY)// 不超出下边界
				suby = maxY - xy[1];
		} else {
			isMoveY = false;
		}
		if (imgWidth > winWidth) {
			minX = -(imgWidth - winWidth);
			maxX = 0;
			isMoveX = true;
			if (xy[0] + subx <= minX) {// 不超出左边界
				subx = minX - xy[0];
			}
			if (xy[0] + subx >= maxX) {
				subx = maxX - xy[0];
			}
		} else {
			isMoveX = false;
		}
		if (imgMatrix != null) {
			imgMatrix.postTranslate(subx, suby);
		}
		// Only an enlargement is reported here; a return to 1 is reported by the two-argument
		// changeSize.
		if (currentScale > 1f) {
			isBig = true;
			if (mCustomMethod != null) {
				mCustomMethod.customMethod(isBig);
			}
		}
	}

	/**
	 * 获取当前矩阵的平移位置
	 * 
	 * @param pMatrix
	 * @return
	 */
	private float[] getTranslateXY(Matrix pMatrix) {
		// With a null matrix, the zero-filled array yields offset (0, 0).
		float[] values = new float[9];
		if (pMatrix != null) {
			pMatrix.getValues(values);
		}
		return new float[] { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
	}

	/**
	 * 获取两指头距离
	 * 
	 * @param event
	 * @return
	 */
	private float getDistance(MotionEvent event) {
		// Needs at least two pointers; callers use it only on a pointer-down or when more than one
		// pointer is present.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}

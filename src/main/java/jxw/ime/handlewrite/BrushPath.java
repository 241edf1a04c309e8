/*
 * Turns the touch samples of one pen stroke into a smoothed Android Path. Down, move and up events
 * fill five point lists: list 0 holds the raw samples, and lists 1 to 4 hold points set sideways
 * from each move sample by one and two times a speed-dependent width. setPath joins each list with
 * quadratic curves through midpoints, and getPath returns either that outline or, for a stroke
 * that never moved, a small oval at the lift point. onTouchDown must begin each stroke because it
 * seeds every list.
 */
package jxw.ime.handlewrite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

public class BrushPath {
	private float width=0.5f ;
	private boolean isMove = false; //判断是触摸还是移动
	private Paint mPaint =null;
	private final float maxStrokeWidth = 19/3f;
	/**
	 * strokeWidth's formula reaches this floor, 0.4 of HALF_PAINT_WIDTH, at velocity 3.6, so any
	 * faster stroke is drawn at this width.
	 */
	private final float minStrokeWidth = 2.5333335f;
	private static final float HALF_PAINT_WIDTH = 19/3f;
	private static final float VELOCITY_FILTER_WEIGHT = 0.5f;
	private static final float MAX_VELOCITY = 6;
	
	
	private float lastVelocity = 0;
	private RectF rect = new RectF();
	private Path path = new Path();
	/*******************获得path**********************/

	
	private void setPath(){
		path.reset();
		// After clear() every list is empty, so the path stays reset; only list 0 is tested.
		if(mPath.get(0).isEmpty()) return;
		
		PointF first = new PointF(0, 0);
		
		// Each list becomes its own subpath. For four points p0 to p3 this gives moveTo p0, quadTo
		// with control p1 ending at the midpoint of p1 and p2, then lineTo p3. A list holding only
		// the down and up points becomes one straight line.
		for(int c=0; c < mPath.size(); c++){
			first = mPath.get(c).get(0);
			path.moveTo(first.x, first.y);
			
			for(int i = 2; i < mPath.get(c).size() - 1;i++){
				
				PointF p0 = mPath.get(c).get(i -1);
				PointF curPoint = mPath.get(c).get(i);
//*****************************二次贝塞尔曲线****************************************/					
				path.quadTo(p0.x, p0.y, (p0.x + curPoint.x)/2, (p0.y + curPoint.y)/2);
				
			}
			path.lineTo(mPath.get(c).get(mPath.get(c).size()-1).x, mPath.get(c).get(mPath.get(c).size()-1).y);
		}
	}
	
	//控制点算法
	private float[] getControlPoint(PointF p0, PointF p1, PointF p2,PointF p3) { 
        float x0 = p0.x; 
        float x1 = p1.x; 
        float x2 = p2.x; 
        float x3 = p3.x; 
        float y0 = p0.y; 
        float y1 = p1.y; 
        float y2 = p2.y; 
        float y3 = p3.y; 
    
        //计算长度比例 
        double ld01 = Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
        double ld12 = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
        double ld23 = Math.sqrt((x3-x2)*(x3-x2)+(y3-y2)*(y3-y2)); 
        double k1 = ld01/(ld01+ld12);
        double k2 = ld12/(ld12+ld23)  ;
        
        //计算中间点 
        double xm1 = (x0+x1)/2;
        double xm2 = (x1+x2)/2;
        double ym1 = (y0+y1)/2;
        double ym2 = (y1+y2)/2;
        double xm3 = (x2+x3)/2;
        double ym3 = (y2+y3)/2;
        
        double xc1 = xm1+(xm2-xm1)*k1 ;
        double yc1 = ym1+(ym2-ym1)*k1 ;
        double xc2 = xm2+(xm3-xm2)*k2  ;
        double yc2 = ym2+(ym3-ym2)*k2 ;
        
        float[]p = new float[4];
        p[0] = (float)(xc1 + (xm2-xc1)*0.5  + x1 - xc1);  
        p[1] = (float)(yc1 + (ym2-yc1)*0.5   + y1 - yc1);   
        p[2] = (float)(xc2 + (xm2-xc2)*0.5   + x2 - xc2); 
        p[3] = (float)(yc2 + (ym2-yc2)*0.5  + y2 - yc2);
        
        return p;
    } 


	/**
	 * A stroke with no move returns the shared path holding the oval from onTouchUp's 4 by 4 box,
	 * and the next getPath or drawPath call resets it. A moved stroke returns a copy that later
	 * calls leave alone.
	 */
	public Path getPath() {
		if (!isMove) {
        	path.reset();
            path.addOval(rect, Path.Direction.CW);
           
            return path;
		}else {
			setPath();
			return new Path(path);
		}			
	}
	
	/**
	 * Rebuilds the curve outline whether or not the stroke moved, and draws it with the caller's
	 * paint.
	 */
	public void drawPath(Canvas canvas,Paint paint) {
		setPath();		
		canvas.drawPath(path, paint);
	}
	
	
	/**************设置点***************/
	public BrushPath() {
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
	}
	
	
	public void onTouchDown(float x, float y,long t) {
		isMove = false;
		// Every list restarts with the down point, which gives onTouchMove the earlier sample it
		// reads at size-2.
		for(int i=0; i<mPath.size(); i++){
			mPath.get(i).clear();	
			mPath.get(i).add(new PointF(x, y,t));
		}
	}
	
	public void onTouchUp(float x, float y,long t) {
		for(int i=0; i<mPath.size(); i++){
			mPath.get(i).add(new PointF(x, y,t));
		}
			if (!isMove) {
				rect.left = x - 2;
				rect.top = y - 2;
				rect.right = x + 2;
				rect.bottom = y + 2;
			}		
		// Resetting the width and the filtered velocity makes the next stroke's smoothing start
		// from rest.
		width=0.5f;
		lastVelocity = 0;
	}
	
	public void onTouchMove(float x, float y ,long t) {
		isMove = true;
		// Needs a prior onTouchDown; otherwise index size-2 is out of range.
		mPath.get(0).add(new PointF(x, y,t));
		
		PointF curPoint = mPath.get(0).get(mPath.get(0).size()-1);
		PointF lastPoint = mPath.get(0).get(mPath.get(0).size()-2);
		// The angle points from the new sample back to the previous one. addPoint turns it a
		// quarter turn to get the sideways offsets.
		double angleVelocity = getRad(curPoint, lastPoint);
				
		float velocity = VELOCITY_FILTER_WEIGHT * curPoint.velocityFrom(lastPoint)
				+ (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
		
		width = strokeWidth(velocity);
		lastVelocity = velocity;	
		addPoint(curPoint, angleVelocity, width);
	}

	
	private void addPoint(PointF curPoint,double angle,float width){
		// Example: moving straight right gives angle π. The first side is at π/2, which is below
		// the sample because screen y grows downward, at distances width and 2*width. After adding
		// π, the second side is at 3π/2, above the sample.
		angle -= Math.PI/2;
		PointF p = getOnCirclePoint(curPoint, width*1, angle);
		PointF p0 = getOnCirclePoint(curPoint, width*2, angle);
		
		angle += Math.PI;
		PointF p1 = getOnCirclePoint(curPoint, width*1, angle);
		PointF p2 = getOnCirclePoint(curPoint, width*2, angle);
		
		mPath.get(1).add(p);
		mPath.get(2).add(p0);
		mPath.get(3).add(p1);
		mPath.get(4).add(p2);
	}

	public void clear(){
		for(int i=0; i<mPath.size(); i++){
			mPath.get(i).clear();	
		}
	}

	/**
	 * The distance is truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
	 */
	public int getLen(PointF point1,PointF point2){
		return (int) Math.sqrt(Math.pow(point1.x - point2.x, 2)+Math.pow(point1.y - point2.y, 2));
	}
	
	private PointF getOnCirclePoint(PointF p,float r,double rad){
		PointF rpoint = new PointF(0, 0);
		rpoint.x = p.x + (float)(r*Math.cos(rad));
		rpoint.y = p.y + (float)(r*Math.sin(rad));
		return rpoint;
	}
	
	/**
	 * Returns the direction from point1 to point2 in radians. acos yields 0 to π, and the result
	 * is negated when point2 lies above point1, so the range runs from −π to π.
	 */
	protected double getRad(PointF point1,PointF point2){
		double rad = 0;
		float del_x = point2.x - point1.x;
		float del_y = point2.y - point1.y;
		// Coincident points have no direction: they keep angle 0 instead of dividing 0 by 0.
		if(del_x == 0 && del_y == 0) return rad;
		float cos = del_x/((float)Math.sqrt(Math.pow(del_x, 2)+Math.pow(del_y, 2)));
		rad = (float) Math.acos(cos);
		if(point2.y < point1.y) rad = -rad;
		
		return rad;
	}
	
	private ArrayList<ArrayList<PointF>> mPath = new ArrayList<ArrayList<PointF>>();
	
	/**
	 * Falls linearly from 19/3 at velocity 0. Velocity 3 gives about 3.17, and 3.6 or more is
	 * clamped to minStrokeWidth.
	 */
	public float strokeWidth(float velocity) {
		velocity = HALF_PAINT_WIDTH - velocity / MAX_VELOCITY * HALF_PAINT_WIDTH;
		if (velocity < minStrokeWidth) velocity = minStrokeWidth;
		return velocity  ;
	}

	private void setPaintAlpha(float velocity) {
		mPaint.setAlpha((int) (255 - velocity / MAX_VELOCITY * 255));
	}
}

/*
 * Holds a fixed-point position, grid coordinates, score fields, a heap slot and a parent link that
 * can chain nodes together. Both constructors set the grid coordinates to -1 and the parent to
 * null; the no-arg one also sets the position to -1.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import java.io.InputStream;

public final class GridNode {

	// positions in fixed point with 8 fractional bits
	public int fixedX;
	public int fixedY;
	
	public int gScore;
	public int hScore;
	public int fScore;
	public int heapIndex = -1;
	public GridNode parent;
	
	public int estimate;
	public int limit;
	public int gridX;
	public int gridY;
	
	public int startIndex;
	public int endIndex;
	
	public GridNode() {
		fixedX = -1;
		fixedY = -1;
		parent = null;
		gridX = -1;
		gridY = -1;
	}
	
	public GridNode(int x, int y) {
		fixedX = x;
		fixedY = y;
		parent = null;
		gridX = -1;
		gridY = -1;
	}

    /**
     * A limit of -1 becomes Integer.MAX_VALUE, so that node ranks after any other; every other
     * limit is copied as is.
     */
    public final void computeFScore() {
        if(limit == -1) {
            fScore = Integer.MAX_VALUE;
        } else {
            fScore = limit;
        }
    }

    /**
     * Claims a waypoint; HeroController only heads for nodes whose heapIndex is still -1.
     */
    public final void markUsed() {
        heapIndex = 0;
    }
    
    /**
     * Recurses down the parent chain, unlinking every node from this one to the chain's end, one
     * stack frame per link.
     */
    public final void clearParent() {
        if (parent != null) {
            parent.clearParent();
            parent = null;
        }
    }
    
    @Override
    public final String toString() {        
        // The arithmetic shift drops the 8 fractional bits and rounds down: fixedX 640 prints 2,
        // and the default -1 prints -1.
        return "x:" + (fixedX >> 8) + " y:" + (fixedY >> 8);
    }

    public static final InputStream openResource(Class cls, String s) {
        return com.solsatra.android.wrapper.ResourceLoader.getResourceAsStream(s);
    }
}

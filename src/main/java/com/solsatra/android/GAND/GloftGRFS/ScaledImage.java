package com.solsatra.android.GAND.GloftGRFS;

class ScaledImage {

	public int width;	
	public int height;
	public int offsetX;
	public int offsetY;
	public float scaleX;
	public float scaleY;
	
	public String name;
	
	public ScaledImage() {
		scaleX = 0f;
		scaleY = 0f;
		offsetX = 0;
		offsetY = 0;
	}
	
	public ScaledImage(String name, int w, int h) {
		this.name = name;
		width = w;
		height = h;
	}
	
	public ScaledImage(String name, int w, int h, int rx, int ry) {
		this.name = name;
		width = w;
		height = h;
		scaleX = rx;
		scaleY = ry;
	}
	
	/**
	 * Uses the fractional part above 1 as the scale, so scaleX 1.5 gives 0.5. Any scale below 1,
	 * including the 0 left by the no-arg constructor, is treated as 100. Returns the first i with
	 * Start.scaleSteps[i-1]/100 <= scale <= Start.scaleSteps[i]/100, or Start.scaleSteps.length if none matches.
	 */
	public int findLevel() {

		float currentScale = scaleX;
		if (scaleX >= 1f) {
			currentScale = scaleX - 1f;
		} else if (scaleX < 1f) {
			currentScale = 100f;
		}
		
		int i;
		for (i = 0; i < Start.scaleSteps.length; i++) {
			if (currentScale >= (i == 0 ? 0f : Start.scaleSteps[i - 1] / 100f) && currentScale <= Start.scaleSteps[i] / 100f) {
				return i;
			}
		}

		return Start.scaleSteps.length;
	}
	
	public void fitToBounds(int screenWidth, int screenHeight, boolean canScale) {
		int tmp;
		// rotate the screen size when its orientation differs from the image's
		if (!((screenWidth > screenHeight && width > height) || (screenWidth < screenHeight && width < height))) {
			tmp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = tmp;
		}
		// An image larger than the screen keeps its current scale and offsets untouched.
		if ((width > screenWidth || height > screenHeight)) {
			return;
		} else if (canScale) {
			scaleX = (float)screenWidth / width;
			scaleY = (float)screenHeight / height;
		} else {
			scaleX = 1f;
			scaleY = 1f;
		}
		// When the two scales differ by more than Start.aspectTolerance, both take the smaller one, which keeps
		// the aspect ratio.
		if (!(Math.abs(scaleX - scaleY) <= Start.aspectTolerance)) {
			if (this.scaleX > this.scaleY) {
				this.scaleX = this.scaleY;
			} else if (this.scaleX < this.scaleY) {
				this.scaleY = this.scaleX;
			}
		}
		// Offsets are in unscaled image pixels. Screen 854x480, image 400x240, scale 1 gives
		// offsets 227 and 120.
		offsetX = (int)(((float)screenWidth / scaleX - width) / 2f);
		offsetY = (int)(((float)screenHeight / scaleY - height) / 2f);
	}
}

/*
 * Accumulates filtered radiance samples into a cropped pixel grid and converts them into an
 * opaque, gamma-corrected RGB picture. The constructor derives the crop extent, allocates pixels
 * and a 16x16 table of filter weights, and backs both a BufferedImage and an animated
 * MemoryImageSource with one int array. addSample spreads each sample over the pixels within the
 * filter radius, and splat adds unfiltered light to one pixel. writeImage converts the whole grid,
 * and updateDisplay a rectangle, by normalizing the sums, adding splats, packing pixels into that
 * shared array and notifying the image source.
 */
package org.quavinix.film;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.MemoryImageSource;

import org.quavinix.core.CameraSample;
import org.quavinix.core.Film;
import org.quavinix.core.Filter;
import org.quavinix.core.Functions;
import org.quavinix.core.Pixel;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Spectrum;
import org.quavinix.filters.MitchellFilter;

public class ImageFilm extends Film {

	/**
	 * Bins per axis of the filter table; each pixel's offset from a sample is quantized to one of
	 * these.
	 */
	private static final int FILTER_TABLE_SIZE = 16;
	private Filter filter;
	/**
	 * Fractions of the full resolution, ordered xmin, xmax, ymin, ymax; the crop argument must
	 * supply at least four values.
	 */
	private float[] cropWindow = new float[4];
	private String filename;
	private int xPixelStart;
	private int yPixelStart;
	private int xPixelCount;
	private int yPixelCount;
	private Pixel[][] pixels;
	/**
	 * One quadrant of the filter sampled at cell centres, row by row in y; lookups use absolute
	 * offsets, so each entry serves all four quadrants.
	 */
	private final float[] filterTable;
	private BufferedImage bufferedImage;
	/**
	 * Live backing array of bufferedImage, also read by the MemoryImageSource; row-major, index y
	 * * xPixelCount + x.
	 */
	private int[] rgbPixels;
	private MemoryImageSource mis;
	private Image inProgressImage;
	

	private static final boolean syncNeeded = false;

	public ImageFilm(int xres, int yres) {
		this(xres, yres, new MitchellFilter(), new float[] { 0, 1, 0, 1 }, "unnamed");
	}

	public ImageFilm(int xres, int yres, Filter filt, float[] crop, String filename) {
		super(xres, yres);
		filter = filt;
		System.arraycopy(crop, 0, cropWindow, 0, cropWindow.length);
		this.filename = filename;

		// Compute film image extent
		xPixelStart = (int) Math.ceil(xResolution * cropWindow[0]);
		// Example: xres 800 with crop 0.5 to 1 gives xPixelStart 400 and xPixelCount 800 - 400 =
		// 400.
		xPixelCount = (int) Math.ceil(xResolution * cropWindow[1]) - xPixelStart;
		yPixelStart = (int) Math.ceil(yResolution * cropWindow[2]);
		yPixelCount = (int) Math.ceil(yResolution * cropWindow[3]) - yPixelStart;

		// Allocate film image storage
		pixels = new Pixel[xPixelCount][yPixelCount];
		for (int x = 0; x < xPixelCount; x++) {
			for (int y = 0; y < yPixelCount; y++) {
				pixels[x][y] = new Pixel();
			}
		}
		
		// Precompute filter weight table
		filterTable = new float[FILTER_TABLE_SIZE * FILTER_TABLE_SIZE];
	    int ftp = 0;
	    for (int y = 0; y < FILTER_TABLE_SIZE; ++y) {
	        // With yWidth 2, row 0 samples fy = 0.0625 and row 15 samples 1.9375.
	        float fy = (y + .5f) * filter.yWidth / FILTER_TABLE_SIZE;
	        for (int x = 0; x < FILTER_TABLE_SIZE; ++x) {
	            float fx = (x + .5f) * filter.xWidth / FILTER_TABLE_SIZE;
	            filterTable[ftp++] = filter.evaluate(fx, fy);
	        }
	    }
	    
	    // Create things needed to display in-progress image buffer
	    bufferedImage = new BufferedImage(xPixelCount, yPixelCount, BufferedImage.TYPE_INT_RGB);
	    rgbPixels = ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData();
	    // The default ARGB model reads the top byte as alpha, so output must set it to show
	    // anything.
	    mis = new MemoryImageSource(xPixelCount, yPixelCount, ColorModel.getRGBdefault(), rgbPixels, 0, xPixelCount);
	    // Without animated mode, later newPixels calls would not reach consumers.
	    mis.setAnimated(true);
	    inProgressImage = Toolkit.getDefaultToolkit().createImage(mis);
	    
	}

	@Override
	public void addSample(CameraSample sample, Spectrum Ls) {

		// Compute sample's raster bounds
		float dimageX = sample.imageX - 0.5f;
		float dimageY = sample.imageY - 0.5f;
		// Pixel centres lie at integer plus 0.5. Example: imageX 5.5 with xWidth 1.5 gives dimageX
		// 5, x0 = ceil(3.5) = 4 and x1 = floor(6.5) = 6.
		int x0 = (int) Math.ceil(dimageX - filter.xWidth);
		int x1 = (int) Math.floor(dimageX + filter.xWidth);
		int y0 = (int) Math.ceil(dimageY - filter.yWidth);
		int y1 = (int) Math.floor(dimageY + filter.yWidth);
		// Clip to the crop; the upper bounds are inclusive last pixels.
		x0 = Math.max(x0, xPixelStart);
		x1 = Math.min(x1, xPixelStart + xPixelCount - 1);
		y0 = Math.max(y0, yPixelStart);
		y1 = Math.min(y1, yPixelStart + yPixelCount - 1);
		if ((x1 - x0) < 0 || (y1 - y0) < 0)
			return;

		// Loop over filter support and add sample to pixel arrays

		// Precompute $x$ and $y$ filter table offsets
		float[] xyz = new float[3];
		Ls.toXYZ(xyz);
		
		int[] ifx = new int[x1 - x0 + 1];
		for (int x = x0; x <= x1; ++x) {
			// Continuing the example with invXWidth about 0.667, x = 6 gives 1 * 0.667 * 16 =
			// 10.67, bin 10; the min keeps an offset of one full radius in bin 15.
			float fx = Math.abs((x - dimageX) * filter.invXWidth * FILTER_TABLE_SIZE);
			ifx[x - x0] = Math.min((int)Math.floor(fx), FILTER_TABLE_SIZE-1);			
		}
		int[] ify = new int[y1 - y0 + 1];
		for (int y = y0; y <= y1; ++y) {
			float fy = Math.abs((y - dimageY) * filter.invYWidth * FILTER_TABLE_SIZE);
			ify[y - y0] = Math.min((int)Math.floor(fy), FILTER_TABLE_SIZE-1);
		}
		for (int y = y0; y <= y1; ++y) {
			for (int x = x0; x <= x1; ++x) {
				// Evaluate filter value at $(x,y)$ pixel
				int offset = ify[y - y0] * FILTER_TABLE_SIZE + ifx[x - x0];
				float filterWt = filterTable[offset];

				// The crop start is subtracted because the array is film-local and indexed [x][y].
				Pixel pixel = pixels[x - xPixelStart][y - yPixelStart];
				
				// Update pixel values with filtered sample contribution
				pixel.Lxyz[0] += filterWt * xyz[0];
				pixel.Lxyz[1] += filterWt * xyz[1];
				pixel.Lxyz[2] += filterWt * xyz[2];
				// weightSum gathers the same weights so writeImage can divide them back out.
				pixel.weightSum += filterWt;
			}
		}

	}

	@Override
	public void splat(CameraSample sample, Spectrum L) {
		// A spectrum with NaNs is dropped with a message instead of corrupting the pixel.
		if (L.hasNaNs()) {
			System.out.println("ImageFilm ignoring splatted spectrum with NaN values");
			return;
		}
			
		float[] xyz = new float[3];
		L.toXYZ(xyz);
		
		
		// No 0.5 shift and no filter: the value lands whole in the pixel that contains the sample,
		// and out-of-crop positions are discarded.
		int x = (int) Math.floor(sample.imageX);
		int y = (int) Math.floor(sample.imageY);
		
		if (x < xPixelStart || x - xPixelStart >= xPixelCount || y < yPixelStart || y - yPixelStart >= yPixelCount)
			return;

		
		Pixel pixel = pixels[x - xPixelStart][y - yPixelStart];
		
		// Per-pixel locking keeps concurrent splats into one pixel from losing additions.
		synchronized (pixel) {
			pixel.splatXYZ[0] += xyz[0];
			pixel.splatXYZ[1] += xyz[1];
			pixel.splatXYZ[2] += xyz[2];
		}
	}

	@Override
	public int[] getSampleExtent() {
		
		// Extends the crop by the filter radius so edge pixels get full support. Example: start 0,
		// count 800, xWidth 2 gives -2 and floor(802.5) = 802.
		int xstart = (int)Math.floor(xPixelStart + .5f - filter.xWidth);
		int xend   = (int)Math.floor(xPixelStart + .5f + xPixelCount + filter.xWidth);
		
		int ystart = (int)Math.floor(yPixelStart + .5f - filter.yWidth);
		int yend   = (int)Math.floor(yPixelStart + .5f + yPixelCount + filter.yWidth);
		return new int[] {xstart, xend, ystart, yend};
	}

	@Override
	public int[] getPixelExtent() {

		int xstart = xPixelStart;
		// Ends are exclusive, start plus count.
		int xend   = xPixelStart + xPixelCount;
		int ystart = yPixelStart;
		int yend   = yPixelStart + yPixelCount;
		return new int[] {xstart, xend, ystart, yend};

	}

	@Override
	public void writeImage() {
		writeImage(1.f);
	}

	@Override
	public void writeImage(float splatScale) {
		
		// Convert image to RGB and compute final pixel values
		int nPix = xPixelCount * yPixelCount;
		// Three floats per pixel, filled row by row.
		float[] rgb = new float[3 * nPix];
		int offset = 0;
		float[] splatRGB = new float[3];
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		
		for (int y = 0; y < yPixelCount; ++y) {
			for (int x = 0; x < xPixelCount; ++x) {
				// Convert pixel XYZ color to RGB
				RGBSpectrum.XYZToRGB(pixels[x][y].Lxyz, rgb, offset);

				// Normalize pixel with weight sum
				float weightSum = pixels[x][y].weightSum;
				// A pixel with zero weight keeps its unnormalized values, avoiding division by
				// zero; normalized channels are clamped at zero.
				if (weightSum != 0.f) {
					float invWt = 1.0f / weightSum;
					rgb[offset]   = Math.max(0.0f, rgb[offset] * invWt);
					rgb[offset+1] = Math.max(0.0f, rgb[offset+1] * invWt);
					rgb[offset+2] = Math.max(0.0f, rgb[offset+2] * invWt);					
				}

				// Add splat value at pixel
				RGBSpectrum.XYZToRGB(pixels[x][y].splatXYZ, splatRGB);
				// Splats come after normalization, so weightSum never divides them; splatScale
				// scales them instead.
				rgb[offset]     += splatScale * splatRGB[0];
				rgb[offset + 1] += splatScale * splatRGB[1];
				rgb[offset + 2] += splatScale * splatRGB[2];

				max = Math.max (Math.max( max, rgb[offset] ), Math.max(rgb[offset+1], rgb[offset+2]));
				min = Math.min (Math.min( min, rgb[offset] ), Math.min(rgb[offset+1], rgb[offset+2]));
				
				offset += 3;
			}
		}

		// Gamma-correct and pack opaque RGB values into the display buffer
		int o = 0;
		int j = 0;

		float scale = 255.f;
		// Gamma 1/1.8, clamp to [0,1], then truncate to 0..255. Example: 0.25 becomes about 0.46
		// and is stored as 118.
		for (int y = 0; y < yPixelCount; ++y) {
			for (int x = 0; x < xPixelCount; ++x) {
				// Alpha is forced to 255 so the ARGB image source shows every pixel opaque.
				rgbPixels[j++] = (0xff000000)

						| (((int) (scale * Functions.Clamp(Math.pow(rgb[o], 1 / 1.8), 0.0, 1.0))) << 16)
						| (((int) (scale * Functions.Clamp(Math.pow(rgb[o + 1], 1 / 1.8), 0.0, 1.0))) << 8)
						| (((int) (scale * Functions.Clamp(Math.pow(rgb[o + 2], 1 / 1.8), 0.0, 1.0))));
				o += 3;
			}
		}
		// Signals that the whole buffer changed.
		mis.newPixels();
	}

	@Override
	public void updateDisplay(int x0, int y0, int x1, int y1) {
		updateDisplay(x0, y0, x1, y1, 1.0f);
	}
	
	@Override
	public void updateDisplay(int x0, int y0, int x1, int y1, float splatScale) {
		// Moves to film-local coordinates, then clamps to [0, count]; x1 and y1 are exclusive
		// ends.
		x0 -= xPixelStart;
		x1 -= xPixelStart;
		y0 -= yPixelStart;
		y1 -= yPixelStart;
		x0  = Functions.Clamp(x0, 0, xPixelCount);
		x1  = Functions.Clamp(x1, 0, xPixelCount);
		y0  = Functions.Clamp(y0, 0, yPixelCount);
		y1  = Functions.Clamp(y1, 0, yPixelCount);
		
		float[] rgb = new float[3];
		float[] splatRGB = new float[3];
		for (int y = y0; y < y1; ++y) {
			// Row-major index of the first column in this row.
			int offset = y * xPixelCount + x0;
			for (int x = x0; x < x1; ++x) {
				
				Pixel pixel = pixels[x][y];
										
				RGBSpectrum.XYZToRGB(pixel.Lxyz, rgb);
				float weightSum = pixel.weightSum;
				if (weightSum != 0.f) {
					float invWt = 1.0f / weightSum;
					rgb[0] = Math.max(0.0f, rgb[0] * invWt);
					rgb[1] = Math.max(0.0f, rgb[1] * invWt);
					rgb[2] = Math.max(0.0f, rgb[2] * invWt);					
				}
				
				// Add splat value at pixel
				RGBSpectrum.XYZToRGB(pixel.splatXYZ, splatRGB);
				rgb[0] += splatScale * splatRGB[0];
				rgb[1] += splatScale * splatRGB[1];
				rgb[2] += splatScale * splatRGB[2];

				float scale = 255.0f;				
				rgbPixels[offset++] = (0xff000000)
					| (((int) ((Functions.Clamp(Math.pow(rgb[0],1/1.8),0.0,   1.0))*scale))<<16)
					| ((int) ((Functions.Clamp(Math.pow(rgb[1],1/1.8), 0.0,   1.0)) * scale ) << 8)
					| (((int) ((Functions.Clamp(Math.pow(rgb[2],1/1.8), 0.0,   1.0)) * scale )));
				
			}
		}
		mis.newPixels(x0, y0, x1-x0+1, y1 - y0 + 1);
	}
	
	public Image getInProgressImage() {
		return inProgressImage;
	}

	/**
	 * Shares rgbPixels, so its content changes as rendering progresses.
	 */
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}
}

// Stand-in for the junyufr face SDK's native library wrapper (com.junyufr.szt.util.InvokeSoLib): it holds the best
// photos (NV21 frames) that the liveness check kept, one per action, the JPEGs the app makes of them, and packs
// those JPEGs into the upload buffer: for each photo in slot order, a 4-byte big-endian length, then the JPEG.
package com.junyufr.szt.util;

import com.junyufr.szt.struct.NV21PhotoBufParam;
import com.junyufr.szt.struct.OFDataParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InvokeSoLib {

	private static InvokeSoLib instance;

	private int photoNum = 1;
	private final List<NV21PhotoBufParam> bestPhotos = new ArrayList<NV21PhotoBufParam>();
	private final List<byte[]> jpgBuffers = new ArrayList<byte[]>();

	private InvokeSoLib() {
	}

	public static synchronized InvokeSoLib getInstance() {
		if (instance == null) {
			instance = new InvokeSoLib();
		}
		return instance;
	}

	/** How many best photos a check keeps. */
	public synchronized void setOFPhotoNum(int num) {
		photoNum = num;
	}

	/** How many best photos the last check kept (at most the number set). */
	public synchronized int getOFPhotoNum() {
		return Math.min(photoNum, bestPhotos.size());
	}

	/** Called when a check starts: drops the photos of the last one. */
	public synchronized void ClearBestPhotos() {
		bestPhotos.clear();
		jpgBuffers.clear();
	}

	/** Keeps a copy of the frame as a best photo, while fewer than the number set are kept; returns whether kept. */
	public synchronized boolean AddBestPhoto(byte[] nv21, int width, int height) {
		if (bestPhotos.size() >= photoNum) {
			return false;
		}
		NV21PhotoBufParam photo = new NV21PhotoBufParam();
		photo.FeatureBuf = nv21.clone();
		photo.iWidth = width;
		photo.iHeight = height;
		bestPhotos.add(photo);
		return true;
	}

	/** Fills param with best photo index; returns 0, or -1 (param untouched) when there is no such photo. */
	public synchronized int getPhotoNV21Buffer(int index, NV21PhotoBufParam param) {
		if (index < 0 || index >= bestPhotos.size()) {
			return -1;
		}
		NV21PhotoBufParam photo = bestPhotos.get(index);
		param.FeatureBuf = photo.FeatureBuf.clone();
		param.iWidth = photo.iWidth;
		param.iHeight = photo.iHeight;
		return 0;
	}

	/** Stores the JPEG made of best photo index; returns 0, or -1 for an index with no photo. */
	public synchronized int setPhotoJpgBuffer(int index, byte[] jpg) {
		if (index < 0 || index >= bestPhotos.size()) {
			return -1;
		}
		while (jpgBuffers.size() <= index) {
			jpgBuffers.add(null);
		}
		jpgBuffers.set(index, jpg);
		return 0;
	}

	/** Packs the stored JPEGs (slots without one are left out) into param.DataBuf; returns how many were packed. */
	public synchronized int getDataBuffer(OFDataParam param) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int count = 0;
		try {
			for (byte[] jpg : jpgBuffers) {
				if (jpg != null) {
					out.writeInt(jpg.length);
					out.write(jpg);
					count++;
				}
			}
			out.flush();
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
		param.DataBuf = bytes.toByteArray();
		return count;
	}
}
